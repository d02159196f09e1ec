/*
 * Single-method listener that is handed a LendingAction to act on.
 */
package o.com.soldavo.android.ui;

import com.soldavo.android.bean.LendingAction;

public interface OnLendingActionListener {
    void onLendingAction(LendingAction lendingAction);
}
