/*
 * Acts as the deferred step of the scroll-restore retry loop. When run, it calls the dialog's
 * restore method again with the attempt count raised by one, so each retry is counted.
 */
package o.com.soldavo.android.feature.termsofuse

import android.webkit.WebView
import com.soldavo.android.feature.termsofuse.TermsOfUseBottomSheetDialog

class ScrollPositionRetryRunnable(private val targetPercentage: Float, private val attempt: Int, private val webView: WebView, private val dialog: TermsOfUseBottomSheetDialog) : Runnable {
    override fun run() {
        dialog.restoreScrollPositionWithRetry(webView, targetPercentage, attempt + 1)
    }
}
