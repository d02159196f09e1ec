/*
 * Finds every case-insensitive occurrence of a query in the text of a jsoup node tree. Each hit is
 * recorded as a SearchResult holding the current spine's index and title, a CFI range and a
 * preview snippet with the match highlighted. Callers set spine before calling parse for a
 * document, and results pile up in searchResults across calls. parse walks the tree,
 * createCfiForParentNodes builds the element part of each CFI, and the snippet methods cut long
 * text down around the match.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.CharacterStyle
import com.soldavo.android.ebook.BookDrmManager
import org.jsoup.nodes.Comment
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode

class EpubTextSearcher(val drmManager: BookDrmManager) {

    /**
     * parse only appends to this list; nothing here clears it between searches.
     */
    var searchResults = mutableListOf<SearchResult>()
    var spine: Spine = Spine("", 0, "", "")

    fun parse(query: String, parentNode: Node) {
        if (parentNode.childNodeSize() == 0) {
            return
        }
        for (i in 0 until parentNode.childNodeSize()) {
            val child = parentNode.childNode(i)
            if (child is TextNode) {
                child.wholeText?.let {
                    val queryLength = query.length
                    // Blank text, or text shorter than the query, cannot hold a match.
                    if (!it.isBlank() && it.length >= queryLength) {
                        var indexOfQuery = it.indexOf(query, 0, true)
                        if (indexOfQuery != -1) {
                            val parentCfi = createCfiForParentNodes(child.parentNode())
                            // Text nodes get odd CFI indices: 1, plus 2 for each earlier element
                            // sibling. For example, text after the first element is /3. Text and
                            // comment siblings do not shift this count.
                            var childOffset = 1
                            child.parentNode()?.let { parent ->
                                for (n in 0 until parent.childNodeSize()) {
                                    val nthChild = parent.childNode(n)
                                    if (nthChild == child) {
                                        break
                                    }
                                    if (nthChild !is TextNode && nthChild !is Comment) {
                                        childOffset += 2
                                    }
                                }
                            }
                            // Each hit yields a range such as "/4/2,/3:10,/3:15": here parentCfi
                            // is /4/2, the text node is /3, and a five-character match starts at
                            // offset 10.
                            while (indexOfQuery > -1) {
                                searchResults.add(
                                    SearchResult(
                                        spine.index,
                                        spine.title,
                                        "$parentCfi,/$childOffset:$indexOfQuery,/$childOffset:${indexOfQuery + queryLength}",
                                        try {
                                            if (it.length <= 75) {
                                                // Short text is used whole, with the match highlighted
                                                val snippet = SpannableString(it)
                                                try {
                                                    snippet.setSpan(SearchResultSpan(), indexOfQuery, indexOfQuery + queryLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                                } catch (t: Throwable) {
                                                    // Ignore
                                                }
                                                snippet
                                            } else {
                                                // Takes a 74-character window, 37 characters on each
                                                // side of the match start, shifted inward when it
                                                // would run past an edge. For text of length 100
                                                // with a match at 90, end would be 127, so start
                                                // becomes 90-37-27=26 and end becomes 100. A match
                                                // at 10 gives the window 0 to 74.
                                                var snippetIndexEnd = indexOfQuery + 37
                                                var snippetIndexStart: Int
                                                if (snippetIndexEnd > it.length) {
                                                    snippetIndexStart = indexOfQuery - 37 - (snippetIndexEnd - it.length)
                                                    snippetIndexEnd = it.length
                                                } else {
                                                    snippetIndexStart = indexOfQuery - 37
                                                    if (snippetIndexStart < 0) {
                                                        snippetIndexEnd = indexOfQuery + 37 + (0 - snippetIndexStart)
                                                        snippetIndexStart = 0
                                                    }
                                                }
                                                createSnippetWithEllipsis(it, indexOfQuery, queryLength, snippetIndexStart, snippetIndexEnd)
                                            }
                                        } catch (t: Throwable) {
                                            // Any failure while building the snippet falls back to
                                            // the first 75 characters, without a highlight.
                                            createDefaultSnippet(it)
                                        }
                                    )
                                )
                                // The next search starts after this match, so overlapping hits are
                                // not counted: "aa" in "aaa" yields one result.
                                indexOfQuery = it.indexOf(query, indexOfQuery + queryLength, true)
                            }
                        }
                    }
                }
            } else {
                parse(query, child)
            }
        }
    }

    /**
     * Builds the element path from body down to parent, with body always /4. Each element's step
     * is 2, plus 2 for every earlier element sibling; text and comment siblings are not counted.
     * For example, the first p inside the second div of body gives /4/4/2. Returns "" for a null
     * node or one with no parent.
     */
    fun createCfiForParentNodes(parent: Node?): String {
        if (parent == null) {
            return ""
        }
        if (parent.nodeName().equals("body", true)) {
            return "/4"
        }
        val grandParent = parent.parent() ?: return ""
        var cfi = 2
        for (n in 0 until grandParent.childNodeSize()) {
            val sibling = grandParent.childNode(n)
            if (sibling == parent) {
                return createCfiForParentNodes(grandParent) + "/" + cfi
            }
            if (sibling !is TextNode && sibling !is Comment) {
                cfi += 2
            }
        }
        return ""
    }

    /**
     * Trims the window to whole words, adds an ellipsis on each side where text was cut off, and
     * places the highlight within the new string.
     */
    fun createSnippetWithEllipsis(text: String, matchStart: Int, matchLength: Int, snippetIndexStart: Int, snippetIndexEnd: Int): SpannableString {
        var start = snippetIndexStart
        var end = snippetIndexEnd
        val sb = StringBuilder()
        var snippet = SpannableString("")
        try {
            // Unless the window already starts after whitespace, start moves past the next
            // whitespace so that no partial word opens the snippet.
            if (start > 0) {
                val adjustedSnippetIndexStart = text[start - 1]
                if (!adjustedSnippetIndexStart.isWhitespace()) {
                    // Move the start past the next whitespace so the snippet begins on a word
                    while (start < text.length) {
                        val whitespace = text[start].isWhitespace()
                        start++
                        if (whitespace) {
                            break
                        }
                    }
                }
            }
            // End moves back onto whitespace so that no partial word closes the snippet; substring
            // then leaves that whitespace out.
            if (end < text.length) {
                val adjustedSnippetIndexEnd = text[end]
                if (!adjustedSnippetIndexEnd.isWhitespace()) {
                    while (end > 0 && !text[end].isWhitespace()) {
                        end--
                    }
                }
            }
            val matchStartAdjusted: Int
            if (start > 0) {
                sb.append('\u2026')
                // Accounts for the leading ellipsis: with start 26 and a match at 90, the
                // highlight begins at 90-26+1=65.
                matchStartAdjusted = matchStart - start + 1
            } else {
                matchStartAdjusted = matchStart - start
            }
            sb.append(text.substring(start, end))
            if (end < text.length) {
                sb.append('\u2026')
            }
            snippet = SpannableString(sb.toString())
            // If trimming cut into the match, the span falls outside the string and the snippet is
            // kept without a highlight.
            try {
                snippet.setSpan(SearchResultSpan(), matchStartAdjusted, matchStartAdjusted + matchLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } catch (t: Throwable) {
                // Ignore
            }
        } catch (t: Throwable) {
            // Any failure here, such as start passing end during trimming, falls back to the
            // default snippet.
            return createDefaultSnippet(text)
        }
        return snippet
    }

    /**
     * Uses the first 75 characters, or all of shorter text, with no highlight.
     */
    fun createDefaultSnippet(text: String): SpannableString {
        return if (text.length <= 75) {
            SpannableString(text)
        } else {
            SpannableString(text.substring(0, 75))
        }
    }

    /**
     * Draws matches as black text on a yellow background.
     */
    class SearchResultSpan : CharacterStyle() {
        override fun updateDrawState(tp: TextPaint?) {
            tp?.bgColor = Color.YELLOW
            tp?.color = Color.BLACK
        }
    }
}
