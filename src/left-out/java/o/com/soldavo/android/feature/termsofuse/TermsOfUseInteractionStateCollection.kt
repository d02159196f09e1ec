/*
 * Collects the view model's interaction state only while the dialog is at least resumed. It passes
 * each value to a state collector of kind 1, which updates the button row and the pending scroll
 * percentage.
 */
package o.com.soldavo.android.feature.termsofuse

import androidx.lifecycle.flowWithLifecycle
import com.soldavo.android.feature.termsofuse.TermsOfUseBottomSheetDialog

class TermsOfUseInteractionStateCollection(private val dialog: TermsOfUseBottomSheetDialog) {
    suspend fun collectInteractionState() {
        val sharedFlow = dialog.viewModel.interactionState
        val lifecycle = dialog.lifecycle
        val filteredFlow =
            sharedFlow.flowWithLifecycle(lifecycle, androidx.lifecycle.Lifecycle.State.RESUMED)
        val collector = TermsOfUseStateCollector(dialog = dialog, kind = 1)
        filteredFlow.collect(collector)
    }
}
