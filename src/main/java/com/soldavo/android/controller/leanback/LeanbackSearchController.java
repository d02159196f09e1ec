package com.soldavo.android.controller.leanback;

import com.soldavo.android.bean.leanback.SeeMoreTitle;
import com.soldavo.android.bean.v4.TitleListItem;

import java.util.List;

/**
 * Searches the catalog for the TV search screen; results come back one row per kind through the
 * Callback set on LeanbackSearchControllerImpl.
 */
public interface LeanbackSearchController {

    interface Callback {
        void onSearchResults(String header, List<TitleListItem> titles);

        void onSearchResults(String header, List<TitleListItem> titles, SeeMoreTitle seeMoreTitle);

        void onNoSearchResults(String query);

        void onAuthenticationError();

        void onAppVersionError();
    }
}
