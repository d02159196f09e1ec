/*
 * Keeps review-prompt bookkeeping in a private preferences file. getReviewPromptStatus reads five
 * values into a ReviewPromptStatus, and setPromptResponse overwrites three of them (time, version
 * and response) in one batch.
 */
package com.soldavo.android.dao;

import android.content.Context;

import com.soldavo.android.bean.v4.ReviewPromptStatus;

public class AppReviewPrefsDao extends PrefsDao {

    private static final String PREFERENCES_NAME = "hoopla.preferences.app_review";

    private static final String KEY_FIRST_OPENED = "app_review.KEY_FIRST_OPENED";
    private static final String KEY_FIRST_OPENED_VERSION = "app_review.KEY_FIRST_OPENED_VERSION";
    private static final String KEY_LAST_PROMPT = "app_review.KEY_LAST_PROMPT";
    private static final String KEY_LAST_PROMPT_VERSION = "app_review.KEY_LAST_PROMPT_VERSION";
    private static final String KEY_LAST_PROMPT_RESPONSE = "app_review.KEY_LAST_PROMPT_RESPONSE";

    public AppReviewPrefsDao() {
        super();
        preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public ReviewPromptStatus getReviewPromptStatus() {
        ReviewPromptStatus status = new ReviewPromptStatus();
        // Every field falls back to -1 when its key was never written, so callers can tell "never
        // happened" from a real timestamp, version or response code.
        status.firstOpened = preferences.getLong(KEY_FIRST_OPENED, -1L);
        status.firstOpenedVersion = preferences.getInt(KEY_FIRST_OPENED_VERSION, -1);
        status.lastPrompt = preferences.getLong(KEY_LAST_PROMPT, -1L);
        status.lastPromptVersion = preferences.getInt(KEY_LAST_PROMPT_VERSION, -1);
        status.lastPromptResponse = preferences.getInt(KEY_LAST_PROMPT_RESPONSE, -1);
        return status;
    }

    public void setPromptResponse(int response) {
        // The three values go into one editor and one synchronous commit, so a reader never sees a
        // new response paired with an old time. The version stored is the fixed value 963.
        preferences.edit()
            .putLong(KEY_LAST_PROMPT, System.currentTimeMillis())
            .putInt(KEY_LAST_PROMPT_VERSION, 963)
            .putInt(KEY_LAST_PROMPT_RESPONSE, response)
            .commit();
    }
}
