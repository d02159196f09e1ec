/*
 * One click listener serves three different click handlers on a single
 * BundledTitleListItemBottomSheetDialog. The constructor fixes which handler it uses, and each
 * click forwards the dialog and the clicked view to that handler.
 */
package o.com.soldavo.android.ui.bottomsheet;

import android.view.View;

import o.com.soldavo.android.ui.bottomsheet.BundledTitleListItemBottomSheetDialog;

public final /* synthetic */ class BundledTitleListItemBottomSheetDialog$$ExternalSyntheticLambda0 implements View.OnClickListener {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ BundledTitleListItemBottomSheetDialog f$0;

    public /* synthetic */ BundledTitleListItemBottomSheetDialog$$ExternalSyntheticLambda0(BundledTitleListItemBottomSheetDialog bundledTitleListItemBottomSheetDialog, int classId) {
        this.$r8$classId = classId;
        this.f$0 = bundledTitleListItemBottomSheetDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Selectors 0 and 1 pick the first two handlers.
        switch (this.$r8$classId) {
            case 0:
                BundledTitleListItemBottomSheetDialog.$r8$lambda$K4lOWezn5y3sT_FKJJey02_oWsI(this.f$0, view);
                return;
            case 1:
                BundledTitleListItemBottomSheetDialog.$r8$lambda$LYbJLjI0KeOJICQyiELhfguP2p4(this.f$0, view);
                return;
            // Every other selector falls through to the third handler.
            default:
                BundledTitleListItemBottomSheetDialog.$r8$lambda$cIm8CzMrXWPUp6anJMwBjUzbgys(this.f$0, view);
                return;
        }
    }
}
