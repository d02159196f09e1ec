/*
 * Lets a screen set its Callback, initialize from a Bundle and fetch further pages of collections.
 * Each page comes back with a label, or the Callback's onError is called.
 */
package com.soldavo.android.controller;

import android.os.Bundle;

import com.soldavo.android.bean.v4.Collection;

import java.util.List;

public interface BrowseCollectionGroupController extends Controller {

    void setCallback(Callback callback);

    void initialize(Bundle bundle);

    void fetchMore(int page);

    interface Callback {
        void onCollectionsFetched(String label, List<Collection> collections);

        void onError();
    }
}
