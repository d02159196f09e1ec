/*
 * Reveals the accept and decline buttons once the user scrolls down to the end of the terms. It
 * records this in the view model's interaction state, so later emissions keep showing the pair. It
 * also swaps the review button for the pair directly on the views.
 */
package com.soldavo.android.feature.termsofuse

import com.soldavo.android.feature.termsofuse.TermsOfUseBottomSheetDialog
import com.soldavo.android.ui.widget.DayNightWebView

class TermsOfUseScrollChangeListener(private val webView: DayNightWebView, private val dialog: TermsOfUseBottomSheetDialog) :
    android.view.View.OnScrollChangeListener {
    override fun onScrollChange(
        view: android.view.View,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        val canScrollDown = webView.canScrollVertically(1)
        // Only a downward scroll that leaves no room to scroll further counts; upward movement at
        // the bottom is ignored.
        if (!canScrollDown && scrollY > oldScrollY) {
            val flow = dialog.viewModel._interactionState
            // This compare-and-set loop retries if another writer changed the state in between,
            // and it stops without writing once the flag is already true.
            while (true) {
                val oldVal = flow.value
                if (oldVal.showAcceptDecline) break
                val newVal = TermsOfUseInteractionState(
                    oldVal.scrollPercentage,
                    true
                )
                if (flow.compareAndSet(oldVal, newVal)) break
            }

            // Checked first, so repeated scrolls at the bottom do not set the visibility again
            // each time.
            if (dialog.reviewButton.getVisibility() != android.view.View.GONE) {
                dialog.reviewButton.setVisibility(android.view.View.GONE)
                dialog.declineButton.setVisibility(android.view.View.VISIBLE)
                dialog.acceptButton.setVisibility(android.view.View.VISIBLE)
            }
        }
    }
}
