/*
 * Holds two lookup tables, built once when the class loads, that turn an enum ordinal into a small
 * case number: RepeatMode ONE is 1 and ALL is 2, ShuffleMode ALBUM is 1 and ALL_ALBUMS is 2, and
 * every other constant stays 0.
 */
package com.soldavo.android.ui.leanback.glue;

import com.soldavo.android.bean.RepeatMode;
import com.soldavo.android.bean.ShuffleMode;

public abstract class AudioPlayerTransportationControlGlue$WhenMappings {
    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;

    static {
        int[] repeatMapping = new int[RepeatMode.values().length];
        // Each assignment is guarded, so a constant missing at run time leaves its slot at 0
        // instead of stopping the class from loading.
        try {
            repeatMapping[RepeatMode.ONE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            repeatMapping[RepeatMode.ALL.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $EnumSwitchMapping$0 = repeatMapping;
        int[] shuffleMapping = new int[ShuffleMode.values().length];
        try {
            shuffleMapping[ShuffleMode.ALBUM.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            shuffleMapping[ShuffleMode.ALL_ALBUMS.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        $EnumSwitchMapping$1 = shuffleMapping;
    }
}
