package com.soldavo.android.ui.ebook.presenter.reflowable

internal class BookmarksCfiComparator : Comparator<Bookmark> {

    /**
     * Null bookmarks or CFIs compare as empty and sort first. The order is plain string order, so
     * "/10" sorts before "/4".
     */
    override fun compare(one: Bookmark?, two: Bookmark?): Int {
        val cfi1 = one?.cfi ?: ""
        val cfi2 = two?.cfi ?: ""

        return cfi1.compareTo(cfi2)
    }
}
