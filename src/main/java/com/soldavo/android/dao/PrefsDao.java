package com.soldavo.android.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldavo.android.app.App;

/**
 * Base of the stores kept in SharedPreferences: a subclass opens its file with
 * getSharedPreferences and keeps it in preferences.
 */
public abstract class PrefsDao {

    public Context context;
    public SharedPreferences preferences;

    public PrefsDao() {}

    public final void clear() {
        SharedPreferences sharedPreferences = preferences;
        if (sharedPreferences != null) {
            sharedPreferences.edit().clear().commit();
        }
    }

    public final SharedPreferences getSharedPreferences(String name, int mode) {
        Context instance = App.instance;
        context = instance;
        return instance.getSharedPreferences(name, mode);
    }
}
