/*
 * Builds no-argument callbacks for the dialog composable, each tied to one fragment and one action
 * index. On invoke it reads the fragment's current callback field for that action, runs it if set,
 * then asks the fragment to dismiss itself and returns Unit. Because the field is read at invoke
 * time and not at construction, a callback assigned to the fragment later still takes effect.
 */
package o.com.soldavo.android.compose.common.dialogs;

import o.com.soldavo.android.compose.common.dialogs.HooplaDialogFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * One class serves all four dialog actions, picked by $r8$classId. 0 only dismisses, 1 is
 * positive, 2 is neutral, and any other value is negative.
 */
public final class HooplaDialogFragment$onCreateView$1$1$1$1$$ExternalSyntheticLambda0 implements Function0 {
    public final int $r8$classId;
    public final HooplaDialogFragment f$0;

    public HooplaDialogFragment$onCreateView$1$1$1$1$$ExternalSyntheticLambda0(HooplaDialogFragment hooplaDialogFragment, int i) {
        this.$r8$classId = i;
        this.f$0 = hooplaDialogFragment;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        HooplaDialogFragment hooplaDialogFragment = this.f$0;
        // Any index other than 0, 1 or 2 lands in default, so the composable passes 3 to wire the
        // negative button.
        switch (this.$r8$classId) {
            case 0:
                // Index 0 has no user callback to run, so dismissing is the whole action.
                HooplaDialogFragment._access$dismissSelf(hooplaDialogFragment);
                return Unit.INSTANCE;
            // The button callback runs first, then the dialog dismisses. A null callback still
            // dismisses.
            case 1:
                // Reading the field once into a local means the null check and the invoke use the
                // same reference.
                Function0 onPositive = hooplaDialogFragment.onPositive;
                if (onPositive != null) {
                    onPositive.invoke();
                }
                HooplaDialogFragment._access$dismissSelf(hooplaDialogFragment);
                return Unit.INSTANCE;
            case 2:
                Function0 onNeutral = hooplaDialogFragment.onNeutral;
                if (onNeutral != null) {
                    onNeutral.invoke();
                }
                HooplaDialogFragment._access$dismissSelf(hooplaDialogFragment);
                return Unit.INSTANCE;
            default:
                Function0 onNegative = hooplaDialogFragment.onNegative;
                if (onNegative != null) {
                    onNegative.invoke();
                }
                HooplaDialogFragment._access$dismissSelf(hooplaDialogFragment);
                return Unit.INSTANCE;
        }
    }
}
