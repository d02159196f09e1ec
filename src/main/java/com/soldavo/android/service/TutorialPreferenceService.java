/*
 * Records whether each in-app tip has been acknowledged, as booleans in a private
 * SharedPreferences file opened through PrefsDao. Getters default to false when a key is absent,
 * so an unseen tip reads as unacknowledged, and setters write with commit.
 */
package com.soldavo.android.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldavo.android.dao.PrefsDao;

public final class TutorialPreferenceService extends PrefsDao {

    public TutorialPreferenceService() {
        super();

        SharedPreferences sharedPreferences = getSharedPreferences("com.soldavo.android.service.TutorialPreferenceService", Context.MODE_PRIVATE);
        preferences = sharedPreferences;

        // Runs on every construction and removes these keys before any getter or setter is used;
        // the multiple-patrons tutorial key is among them.
        sharedPreferences.edit()
                .remove("browse_action")
                .remove("browse_kind_4_0")
                .remove("KEY_MULTIPLE_PATRONS_TUTORIAL")
                .commit();
    }

    public boolean isComicReaderTipAcknowledged() {
        return preferences.getBoolean("comic_reader_tip", false);
    }

    public void setComicReaderTipAcknowledged(boolean acknowledged) {
        // commit returns only after the write, so a getter called right after sees the new value.
        preferences.edit().putBoolean("comic_reader_tip", acknowledged).commit();
    }

    public boolean isReadAlongReaderTipAcknowledged() {
        return preferences.getBoolean("read_along_reader_tip", false);
    }

    public void setReadAlongReaderTipAcknowledged(boolean acknowledged) {
        preferences.edit().putBoolean("read_along_reader_tip", acknowledged).commit();
    }

    public void setMultiplePatronsTutorialAcknowledged(boolean acknowledged) {
        preferences.edit().putBoolean("KEY_MULTIPLE_PATRONS_TUTORIAL", acknowledged).commit();
    }

    public boolean recommendationSettingsTipAcknowledged() {
        return preferences.getBoolean("recommendation_settings_tip", false);
    }

    public void acknowledgeRecommendationSettingsTip(boolean acknowledged) {
        preferences.edit().putBoolean("recommendation_settings_tip", acknowledged).commit();
    }

    public boolean searchFilterTipAcknowledged() {
        return preferences.getBoolean("search_filter_tip", false);
    }

    public void acknowledgeSearchFilter(boolean acknowledged) {
        preferences.edit().putBoolean("search_filter_tip", acknowledged).commit();
    }
}
