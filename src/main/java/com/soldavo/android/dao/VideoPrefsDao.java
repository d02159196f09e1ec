package com.soldavo.android.dao;

import android.content.SharedPreferences;

import com.soldavo.android.di.koin.logger.Logger;

import org.koin.core.logger.Level;

public final class VideoPrefsDao extends Logger
{
    public VideoPrefsDao() {
        super(6);
        this.setLevel(this.getSharedPreferences("video_prefs"));
    }
    
    /**
     * commit writes synchronously, so the flag is already stored when this method returns.
     */
    public final void setClosedCaptioningEnabled(final boolean enabled) {
        ((SharedPreferences)this.getLevel()).edit().putBoolean("CLOSED_CAP_ENABLED", enabled).commit();
    }

    /**
     * Logger's display has no role here: level holds the SharedPreferences, so Logger.log never
     * reaches this and nothing is displayed.
     */
    @Override
    public void display(Level level, String msg) {
    }
}
