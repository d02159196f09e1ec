/*
 * Composable bodies for a dialog fragment's view, picked by the id given to the constructor. Id 0
 * puts the Material theme around a new instance with id 2. Id 2, and any id other than 0 or 1,
 * puts a surface around a new instance with id 1, and id 1 draws the message dialog, so starting
 * from id 0 nests theme, surface and dialog. The dialog reads the fragment's title, message, three
 * button labels and TalkBack flag on each composition. Four callbacks are remembered per fragment
 * instance, and every body returns Unit.
 */
package o.com.soldavo.android.compose.common.dialogs;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Composer$Companion;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.NeverEqualPolicy;

import o.com.soldavo.android.compose.common.dialogs.HooplaDialogFragment;

import coil.size.Dimension;
import o.com.soldavo.android.compose.mobile.theme.ThemeKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.RangesKt;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public final class HooplaDialogFragment$onCreateView$1$1 implements Function2 {
    /**
     * Chooses which body invoke runs; nested instances get a different id.
     */
    public final int $r8$classId;
    /**
     * Fragment whose fields and callbacks the bodies use; every nested instance is built with this
     * same fragment.
     */
    public final HooplaDialogFragment this$0;

    public HooplaDialogFragment$onCreateView$1$1(HooplaDialogFragment hooplaDialogFragment, int i) {
        this.$r8$classId = i;
        this.this$0 = hooplaDialogFragment;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.$r8$classId) {
            case 0:
                Composer composer = (Composer) obj;
                // When the change bits show nothing changed and the composer allows skipping, the
                // group is skipped and its previous output is kept.
                if ((((Number) obj2).intValue() & 3) == 2 && ((ComposerImpl) composer).getSkipping()) {
                    ((ComposerImpl) composer).skipToGroupEnd();
                } else {
                    // The theme's content is a new instance with id 2, wrapped by
                    // rememberComposableLambda under a fixed key so recompositions reuse the
                    // lambda.
                    ThemeKt.HooplaDesignMaterialTheme(null, null, false, ComposableLambdaKt.rememberComposableLambda(-1941415476, new HooplaDialogFragment$onCreateView$1$1(this.this$0, 2), composer), composer, 3072);
                }
                return Unit.INSTANCE;
            case 1:
                Composer composer2 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && ((ComposerImpl) composer2).getSkipping()) {
                    ((ComposerImpl) composer2).skipToGroupEnd();
                } else {
                    // These are plain fields read at composition time, so changing them alone does
                    // not make Compose recompose the dialog.
                    final HooplaDialogFragment hooplaDialogFragment = this.this$0;
                    String title = hooplaDialogFragment.title;
                    String msg = hooplaDialogFragment.msg;
                    String posTxt = hooplaDialogFragment.posTxt;
                    String neuTxt = hooplaDialogFragment.neuTxt;
                    String negTxt = hooplaDialogFragment.negTxt;
                    boolean isTalkbackEnabled = hooplaDialogFragment.isTalkbackEnabled;
                    ComposerImpl composerImpl = (ComposerImpl) composer2;
                    // Each callback sits in its own replace group with a distinct key; the lambda
                    // is rebuilt only when the fragment instance changed or the slot still holds
                    // Empty, otherwise the stored one is reused.
                    composerImpl.startReplaceGroup(1254669787);
                    boolean changedInstance = composerImpl.changedInstance(hooplaDialogFragment);
                    Object rememberedValue = composerImpl.rememberedValue();
                    NeverEqualPolicy empty = Composer$Companion.Empty;
                    if (changedInstance || rememberedValue == empty) {
                        rememberedValue = new HooplaDialogFragment$onCreateView$1$1$1$1$$ExternalSyntheticLambda0(hooplaDialogFragment, 0);
                        composerImpl.updateRememberedValue(rememberedValue);
                    }
                    final Function0 onDismiss = (Function0) rememberedValue;
                    // Closes the group opened above; each startReplaceGroup needs this matching
                    // end before the next group starts, or the remembered slots shift.
                    composerImpl.end(false);
                    composerImpl.startReplaceGroup(1254661745);
                    boolean changedInstance2 = composerImpl.changedInstance(hooplaDialogFragment);
                    Object rememberedValue2 = composerImpl.rememberedValue();
                    if (changedInstance2 || rememberedValue2 == empty) {
                        rememberedValue2 = new HooplaDialogFragment$onCreateView$1$1$1$1$$ExternalSyntheticLambda0(hooplaDialogFragment, 1);
                        composerImpl.updateRememberedValue(rememberedValue2);
                    }
                    final Function0 onPositive = (Function0) rememberedValue2;
                    composerImpl.end(false);
                    composerImpl.startReplaceGroup(1254664688);
                    boolean changedInstance3 = composerImpl.changedInstance(hooplaDialogFragment);
                    Object rememberedValue3 = composerImpl.rememberedValue();
                    if (changedInstance3 || rememberedValue3 == empty) {
                        rememberedValue3 = new HooplaDialogFragment$onCreateView$1$1$1$1$$ExternalSyntheticLambda0(hooplaDialogFragment, 2);
                        composerImpl.updateRememberedValue(rememberedValue3);
                    }
                    final Function0 onNeutral = (Function0) rememberedValue3;
                    composerImpl.end(false);
                    composerImpl.startReplaceGroup(1254667665);
                    boolean changedInstance4 = composerImpl.changedInstance(hooplaDialogFragment);
                    Object rememberedValue4 = composerImpl.rememberedValue();
                    if (changedInstance4 || rememberedValue4 == empty) {
                        rememberedValue4 = new HooplaDialogFragment$onCreateView$1$1$1$1$$ExternalSyntheticLambda0(hooplaDialogFragment, 3);
                        composerImpl.updateRememberedValue(rememberedValue4);
                    }
                    final Function0 onNegative = (Function0) rememberedValue4;
                    composerImpl.end(false);
                    // Hands the text, the TalkBack flag and the four callbacks to the dialog;
                    // lambda indices 0 to 3 were stored as dismiss, positive, neutral and negative
                    // in that order.
                    Dimension.HooplaMessageDialog(true, title, msg, isTalkbackEnabled, posTxt, neuTxt, negTxt, onDismiss, onPositive, onNeutral, onNegative, composerImpl, 6, 0);
                }
                return Unit.INSTANCE;
            // Case 0 builds an instance with id 2, which runs this branch.
            default:
                Composer composer3 = (Composer) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && ((ComposerImpl) composer3).getSkipping()) {
                    ((ComposerImpl) composer3).skipToGroupEnd();
                } else {
                    // The surface's content is a new instance with id 1, the dialog body above.
                    RangesKt.HooplaMaterialSurface1_t6yy7ic(null, null, 0L, 0L, ComposableLambdaKt.rememberComposableLambda(-1462650445, new HooplaDialogFragment$onCreateView$1$1(this.this$0, 1), composer3), composer3, 24576);
                }
                return Unit.INSTANCE;
        }
    }
}
