/*
 * Item-click listener for search results, set up with a title-browsing action, a query action
 * bound to the given search controller, and a more action built with 0.
 */
package com.soldavo.android.ui.listener.leanback;

import com.soldavo.android.controller.leanback.LeanbackSearchController;

public class SearchItemViewClickedListener extends BaseItemViewClickedListener {

    public SearchItemViewClickedListener(LeanbackSearchController searchController) {
        super(new BrowseItemAction(), new QueryItemAction(searchController), new MoreItemAction(0));
    }

}
