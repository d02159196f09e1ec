package com.soldavo.android.compose.mobile.theme;

import androidx.compose.runtime.StaticProvidableCompositionLocal;

import com.soldavo.android.image.coil.ImageLoaderBuilderLambda2;

/**
 * Static local for colors; its lambda supplies the value when nothing is provided.
 */
public abstract class VariablesKt {
    public static final androidx.compose.runtime.ProvidableCompositionLocal<HooplaDesignColors> LocalColors;

    static {
        ImageLoaderBuilderLambda2 lambda = new ImageLoaderBuilderLambda2(15);
        LocalColors = new StaticProvidableCompositionLocal(lambda);
    }
}
