// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which no registry
// serves: written from the app's calls only. The service behind it is gone, so a sent hit goes
// nowhere.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Map;

public class EasyTracker {
    private static EasyTracker instance;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void send(Map<String, String> params) {
    }
}
