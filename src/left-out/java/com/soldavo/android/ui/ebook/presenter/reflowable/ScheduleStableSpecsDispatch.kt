package com.soldavo.android.ui.ebook.presenter.reflowable

import android.os.SystemClock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive

/**
 * Polls the WebView size every [pollMs] until it has stayed the same for [stableForMs]
 * and at least [minLatencyMs] have passed, or until [timeoutMs] runs out. Then, unless
 * the presenter's size epoch has changed since [myEpoch], sends the size in dp to the
 * controller if it differs from the last one sent.
 */
suspend fun CoroutineScope.scheduleStableSpecsDispatch(
    presenter: ReflowableBookPresenter,
    timeoutMs: Long,
    pollMs: Long,
    stableForMs: Long,
    minLatencyMs: Long,
    myEpoch: Int
) {
    val t0 = SystemClock.uptimeMillis()
    var lastW = -1
    var lastH = -1
    var stableFor = 0L

    while (isActive && (SystemClock.uptimeMillis() - t0) < timeoutMs) {
        val w = presenter.webView.width
        val h = presenter.webView.height

        // A size counts as stable only when both sides are positive and unchanged, so a zero size
        // keeps resetting the counter.
        if (w > 0 && h > 0 && w == lastW && h == lastH) {
            // Stability is counted in poll steps rather than measured time.
            stableFor += pollMs
        } else {
            lastW = w
            lastH = h
            stableFor = 0L
        }

        val elapsed = SystemClock.uptimeMillis() - t0
        if (stableFor >= stableForMs && elapsed >= minLatencyMs) break

        delay(pollMs)
    }

    // If sizeEpoch changed while polling, this result is stale and nothing is sent.
    if (myEpoch != presenter.sizeEpoch) return
    ensureActive()

    val density = presenter.webView.resources.displayMetrics.density
    // On timeout lastW can still be -1, which the clamp turns into 0 dp. For example, 1080 px at
    // density 2.75 gives about 392.7 dp.
    val wdp = (lastW / density).coerceAtLeast(0f)
    val hdp = (lastH / density).coerceAtLeast(0f)
    if (wdp != presenter.lastSentWdp || hdp != presenter.lastSentHdp) {
        presenter.lastSentWdp = wdp
        presenter.lastSentHdp = hdp

        val controller = presenter.controller as ReflowableEbookControllerImpl
        val preferences = controller.ebookResourceManager.sharedPreferences
        // Falls back to 30 when no version has been stored.
        val chromeVersion = preferences.getInt("key-chrome-version", 30)
        controller.onDeviceSpecifications(wdp, hdp, chromeVersion)
    }
}
