/*
 * Holds a dialog callback and an options map until a caller runs invoke, which passes that map to
 * the callback and returns Unit. The map is kept by reference, so changes made to it after
 * construction are visible when invoke runs.
 */
package o.com.soldavo.android.ui.util;

import java.util.Map;

import o.com.soldavo.android.ui.bottomsheet.FilterSortBottomSheetDialog$$ExternalSyntheticLambda0;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Deferred call that hands the options map to the dialog callback. Every classId, including values
 * outside 0 to 7, takes the same path, so classId does not change the result.
 */
public final class FilterSortViewUtil$$ExternalSyntheticLambda0 implements Function0 {
    public final int classId;
    /**
     * A null dialog would make every invoke throw a NullPointerException.
     */
    public final FilterSortBottomSheetDialog$$ExternalSyntheticLambda0 dialog;
    public final Map options;

    /**
     * The parameter order (dialog, map, classId) differs from the field order, so keep it in step
     * with callers.
     */
    public FilterSortViewUtil$$ExternalSyntheticLambda0(FilterSortBottomSheetDialog$$ExternalSyntheticLambda0 dialog, Map map, int classId) {
        this.classId = classId;
        this.dialog = dialog;
        this.options = map;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Nothing guards against repeat calls, so each invoke calls the dialog again with the same
        // map.
        switch (this.classId) {
            case 0:
                this.dialog.invoke(this.options);
                // Unit.INSTANCE is the shared Kotlin singleton, so callers typed as () -> Unit get
                // the usual no-value result.
                return Unit.INSTANCE;
            case 1:
                this.dialog.invoke(this.options);
                return Unit.INSTANCE;
            case 2:
                this.dialog.invoke(this.options);
                return Unit.INSTANCE;
            case 3:
                this.dialog.invoke(this.options);
                return Unit.INSTANCE;
            case 4:
                this.dialog.invoke(this.options);
                return Unit.INSTANCE;
            case 5:
                this.dialog.invoke(this.options);
                return Unit.INSTANCE;
            case 6:
                this.dialog.invoke(this.options);
                return Unit.INSTANCE;
            case 7:
                this.dialog.invoke(this.options);
                return Unit.INSTANCE;
            default:
                this.dialog.invoke(this.options);
                return Unit.INSTANCE;
        }
    }
}
