/*
 * Publishes calculation progress, then requests pages for the chapter at the current calculation
 * spine index and url.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

fun innerCalculatePagesCoroutine(impl: ReflowableEbookControllerImpl, percent: Int, url: String) {
    // publish to UI
    impl.callback?.onPageCalculationPercentProgress(percent)

    // request next
    impl.callback?.calculatePagesForChapterWithIndexAndUrl(impl.pageCalculationSpineIndex, url)
}
