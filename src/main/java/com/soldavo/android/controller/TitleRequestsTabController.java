package com.soldavo.android.controller;

import java.util.List;

public interface TitleRequestsTabController extends Controller {

    interface Callback {
        /**
         * The flag tells whether past requests are shown under the current ones.
         */
        void updateAdapter(List<Object> items, boolean isShowingEmptyRequestHistory);

        void onError(String message);
    }
}
