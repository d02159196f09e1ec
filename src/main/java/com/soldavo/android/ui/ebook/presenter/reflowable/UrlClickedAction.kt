/*
 * Follows an in-book link by dropping its query part, then loading the chapter and anchor that the
 * controller resolves from it.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

internal class UrlClickedAction(
        private val impl: ReflowableEbookControllerImpl,
        private val url: String
) {
    suspend fun run() {
        var cleanHref: String

        try {
            val indexOfQuestion = url.indexOf("?")
            // For example, a.html?x=1#n becomes a.html#n; with no '#', substring(-1) throws and
            // the catch keeps the original url.
            cleanHref = if (indexOfQuestion > -1) {
                url.substring(0, indexOfQuestion) + url.substring(url.indexOf("#"))
            } else {
                url
            }
        } catch (t: Throwable) {
            cleanHref = url
        }

        val spineIndex = impl.getSpineIndexFromUrl(cleanHref)
        val anchorId = impl.extractAnchorIdFromUrl(cleanHref)
        impl.loadLocation(spineIndex, 0, 0, "", false, false, anchorId)
    }
}
