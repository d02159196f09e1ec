/*
 * Stores the arguments of one DurationKt.LoadedView call so the Compose runtime can run it again
 * later with a new Composer. invoke reads the stored items, index, label and action and repeats
 * the call with them.
 */
package o.com.soldavo.android.compose.tv.common.components.carousel;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Updater;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.time.DurationKt;

public final /* synthetic */ class CarouselViewKt$$ExternalSyntheticLambda2 implements Function2 {
    public final /* synthetic */ Function0 action;
    public final /* synthetic */ int changed;
    public final /* synthetic */ String label;
    public final /* synthetic */ ArrayList items;
    public final /* synthetic */ int index;

    /**
     * The argument order differs from the field order: the list, index, label and action come
     * first, and the changed flags come last.
     */
    public /* synthetic */ CarouselViewKt$$ExternalSyntheticLambda2(ArrayList arrayList, int i, String str, Function0 function0, int i2) {
        this.action = function0;
        this.changed = i2;
        this.label = str;
        this.items = arrayList;
        this.index = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).getClass();
        // The second argument is only cast to Integer and its value is unused. The flags passed on
        // come from the stored field with bit 0 set, then adjusted by Updater.updateChangedFlags;
        // for example, a stored value of 6 becomes 7 before that adjustment.
        int updateChangedFlags = Updater.updateChangedFlags(this.changed | 1);
        DurationKt.LoadedView(this.items, this.index, this.label, this.action, composer, updateChangedFlags);
        return Unit.INSTANCE;
    }
}
