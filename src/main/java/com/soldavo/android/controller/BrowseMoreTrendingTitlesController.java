package com.soldavo.android.controller;

import android.os.Bundle;

import com.soldavo.android.bean.KindName;
import com.soldavo.android.bean.v4.TitleListItem;

import java.util.List;

public interface BrowseMoreTrendingTitlesController extends Controller {

    void initialize(Bundle bundle);

    void refine(int page);

    /**
     * Receives one page of trending titles, or onError when the page could not be loaded.
     */
    interface Callback {
        void onResults(KindName kindName, boolean estEnabled, int page, boolean kidsMode, List<TitleListItem> titles);

        void onError();
    }
}
