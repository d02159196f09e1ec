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
}
