/*
 * Declares LocalColors, a static composition local. Where no value is provided,
 * ThemeKt.getLightColors supplies the default.
 */
package com.soldavo.android.compose.mobile.theme;

import androidx.compose.runtime.StaticProvidableCompositionLocal;

public abstract class VariablesKt {
    public static final androidx.compose.runtime.ProvidableCompositionLocal<HooplaDesignColors> LocalColors;

    static {
        LocalColors = new StaticProvidableCompositionLocal<>(ThemeKt::getLightColors);
    }
}
