/*
 * Passes through to a title's details screen: onCreate reports the "Load Title" screen and cancels
 * a notification, then onResume reads a title id from the launching intent, opens the details when
 * the id is positive, and finishes in every case.
 */
package com.soldavo.android.ui8.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soldavo.android.util.IntentUtilKt;

public class LoadTitleActivity extends BaseActivity {

    /**
     * Prefixing the key with the class name keeps it from colliding with other extras.
     */
    public static final String EXTRA_TITLE_ID = LoadTitleActivity.class.getName() + ":EXTRA_TITLE_ID";
    public static final Long   EMPTY_TITLE_ID   = -1L;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        onTrackShow(this);
        /*
        	cancel notification
         */
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels whatever notification is posted under this id; if none is showing, nothing
        // happens.
        notificationManager.cancel(2131231035);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A missing extra yields -1, which fails the positive check below, so nothing is opened.
        Long titleId = getIntent().getLongExtra(EXTRA_TITLE_ID, EMPTY_TITLE_ID);
        if (titleId > 0) {
            // Replacing the intent drops the extra, so a later onResume of this instance cannot
            // open the details a second time.
            setIntent(new Intent());
            startActivity(IntentUtilKt.intentForTitleDetails(this, titleId, false));
        }

        finish();
    }

    @Override
    public final String getScreenName() {
        return "Load Title";
    }
}
