package com.soldavo.android.dao;

import android.content.SharedPreferences;

import com.soldavo.android.di.koin.logger.Logger;

public final class VideoPrefsDao extends Logger
{
    public VideoPrefsDao() {
        super(6);
        this.level = this.getSharedPreferences("video_prefs");
    }
    
    /**
     * commit writes synchronously, so the flag is already stored when this method returns.
     */
    public final void setClosedCaptioningEnabled(final boolean enabled) {
        ((SharedPreferences)this.level).edit().putBoolean("CLOSED_CAP_ENABLED", enabled).commit();
    }
}
