/*
 * Handler contract that takes a context and an item and returns a boolean for whether it acted.
 */
package o.com.soldavo.android.ui.listener.leanback;

import android.content.Context;

public interface ItemAction {
    boolean handleItem(Context context, Object obj);
}
