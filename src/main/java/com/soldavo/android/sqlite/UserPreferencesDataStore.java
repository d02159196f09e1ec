/*
 * Preferences contract in two layers: typed getters and setters left to the implementation, and
 * default flag methods that call the two column helpers with a literal column name. A flag's
 * getter and setter must use the same name string, or they touch different columns. Car mode has
 * no speed of its own, so setting either speed changes both.
 */
package com.soldavo.android.sqlite;

import com.soldavo.android.audio.AudiobookBookmarkSortType;
import com.soldavo.android.bean.graphql.AvailabilityType;

/**
 * The user_preferences table: one row of flags and settings. The flags are integer columns read
 * and written through internalGetBooleanValueForColumn and internalSetBooleanValueForColumn.
 */
public interface UserPreferencesDataStore {

    float getAudiobookPlaybackSpeed();

    void setAudiobookPlaybackSpeed(float playbackSpeed);

    /** Car mode's speed; the table holds one playback speed, so it is that one. */
    default void setCarAudiobookPlaybackSpeed(float playbackSpeed) {
        setAudiobookPlaybackSpeed(playbackSpeed);
    }

    AudiobookBookmarkSortType getAudiobookBookmarkSortType();

    AvailabilityType getDefaultAvailabilityFilter();

    String getKidsModePin();

    void setKidsModePin(String pin);

    /**
     * True only when the first row stores 1 in the column; false on any failure.
     */
    boolean internalGetBooleanValueForColumn(String columnName);

    /**
     * Counterpart of the getter above for the same column name; every default setter below passes
     * through it.
     */
    void internalSetBooleanValueForColumn(String columnName, boolean value);

    /**
     * A failed read gives false, so a read error looks the same as kids mode being off.
     */
    default boolean isKidsModeEnabled() {
        return internalGetBooleanValueForColumn("kids_mode");
    }

    default void setKidsModeEnabled(boolean enabled) {
        internalSetBooleanValueForColumn("kids_mode", enabled);
    }

    /**
     * Reading and writing share the name wifi_downloads; as with every flag getter here, a failed
     * read reports false.
     */
    default boolean isWifiOnlyDownloadsEnabled() {
        return internalGetBooleanValueForColumn("wifi_downloads");
    }

    default void setWifiOnlyDownloadsEnabled(boolean enabled) {
        internalSetBooleanValueForColumn("wifi_downloads", enabled);
    }

    default boolean isHideHistoryEnabled() {
        return internalGetBooleanValueForColumn("hide_history");
    }

    default void setHideHistoryEnabled(boolean enabled) {
        internalSetBooleanValueForColumn("hide_history", enabled);
    }

    default boolean isReceiveEmailNotificationEnabled() {
        return internalGetBooleanValueForColumn("email_notifications");
    }

    default void setReceiveEmailNotificationEnabled(boolean enabled) {
        internalSetBooleanValueForColumn("email_notifications", enabled);
    }

    default boolean isReceivePushNotificationEnabled() {
        return internalGetBooleanValueForColumn("push_notifications");
    }

    default void setReceivePushNotificationEnabled(boolean enabled) {
        internalSetBooleanValueForColumn("push_notifications", enabled);
    }

    /**
     * From here on the flags use the same two helpers; only the column names differ.
     */
    default boolean getPpuEnabled() {
        return internalGetBooleanValueForColumn("ppu_enabled");
    }

    default void setPpuEnabled(boolean enabled) {
        internalSetBooleanValueForColumn("ppu_enabled", enabled);
    }

    default boolean getEstEnabled() {
        return internalGetBooleanValueForColumn("est_enabled");
    }

    default void setEstEnabled(boolean enabled) {
        internalSetBooleanValueForColumn("est_enabled", enabled);
    }

    default boolean getHoldsEnabled() {
        return internalGetBooleanValueForColumn("holds_enabled");
    }

    default void setHoldsEnabled(boolean enabled) {
        internalSetBooleanValueForColumn("holds_enabled", enabled);
    }

    default boolean getRequestsEnabled() {
        return internalGetBooleanValueForColumn("requests_enabled");
    }

    default void setRequestsEnabled(boolean enabled) {
        internalSetBooleanValueForColumn("requests_enabled", enabled);
    }

    /**
     * This flag, like the two below, has only a setter here; reading it takes
     * internalGetBooleanValueForColumn with "auto_borrows_enabled".
     */
    default void setAutoBorrowsEnabled(boolean enabled) {
        internalSetBooleanValueForColumn("auto_borrows_enabled", enabled);
    }

    default void setHoldEmailsEnabled(boolean enabled) {
        internalSetBooleanValueForColumn("hold_emails_enabled", enabled);
    }

    /**
     * Setter only, like the two above; the string must match the stored column name exactly.
     */
    default void setHoldPushNotificationsEnabled(boolean enabled) {
        internalSetBooleanValueForColumn("hold_push_notifications_enabled", enabled);
    }
}
