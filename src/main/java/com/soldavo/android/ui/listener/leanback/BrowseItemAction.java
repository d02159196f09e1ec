/*
 * Opens the title details screen for TitleListItem clicks on leanback screens, building the intent
 * from the item's id.
 */
package com.soldavo.android.ui.listener.leanback;

import android.content.Context;

import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.util.IntentUtilKt;

public class BrowseItemAction implements ItemAction {

    @Override
    public boolean handleItem(Context context, Object item) {
        // Returns true only when the details activity was started; any other item type is reported
        // as unhandled.
        if (item instanceof TitleListItem) {
            context.startActivity(IntentUtilKt.intentForLeanbackTitleDetails(context, ((TitleListItem) item).id.longValue()));
            return true;
        }
        return false;
    }

}
