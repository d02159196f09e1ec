/*
 * Handles values from two dialog flows in one collector. Kind 0 reads each value as a UI state and
 * either loads the terms document into the web view or shows an error toast. Any other kind reads
 * it as an interaction state, stores its scroll percentage and switches between the review button
 * and the accept and decline pair.
 */
package o.com.soldavo.android.feature.termsofuse

import com.soldavo.android.feature.termsofuse.TermsOfUseBottomSheetDialog
import com.soldavo.android.ui.fragment.DisplayHelpPageFragment
import kotlinx.coroutines.flow.FlowCollector

// kind 0 collects the UI state, any other value the interaction state
class TermsOfUseStateCollector(private val dialog: TermsOfUseBottomSheetDialog, private val kind: Int) :
    FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                // This cast throws if kind 0 is paired with a flow that emits other types.
                when (val state = value as TermsOfUseUiState) {
                    is TermsOfUseUiState.ShowTerms -> {
                        val document = state.document
                        val webView = dialog.webView
                        // The listener is installed before the load, so scrolling on the new page
                        // can reveal the buttons.
                        webView.setOnScrollChangeListener(TermsOfUseScrollChangeListener(webView, dialog))

                        webView.setWebViewClient(DisplayHelpPageFragment.WordWrapWebViewClient(3, dialog))

                        // The app asset folder is used as the base URL, so relative references in
                        // the HTML resolve to bundled assets.
                        webView.loadDataWithBaseURL("file:///android_asset/", document.content, "text/html", "utf-8", "")
                    }

                    is TermsOfUseUiState.Error -> {
                        android.widget.Toast.makeText(
                            dialog.activity,
                            com.soldavo.android.R.string.generic_error,
                            android.widget.Toast.LENGTH_SHORT
                        ).show()
                    }

                    // These states need no view changes here.
                    TermsOfUseUiState.Accepted,
                    TermsOfUseUiState.Idle,
                    TermsOfUseUiState.Loading -> Unit
                }
            }

            else -> {
                val interactionState = value as TermsOfUseInteractionState
                // Kept on the dialog; the scroll-check runnable sets it back to 0 once a restore
                // attempt finishes.
                dialog.pendingScrollPercentage = interactionState.scrollPercentage
                // After either branch, exactly one of the two button groups is visible.
                if (interactionState.showAcceptDecline) {
                    dialog.reviewButton.setVisibility(android.view.View.GONE)
                    dialog.acceptButton.setVisibility(android.view.View.VISIBLE)
                    dialog.declineButton.setVisibility(android.view.View.VISIBLE)
                } else {
                    dialog.acceptButton.setVisibility(android.view.View.GONE)
                    dialog.declineButton.setVisibility(android.view.View.GONE)
                    dialog.reviewButton.setVisibility(android.view.View.VISIBLE)
                }
            }
        }
    }
}
