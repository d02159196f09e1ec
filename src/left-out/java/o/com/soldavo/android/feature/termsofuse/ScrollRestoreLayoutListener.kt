/*
 * Waits for the web view's next layout pass, then turns a stored scroll percentage into a pixel
 * offset and scrolls there. If there is nothing to scroll yet, it reschedules the whole restore
 * through the dialog with a longer delay. After a successful scroll it posts a check runnable to
 * confirm the position.
 */
package o.com.soldavo.android.feature.termsofuse

import android.webkit.WebView
import com.soldavo.android.feature.termsofuse.TermsOfUseBottomSheetDialog

class ScrollRestoreLayoutListener(private val targetPercentage: Float, private val attempt: Int, private val webView: WebView, private val dialog: TermsOfUseBottomSheetDialog) : android.view.ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removed first so that each registration fires only once, even though layout passes keep
        // coming.
        webView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val scale = webView.scale
        val rawContentHeight = webView.contentHeight
        val contentHeight = (rawContentHeight * scale).toInt()
        val viewHeight = webView.height
        val raw = contentHeight - viewHeight
        val scrollableHeight = if (raw < 0) 0 else raw
        if (scrollableHeight > 0 && contentHeight > 0) {
            // Example: content of 3000 px at scale 1.0 in a 1000 px view gives 2000 scrollable px,
            // so 0.25 yields y = 500.
            val calculatedY = (scrollableHeight * targetPercentage).toInt()
            webView.scrollTo(0, calculatedY)
            webView.post(ScrollPositionCheckRunnable(webView, calculatedY, attempt, dialog))
        } else {
            // content not laid out yet: retry later with a growing delay
            val delay = 50L * (attempt + 1)
            // Attempt 0 waits 50 ms, attempt 1 waits 100 ms and attempt 2 waits 150 ms.
            webView.postDelayed(ScrollPositionRetryRunnable(targetPercentage, attempt, webView, dialog), delay)
        }
    }
}
