/*
 * Checks, one frame after a scroll restore, whether the web view is at the target offset. If it is
 * not and the attempt count is below 9, it scrolls there again. In every branch it clears the
 * dialog's pending scroll percentage.
 */
package o.com.soldavo.android.feature.termsofuse

import android.webkit.WebView
import com.soldavo.android.feature.termsofuse.TermsOfUseBottomSheetDialog

class ScrollPositionCheckRunnable(private val webView: WebView, private val targetY: Int, private val attempt: Int, private val dialog: TermsOfUseBottomSheetDialog) : Runnable {
    override fun run() {
        if (webView.scrollY == targetY) {
            dialog.pendingScrollPercentage = 0.0f
        } else if (attempt < 9) {
            webView.scrollTo(0, targetY)
            dialog.pendingScrollPercentage = 0.0f
        } else {
            dialog.pendingScrollPercentage = 0.0f
        }
    }
}
