package com.soldavo.android.ui.ebook.presenter.reflowable

internal class HighlightCfiComparator : Comparator<Highlight> {

    /**
     * Null highlights or CFIs compare as empty and sort first. Steps compare as numbers, so
     * "/4" sorts before "/10".
     */
    override fun compare(one: Highlight?, two: Highlight?): Int {
        val cfi1 = one?.cfi ?: ""
        val cfi2 = two?.cfi ?: ""

        return CfiUtils.compare(cfi1, cfi2)
    }
}
