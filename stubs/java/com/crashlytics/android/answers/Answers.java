// Stand-in for the Crashlytics Answers SDK, which no registry serves: written from the app's calls
// only. logCustom sends nothing anywhere; it logs the event at debug level.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.d("Answers", event.getEventName() + " " + event.getCustomAttributes());
    }
}
