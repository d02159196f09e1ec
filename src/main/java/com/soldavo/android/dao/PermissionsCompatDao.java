package com.soldavo.android.dao;

import android.content.Context;

/**
 * Only opens the "compat_prefs" file; all access goes through the inherited preferences field.
 */
public class PermissionsCompatDao extends PrefsDao {
    public PermissionsCompatDao() {
        super();
        preferences = getSharedPreferences("compat_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Remembers a refused location permission under the key the sign-in screen also writes, so
     * later requests report it without prompting again.
     */
    public void setGPSPermissionDenied() {
        preferences.edit().putBoolean("FINE_LOCATION_PERMISSION", true).commit();
    }

    public boolean isGPSPermissionDenied() {
        return preferences.getBoolean("FINE_LOCATION_PERMISSION", false);
    }

    /** Remembers a permanently refused storage permission, so the reader sends the user to settings. */
    public void setStoragePermissionDenied() {
        preferences.edit().putBoolean("STORAGE_PERMISSION", true).commit();
    }

    public boolean isStoragePermissionDenied() {
        return preferences.getBoolean("STORAGE_PERMISSION", false);
    }
}
