package com.soldavo.android.controller;

import com.soldavo.android.bean.v4.HistoryTitleListItem;

import java.util.List;

public interface HistoryController extends Controller {

    /**
     * Pages start at 1.
     */
    void loadHistory(int page, int itemSize);

    void clearHistory();

    void hideHistoryItem(HistoryTitleListItem item);

    interface Callback {
        /**
         * Also sent for an empty first page and for a failed load.
         */
        void onNoHistory();

        void onPage(List<HistoryTitleListItem> items);

        void onError(String message);
    }
}
