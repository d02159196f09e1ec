/*
 * Groups search suggestions into series, titles and artists, whose element types are left
 * star-projected.
 */
package com.soldavo.android.bean

data class SearchSuggestionSet(
        val series: List<*>,

        val titles: List<*>,

        val artists: List<*>
)
