/*
 * Declares LocalShapes, a static composition local. Where no value is provided, the lambda
 * supplies a new material3 Shapes as the default.
 */
package com.soldavo.android.compose.mobile.theme;

import androidx.compose.runtime.StaticProvidableCompositionLocal;


public abstract class ShapeKt {
    public static final androidx.compose.runtime.ProvidableCompositionLocal<androidx.compose.material3.Shapes> LocalShapes;

    static {
        kotlin.jvm.functions.Function0<androidx.compose.material3.Shapes> lambda = () -> new androidx.compose.material3.Shapes();
        LocalShapes = new StaticProvidableCompositionLocal(lambda);
    }
}
