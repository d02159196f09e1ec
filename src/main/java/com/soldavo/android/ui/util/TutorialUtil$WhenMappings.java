/*
 * Maps each TutorialType ordinal to a switch case number: KIDS_MODE maps to 1, TRADITIONAL_MANGA
 * to 2, WESTERNIZED_MANGA to 3 and COMIC_READER to 4. Unlisted types stay 0.
 */
package com.soldavo.android.ui.util;

import com.soldavo.android.bean.TutorialType;

public abstract class TutorialUtil$WhenMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // The array is sized to the enum's full length so that every ordinal has a slot.
        int[] mapping = new int[TutorialType.values().length];
        try {
            // A missing constant is skipped without failing initialization, leaving its slot at 0.
            mapping[TutorialType.KIDS_MODE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[TutorialType.TRADITIONAL_MANGA.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[TutorialType.WESTERNIZED_MANGA.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[TutorialType.COMIC_READER.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
