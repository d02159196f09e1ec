/*
 * Holds the arguments of one ExceptionsKt.HooplaMaterialSurface1_t6yy7ic call so Compose can
 * replay it. invoke casts its first argument to the Composer, adjusts the saved changed flags and
 * passes every stored field to that function, then returns Unit. The fields are final, so each
 * replay uses the same modifier, shape, colors and content.
 */
package com.soldavo.android.compose.mobile.theme;

import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;

import kotlin.ExceptionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComponentsKtHooplaMaterialSurfaceLambda implements Function2 {
    public final Modifier modifier;
    public final Shape shape;
    public final long backgroundColor;
    public final long contentColor;
    public final ComposableLambdaImpl content;
    public final int changed;

    public ComponentsKtHooplaMaterialSurfaceLambda(Modifier modifier, Shape shape, long backgroundColor,
                                                   long contentColor, ComposableLambdaImpl content, int changed) {
        this.modifier = modifier;
        this.shape = shape;
        this.backgroundColor = backgroundColor;
        this.contentColor = contentColor;
        this.content = content;
        this.changed = changed;
    }

    @Override
    public Object invoke(Object o, Object o2) {
        Composer composer = (Composer) o;
        ((Integer) o2).intValue();
        // Bit 0 is ORed into the stored flags before updateChangedFlags adjusts them, so stored
        // flags of 0 go in as 1.
        int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changed | 0x1);
        ComposableLambdaImpl impl = content;
        ExceptionsKt.HooplaMaterialSurface1_t6yy7ic(modifier, shape, backgroundColor, contentColor, impl, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
