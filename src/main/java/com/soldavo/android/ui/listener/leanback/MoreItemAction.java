/*
 * Handles a clicked leanback item by starting an activity, and the configured action type decides
 * which kind of value it accepts. A SeeMoreTitle is passed whole as an extra to
 * LeanbackMoreTitlesActivity, while a TitleListItem contributes only its id to the details intent.
 * A value of the wrong class starts nothing and returns false.
 */
package com.soldavo.android.ui.listener.leanback;

import android.content.Context;
import android.content.Intent;

import com.soldavo.android.bean.leanback.SeeMoreTitle;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.ui.activity.leanback.LeanbackMoreTitlesActivity;
import com.soldavo.android.util.IntentUtilKt;

public final class MoreItemAction implements ItemAction {
    /**
     * Set once at construction and read on every call to choose the switch branch.
     */
    public final int actionType;

    public MoreItemAction(int actionType) {
        this.actionType = actionType;
    }

    @Override
    public final boolean handleItem(Context context, Object value) {
        // 0 opens the "see more" list, any other type opens title details
        switch (this.actionType) {
            case 0:
                // For type 0, a TitleListItem is rejected even though the default branch would
                // accept it.
                if (value instanceof SeeMoreTitle) {
                    Intent intent = new Intent(context, LeanbackMoreTitlesActivity.class);
                    intent.putExtra(LeanbackMoreTitlesActivity.EXTRA_MORE, (SeeMoreTitle) value);
                    context.startActivity(intent);
                    return true;
                }
                return false;
            default:
                if (value instanceof TitleListItem) {
                    // The boxed id is unboxed to a long before the intent is built.
                    context.startActivity(IntentUtilKt.intentForLeanbackTitleDetails(context, ((TitleListItem) value).id.longValue()));
                    return true;
                }
                return false;
        }
    }
}
