package com.soldavo.android.ui.ebook.presenter.reflowable

internal class HighlightCfiComparator : Comparator<Highlight> {

    /**
     * Null highlights or CFIs compare as empty and sort first. The order is plain string order,
     * not numeric per step.
     */
    override fun compare(one: Highlight?, two: Highlight?): Int {
        val cfi1 = one?.cfi ?: ""
        val cfi2 = two?.cfi ?: ""

        return cfi1.compareTo(cfi2)
    }
}
