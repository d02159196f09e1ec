/*
 * Checks CfiUtils' ordering of EPUB CFI strings, the Bookmark and Highlight comparators built on
 * it, and the spine helpers, using only literal CFIs, so no book or device is needed.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import org.junit.Assert.assertEquals
import org.junit.Test

/** Reading positions in an EPUB: bookmarks and highlights are ordered and located by their CFI. */
class CfiUtilsTest {

    @Test
    fun positionsCompareStepByStepNumerically() {
        val earlier = "epubcfi(/6/4[chap01]!/4/2/1:10)"
        val laterInChapter = "epubcfi(/6/4[chap01]!/4/2/1:120)"
        val nextChapter = "epubcfi(/6/10[chap04]!/4/2/1:3)"

        // Steps compare as numbers: the offsets 10 and 120 differ last, and 10 is smaller, so -1.
        assertEquals(-1, CfiUtils.compare(earlier, laterInChapter))
        // The spine steps 10 and 4 decide before any offset; as text, "10" would sort before "4",
        // so 1 shows the comparison is numeric.
        assertEquals(1, CfiUtils.compare(nextChapter, laterInChapter))
        assertEquals(0, CfiUtils.compare(earlier, earlier))
        // A CFI that ends where another goes on, after /4, sorts first.
        assertEquals(-1, CfiUtils.compare("epubcfi(/6/4[chap01]!/4)", earlier))
    }

    @Test
    fun bookmarksAndHighlightsSortInReadingOrder() {
        val chapter2 = "epubcfi(/6/6[chap02]!/4/2/1:0)"
        val chapter5 = "epubcfi(/6/12[chap05]!/4/2/1:0)"
        val bookmarks = listOf(Bookmark("", 0, chapter5, 5, 1, "", ""), Bookmark("", 0, chapter2, 2, 1, "", ""))
        val highlights = listOf(Highlight("", 0, chapter5, 5, 1, "", "", HighlightStyle.STYLE_1), Highlight("", 0, chapter2, 2, 1, "", "", HighlightStyle.STYLE_1))

        assertEquals(listOf(chapter2, chapter5), bookmarks.sortedWith(BookmarksCfiComparator()).map { it.cfi })
        assertEquals(listOf(chapter2, chapter5), highlights.sortedWith(HighlightCfiComparator()).map { it.cfi })
    }

    @Test
    fun spineIndexComesFromTheLastStepBeforeTheIndirection() {
        // The step before "!" is /4, and 4 / 2 - 1 gives index 1.
        assertEquals(1, CfiUtils.getSpineIndexForCfi("epubcfi(/6/4[chap02]!/4/2:10)"))
        // Spine index 2 gives step (2 + 1) * 2 = 6, with the spine id in brackets, under the
        // package's /6.
        assertEquals("/6/6[c3]", CfiUtils.buildBaseCfi(Spine("c3", 2, "chapter3.xhtml", "Chapter 3")))
    }
}
