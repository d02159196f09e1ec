package com.soldavo.android.compose.mobile.theme;

import androidx.compose.runtime.StaticProvidableCompositionLocal;

import coil.ImageLoader$Builder$$ExternalSyntheticLambda2;

/**
 * Static local: the lambda gives the value read when no provider sits above.
 */
public abstract class ShapeKt {
    public static final androidx.compose.runtime.ProvidableCompositionLocal<androidx.compose.material3.Shapes> LocalShapes;

    static {
        ImageLoader$Builder$$ExternalSyntheticLambda2 lambda = new ImageLoader$Builder$$ExternalSyntheticLambda2(7);
        LocalShapes = new StaticProvidableCompositionLocal(lambda);
    }
}
