/*
 * Stores one app link URI as a string in its own private preferences file, overwriting the earlier
 * value; a null link is saved as the empty URI.
 */
package com.soldavo.android.dao;

import android.content.Context;
import android.net.Uri;

public class AppLinkPrefsDao extends PrefsDao {
    private static final String PREFERENCES_NAME = "hoopla.preferences.app_links";
    private static final String KEY_APP_LINK = "app_link.KEY_APP_LINK";

    public AppLinkPrefsDao() {
        super();
        preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void storeLink(Uri link) {
        if (link == null) {
            link = Uri.EMPTY;
        }
        // commit() writes to disk synchronously on the calling thread.
        preferences.edit().putString(KEY_APP_LINK, link.toString()).commit();
    }
}
