package com.soldavo.android.ui.ebook.presenter.reflowable

internal class BookmarksCfiComparator : Comparator<Bookmark> {

    /**
     * Null bookmarks or CFIs compare as empty and sort first. Steps compare as numbers, so
     * "/4" sorts before "/10".
     */
    override fun compare(one: Bookmark?, two: Bookmark?): Int {
        val cfi1 = one?.cfi ?: ""
        val cfi2 = two?.cfi ?: ""

        return CfiUtils.compare(cfi1, cfi2)
    }
}
