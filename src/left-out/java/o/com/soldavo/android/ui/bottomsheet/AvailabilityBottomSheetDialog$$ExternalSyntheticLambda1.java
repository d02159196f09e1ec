/*
 * A shared radio-group listener for three sort or filter bottom sheets. The constructor stores a
 * dialog, its array of enum options and a selector number. When the checked button changes,
 * `onCheckedChanged` uses that number to call the handler of the matching dialog type. It passes
 * on the stored dialog and options together with the group and the checked id.
 */
package o.com.soldavo.android.ui.bottomsheet;

import android.widget.RadioGroup;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.soldavo.android.bean.PublisherSort;
import com.soldavo.android.ui.bottomsheet.AvailabilityBottomSheetDialog;
import com.soldavo.android.ui.bottomsheet.FavoritesSortBottomSheetDialog;
import com.soldavo.android.ui.bottomsheet.PublisherSortBottomSheetDialog;

import o.com.soldavo.android.bean.graphql.AvailabilityType;
import o.com.soldavo.android.bean.graphql.FavoritesSort;

public final /* synthetic */ class AvailabilityBottomSheetDialog$$ExternalSyntheticLambda1 implements RadioGroup.OnCheckedChangeListener {
    /**
     * Picks the target dialog: 0 means AvailabilityBottomSheetDialog, 1 means
     * FavoritesSortBottomSheetDialog, and any other value means PublisherSortBottomSheetDialog.
     */
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ BottomSheetDialog f$0;
    /**
     * Must hold the enum array type that matches the dialog chosen by `$r8$classId`, because
     * `onCheckedChanged` casts it without checking.
     */
    public final /* synthetic */ Enum[] f$1;

    /**
     * The dialog and the options must agree with `classId`; a mismatch only fails later, as a
     * ClassCastException at the first check change.
     */
    public /* synthetic */ AvailabilityBottomSheetDialog$$ExternalSyntheticLambda1(BottomSheetDialog bottomSheetDialog, Enum[] options, int classId) {
        this.$r8$classId = classId;
        this.f$0 = bottomSheetDialog;
        this.f$1 = options;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (this.$r8$classId) {
            case 0:
                AvailabilityBottomSheetDialog.$r8$lambda$KqzVJqtWI4czmJcgXLavd_fCnY8((AvailabilityBottomSheetDialog) this.f$0, (AvailabilityType[]) this.f$1, radioGroup, checkedId);
                return;
            case 1:
                FavoritesSortBottomSheetDialog.$r8$lambda$lTjfL9O5twqOxsdBRQtEMfHWlVk((FavoritesSortBottomSheetDialog) this.f$0, (FavoritesSort[]) this.f$1, radioGroup, checkedId);
                return;
            // Catches every selector other than 0 and 1, not just 2.
            default:
                PublisherSortBottomSheetDialog.$r8$lambda$ouikGXV8ns7adHkUUF6WaOqRBJw((PublisherSortBottomSheetDialog) this.f$0, (PublisherSort[]) this.f$1, radioGroup, checkedId);
                return;
        }
    }
}
