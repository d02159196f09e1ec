package com.soldavo.android.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldavo.android.dao.PrefsDao;

public final class TutorialPreferenceService extends PrefsDao {

    public TutorialPreferenceService() {
        super();

        SharedPreferences sharedPreferences = getSharedPreferences("com.soldavo.android.service.TutorialPreferenceService", Context.MODE_PRIVATE);
        preferences = sharedPreferences;

        sharedPreferences.edit()
                .remove("browse_action")
                .remove("browse_kind_4_0")
                .remove("KEY_MULTIPLE_PATRONS_TUTORIAL")
                .commit();
    }
}
