/*
 * Collects the view model's UI state while the dialog is resumed. Collection stops when the
 * lifecycle drops below resumed and starts again on return, and every value goes to a state
 * collector of kind 0.
 */
package o.com.soldavo.android.feature.termsofuse

import androidx.lifecycle.flowWithLifecycle
import com.soldavo.android.feature.termsofuse.TermsOfUseBottomSheetDialog

class TermsOfUseUiStateCollection(private val dialog: TermsOfUseBottomSheetDialog) {
    suspend fun collectUiState() {
        val sharedFlow = dialog.viewModel.uiState
        val lifecycle = dialog.lifecycle
        val filteredFlow =
            sharedFlow.flowWithLifecycle(lifecycle, androidx.lifecycle.Lifecycle.State.RESUMED)
        val collector = TermsOfUseStateCollector(dialog = dialog, kind = 0)
        filteredFlow.collect(collector)
    }
}
