package com.soldavo.android.bean

/**
 * One row of the search suggestion list: a series, title or artist suggestion, or a HEADER row
 * that only carries a section label. id is the series or artist id for those types.
 */
class SearchSuggestion {
    var id: Long = 0
    var label: String = ""
    var type: Type = Type.PLAIN

    enum class Type {
        HEADER,
        PLAIN,
        ARTIST,
        SERIES
    }
}
