/*
 * A dismiss listener shared by three bottom sheets. It holds a `Function0` and a selector. On
 * dismiss it hands the function and the dismissed dialog to the static handler of the dialog type
 * that the selector picks.
 */
package o.com.soldavo.android.ui.bottomsheet;

import android.content.DialogInterface;

import com.soldavo.android.ui.bottomsheet.AvailabilityBottomSheetDialog;
import com.soldavo.android.ui.bottomsheet.FavoritesSortBottomSheetDialog;
import com.soldavo.android.ui.bottomsheet.PublisherSortBottomSheetDialog;

import kotlin.jvm.functions.Function0;

public final /* synthetic */ class AvailabilityBottomSheetDialog$$ExternalSyntheticLambda2 implements DialogInterface.OnDismissListener {
    public final /* synthetic */ int $r8$classId;
    /**
     * This function is passed through unchanged to whichever handler `$r8$classId` picks.
     */
    public final /* synthetic */ Function0 f$0;

    public /* synthetic */ AvailabilityBottomSheetDialog$$ExternalSyntheticLambda2(int classId, Function0 function0) {
        this.$r8$classId = classId;
        this.f$0 = function0;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        // 0 routes to AvailabilityBottomSheetDialog and 1 to FavoritesSortBottomSheetDialog.
        switch (this.$r8$classId) {
            case 0:
                AvailabilityBottomSheetDialog.$r8$lambda$RoBMMd074qPpynaT4v62IYRAO8Y(this.f$0, dialogInterface);
                return;
            case 1:
                FavoritesSortBottomSheetDialog.$r8$lambda$g_h3ESVJCCjV25MToGV9as4xXiA(this.f$0, dialogInterface);
                return;
            // Any selector other than 0 or 1 goes to PublisherSortBottomSheetDialog.
            default:
                PublisherSortBottomSheetDialog.$r8$lambda$n_bjZ_sB6ySbv_B10SHMAs6KW2A(this.f$0, dialogInterface);
                return;
        }
    }
}
