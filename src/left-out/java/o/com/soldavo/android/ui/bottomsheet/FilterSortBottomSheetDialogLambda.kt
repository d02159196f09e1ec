/*
 * Wraps a FilterSortBottomSheetDialog and its captured visibility filter options as a one-argument
 * function over a filter map.
 */
package o.com.soldavo.android.ui.bottomsheet

import com.soldavo.android.ui.bottomsheet.FilterSortBottomSheetDialog

// Anonymous function; classId selects which of the dialog's lambdas is run
internal class FilterSortBottomSheetDialogLambda(
    private val `$tmp0_rcvr`: FilterSortBottomSheetDialog,
    private val `$visibilityFilterOptions`: Map<FilterOption, String?>,
    private val classId: Int
) : Function1<Map<FilterOption, String>, Unit> {
    /**
     * classId 0 runs the first static dialog helper and any other value runs the second; each gets
     * the dialog, the captured options and the incoming map.
     */
    override fun invoke(it: Map<FilterOption, String>) = when (classId) {
        0 -> FilterSortBottomSheetDialog.`$r8$lambda$eJDPcG9aXepFDieenmMYpPuDiA8`(`$tmp0_rcvr`, `$visibilityFilterOptions`, it)
        else -> FilterSortBottomSheetDialog.`$r8$lambda$jsn2YkOoIuYwg_7IgFXlX6uukG0`(`$tmp0_rcvr`, `$visibilityFilterOptions`, it)
    }
}
