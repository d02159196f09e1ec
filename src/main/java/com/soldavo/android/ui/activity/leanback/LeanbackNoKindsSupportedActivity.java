/*
 * Shows a static layout, starts a LogoutTask with no callback on create, and removes the whole
 * task once the screen stops.
 */
package com.soldavo.android.ui.activity.leanback;

import android.app.Activity;
import android.os.Bundle;

import com.soldavo.android.R;

import com.soldavo.android.task.v2.LogoutTask;

public class LeanbackNoKindsSupportedActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.leanback_no_kinds);

        // The cast settles which constructor receives the null, and no result is awaited.
        new LogoutTask((LogoutTask.LogoutCallback) null).execute();
    }

    @Override
    public void onStop() {
        // This is called before super.onStop, so leaving this screen finishes the task and drops
        // it from recents.
        finishAndRemoveTask();
        super.onStop();
    }

}
