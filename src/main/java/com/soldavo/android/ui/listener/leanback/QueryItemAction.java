/*
 * Turns a chosen string into a leanback search. It stores the text as the controller's current
 * query and then starts a fetch task for it. Items that are not strings return false.
 */
package com.soldavo.android.ui.listener.leanback;

import android.content.Context;

import com.soldavo.android.controller.leanback.LeanbackSearchController;
import com.soldavo.android.controller.leanback.LeanbackSearchControllerImpl;

public final class QueryItemAction implements ItemAction {
    public final LeanbackSearchController controller;

    public QueryItemAction(LeanbackSearchController leanbackSearchController) {
        this.controller = leanbackSearchController;
    }

    @Override
    public final boolean handleItem(Context context, Object value) {
        if (!(value instanceof String)) {
            return false;
        }
        // The cast requires a LeanbackSearchControllerImpl, and any other controller
        // implementation throws ClassCastException.
        LeanbackSearchControllerImpl leanbackSearchControllerImpl = (LeanbackSearchControllerImpl) this.controller;
        leanbackSearchControllerImpl.query = (String) value;
        new LeanbackSearchControllerImpl.FetchSearchResultsTask(leanbackSearchControllerImpl.query, leanbackSearchControllerImpl).execute();
        return true;
    }
}
