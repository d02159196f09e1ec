/*
 * Records the user's answer to a notification prompt in a private preferences file, writing a
 * format marker, the answer time and the allowed flag together.
 */
package com.soldavo.android.dao;

import android.content.Context;

public class NotificationPrefsDao extends PrefsDao {

    private static final String PREFERENCES_NAME = "hoopla.preferences.app_notification";

    private static final String KEY_RESPONSE_VERSION = "app_notification.KEY_RESPONSE_VERSION";
    private static final String KEY_RESPONSE_TIMESTAMP = "app_notification.KEY_RESPONSE_TIMESTAMP";
    private static final String KEY_RESPONSE_ALLOWED = "app_notification.KEY_RESPONSE_ALLOWED";

    public NotificationPrefsDao() {
        super();
        preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void setLastPromptResponse(boolean response) {
        // All three keys are written in one editor and committed synchronously; each call
        // overwrites the last answer.
        preferences.edit()
                .putInt(KEY_RESPONSE_VERSION, 1)
                .putLong(KEY_RESPONSE_TIMESTAMP, System.currentTimeMillis())
                .putBoolean(KEY_RESPONSE_ALLOWED, response)
                .commit();
    }
}
