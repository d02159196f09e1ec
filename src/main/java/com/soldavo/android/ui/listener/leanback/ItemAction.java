/*
 * Acts on a clicked value; MoreItemAction returns true only when it started an activity.
 */
package com.soldavo.android.ui.listener.leanback;

import android.content.Context;

public interface ItemAction {
    boolean handleItem(Context context, Object value);
}
