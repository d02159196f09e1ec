/*
 * Packs every argument of HooplaMessageDialog into an object, so the dialog can be called again
 * later with the same values.
 */
package o.com.soldavo.android.compose.common.dialogs

import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import coil.size.Dimension

// Re-runs the message dialog with the captured arguments when its scope is recomposed
class HooplaMessageDialogCall(
    private val isCancelable: Boolean,
    private val title: String?,
    private val message: String,
    private val isTitleVisible: Boolean,
    private val positiveBtnText: String,
    private val negativeBtnText: String?,
    private val neutralBtnText: String?,
    private val onPositive: (() -> Unit)?,
    private val onNeutral: (() -> Unit)?,
    private val onNegative: (() -> Unit)?,
    private val onDismissRequest: () -> Unit,
    private val changedFlags: Int,
    private val changedFlags1: Int
) : Function2<Composer?, Int?, Unit> {

    /**
     * The second argument is ignored, and the flag words come from the captured fields instead.
     */
    override fun invoke(p1: Composer?, p2: Int?) {
        // Only the first flag word gets its lowest bit set; in the Compose changed-flags encoding
        // that bit forces the call to run again instead of skipping.
        Dimension.HooplaMessageDialog(
            isCancelable,
            title,
            message,
            isTitleVisible,
            positiveBtnText,
            negativeBtnText,
            neutralBtnText,
            onPositive,
            onNeutral,
            onNegative,
            onDismissRequest,
            p1,
            Updater.updateChangedFlags(changedFlags or 1),
            Updater.updateChangedFlags(changedFlags1)
        )
    }
}
