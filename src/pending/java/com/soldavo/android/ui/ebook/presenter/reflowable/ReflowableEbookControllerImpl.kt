package com.soldavo.android.ui.ebook.presenter.reflowable

import android.content.SharedPreferences
import android.view.accessibility.AccessibilityManager
import o.kotlinx.coroutines.CoroutineScope
import o.kotlinx.coroutines.Dispatchers
import o.kotlinx.coroutines.delay
import o.kotlinx.coroutines.launch

class ReflowableEbookControllerImpl {

    // region AccessibilityChangeListener

    inner class AccessibilityChangeListener :
            AccessibilityManager.AccessibilityStateChangeListener,
            AccessibilityManager.TouchExplorationStateChangeListener {

        override fun onAccessibilityStateChanged(enabled: Boolean) {
            CoroutineScope(
                    Dispatchers.Main
            ).launch {
                // Waits half a second before requesting recreation. Each change launches its own
                // coroutine, so two quick changes produce two requests.
                delay(500L)
                // recreate activity
                callback?.onActivityRecreateRequired()
            }
        }

        override fun onTouchExplorationStateChanged(enabled: Boolean) {
            CoroutineScope(
                    Dispatchers.Main
            ).launch {
                delay(500L)
                // recreate activity
                callback?.onActivityRecreateRequired()
            }
        }
    }

    // endregion AccessibilityChangeListener

    private suspend fun applySettingsAsync(settings: ReaderSettings) {
        // Each non-null setting gets its own synchronous commit, so settings left null keep their
        // stored values, and an exception stops the later writes while earlier ones stay saved.
        try {
            // save them in shared preferences
            if (settings.font != null) {
                (ebookResourceManager.`val$glide` as SharedPreferences).edit().putString(
                        "key-font",
                        settings.font!!.name
                ).commit()
            }
            if (settings.margin != null) {
                (ebookResourceManager.`val$glide` as SharedPreferences).edit().putString(
                        "key-margin",
                        settings.margin!!.name
                ).commit()
            }
            if (settings.lineHeight != null) {
                (ebookResourceManager.`val$glide` as SharedPreferences).edit().putString(
                        "key-line-height",
                        settings.lineHeight!!.name
                ).commit()
            }
            if (settings.theme != null) {
                (ebookResourceManager.`val$glide` as SharedPreferences).edit().putString(
                        "key-theme",
                        settings.theme!!.name
                ).commit()
            }
            if (settings.fontSize != null) {
                (ebookResourceManager.`val$glide` as SharedPreferences).edit().putInt(
                        "key-font-size",
                        settings.fontSize!!.toInt()
                ).commit()
            }
            if (settings.boldText != null) {
                (ebookResourceManager.`val$glide` as SharedPreferences).edit().putBoolean(
                        "key-bold-text",
                        settings.boldText!!
                ).commit()
            }
            if (settings.doubleColumns != null) {
                (ebookResourceManager.`val$glide` as SharedPreferences).edit().putBoolean(
                        "key-double-colummns",
                        settings.doubleColumns!!
                ).commit()
            }
            if (settings.readerOrientation != null) {
                (ebookResourceManager.`val$glide` as SharedPreferences).edit().putString(
                        "key-reader-orientation",
                        settings.readerOrientation!!.name
                ).commit()
            }
            if (settings.justification != null) {
                (ebookResourceManager.`val$glide` as SharedPreferences).edit().putString(
                        "key-justification",
                        settings.justification!!.name
                ).commit()
            }

            cacheHooplaJavascriptAndCss()

            // Every stored page count, in memory and in the data source, is discarded before
            // recalculating, so counts from the old layout never mix with new ones.
            if (requiresPageCalculation(settings)) {
                pageCalculationSpineIndex = -1
                totalPages = 0
                pagination.clear()
                ebookDataSource.clearPaginationInfo()
                innerCalculatePagesForNextChapter()
            }

            // Reopens the current chapter at the in-memory last location, or at the location the
            // data source last stored if none is held.
            loadLocation(currentSpineIndex, 0, 0, lastLocation?.reflowableCfi
                    ?: ebookDataSource.getLastLocation().reflowableCfi)
        } catch (t: Throwable) {
            // failures are ignored
        }
    }

    private suspend fun checkLicenseValidity() {
        try {
            // if the license has expired, notify the callback
            if (!ebookDataSource.isEbookLicenseStillValid()) {
                // The expiry callback is posted to the main thread.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onEbookLicenseExpired()
                }
            }
        } catch (t: Throwable) {
            // failures are ignored
        }
        // Cleared whether the check passed, found an expired license or threw, so the flag is
        // never left set.
        checkingLicenseValidity = false
    }

    private suspend fun removeHighlight(highlight: Highlight) {
        ebookDataSource.removeHighlight(highlight)
    }

    private fun notifyHighlightCreated(cfi: String) {
        callback?.onHighlightCreated(cfi)
    }

    private fun notifyHighlightFailure() {
        callback?.onHighlightFailure()
    }
}
