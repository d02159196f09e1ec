package com.soldavo.android.controller.tabs;

import com.soldavo.android.controller.tabs.HomeData;
import com.soldavo.android.controller.Controller;
import com.soldavo.android.task.v2.ErrorHandler;

public interface HomeTabController extends Controller {

    void loadData();

    boolean isEstEnabled();

    /**
     * Implementers also receive the authentication and app-version errors of ErrorHandler.
     */
    interface Callback extends ErrorHandler {
        void onDataLoaded(HomeData homeData);

        void onError(String error);
    }
}
