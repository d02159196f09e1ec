package com.soldavo.android.compose.mobile.theme;

import androidx.compose.runtime.StaticProvidableCompositionLocal;

import coil.ImageLoader$Builder$$ExternalSyntheticLambda2;

/**
 * Static local for colors; its lambda supplies the value when nothing is provided.
 */
public abstract class VariablesKt {
    public static final androidx.compose.runtime.ProvidableCompositionLocal<HooplaDesignColors> LocalColors;

    static {
        ImageLoader$Builder$$ExternalSyntheticLambda2 lambda = new ImageLoader$Builder$$ExternalSyntheticLambda2(9);
        LocalColors = new StaticProvidableCompositionLocal(lambda);
    }
}
