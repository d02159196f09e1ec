/*
 * Sleep-timer lengths in minutes, converted on request to seconds or milliseconds; fromInt maps
 * small codes onto them.
 */
package com.soldavo.android.bean;

public enum AlarmMode {
    /**
     * The -1 carries through both getters, so NONE reports -60 seconds and -60000 milliseconds.
     */
    NONE(-1),
    MINUTES_15(15),
    MINUTES_30(30),
    MINUTES_45(45),
    MINUTES_60(60);

    private final int sleepTimeMinutes;

    AlarmMode(final int sleepTimeMinutes) {
        this.sleepTimeMinutes = sleepTimeMinutes;
    }

    public int getSleepTimeMilliseconds() {
        return sleepTimeMinutes * 60 * 1000;
    }

    public int getSleepTimeSeconds() {
        return sleepTimeMinutes * 60;
    }

    /**
     * Takes a position code, not minutes: fromInt(2) gives MINUTES_30, while fromInt(30) or any
     * other unlisted value gives NONE.
     */
    public static AlarmMode fromInt(int value) {
        switch (value) {
            case 1:
                return MINUTES_15;
            case 2:
                return MINUTES_30;
            case 3:
                return MINUTES_45;
            case 4:
                return MINUTES_60;
            default:
                return NONE;
        }
    }
}
