/*
 * Stores a modifier, a shape, two colour values, content and a flag word, and on each invocation
 * with a composer calls RangesKt.HooplaMaterialSurface1_t6yy7ic again with those same stored
 * values, then returns Unit.
 */
package o.com.soldavo.android.compose.mobile.theme;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Updater;

import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.RangesKt;

public final class ComponentsKt$$ExternalSyntheticLambda0 implements Function2 {
    public final Modifier f$0;
    public final Shape f$1;
    public final long f$2;
    public final long f$3;
    public final ComposableLambdaImpl f$4;
    public final int f$5;

    public ComponentsKt$$ExternalSyntheticLambda0(Modifier modifier, Shape shape, long color,
                                                  long contentColor, ComposableLambdaImpl content, int changed) {
        this.f$0 = modifier;
        this.f$1 = shape;
        this.f$2 = color;
        this.f$3 = contentColor;
        this.f$4 = content;
        this.f$5 = changed;
    }

    @Override
    public final Object invoke(Object value1, Object value2) {
        Composer composer = (Composer) value1;
        ((Integer) value2).getClass();
        // Sets the lowest bit of the stored flags before passing them on, so a stored 6 becomes 7;
        // the field itself stays unchanged.
        int updateChangedFlags = Updater.updateChangedFlags(this.f$5 | 1);
        ComposableLambdaImpl content = this.f$4;
        RangesKt.HooplaMaterialSurface1_t6yy7ic(this.f$0, this.f$1, this.f$2, this.f$3, content, composer,
                updateChangedFlags);
        return Unit.INSTANCE;
    }
}
