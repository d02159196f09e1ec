package com.soldavo.android.controller;

import android.os.Bundle;

public interface DisplayHelpPageController extends Controller {

    /**
     * Reads the help document type from the extras and reports its title and url.
     */
    void getHelpDocInfo(Bundle extras);

    interface Callback {
        void onHelpDocInfo(String title, String url);

        void onError();
    }
}
