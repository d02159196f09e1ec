package com.soldavo.android.controller;

public interface BrowseSubjectChildrenController extends Controller {

    /**
     * Results are bound straight into the fragment; only failures come through here.
     */
    interface Callback {
        void onError();
    }
}
