/*
 * Callback receiving one LendingAction each time it is invoked.
 */
package com.soldavo.android.ui;

import com.soldavo.android.bean.LendingAction;

public interface OnLendingActionListener {
    void onLendingAction(LendingAction lendingAction);
}
