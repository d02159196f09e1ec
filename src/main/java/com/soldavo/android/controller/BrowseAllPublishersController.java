/*
 * initialize takes an arguments Bundle, and load asks for one page in a given PublisherSort.
 * Callback receives publishers together with a kind id and the page number, or onError.
 */
package com.soldavo.android.controller;

import android.os.Bundle;

import com.soldavo.android.bean.Publisher;
import com.soldavo.android.bean.PublisherSort;

import java.util.List;

public interface BrowseAllPublishersController extends Controller {

    void initialize(Bundle bundle);

    void load(int page, PublisherSort sort);

    interface Callback {
        void onPublishersLoaded(long kindId, int page, List<Publisher> publishers);

        void onError();
    }
}
