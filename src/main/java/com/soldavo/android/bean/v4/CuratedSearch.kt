package com.soldavo.android.bean.v4

/**
 * Rows of the curated search list that are not carousels.
 */
sealed interface CuratedSearch {
    /**
     * Equality rests on bodyText alone; the headerText label is printed with no value.
     */
    data class IntroText(val bodyText: String) : CuratedSearch {
        override fun toString() = "IntroText(headerText=, bodyText=$bodyText)"
    }
}
