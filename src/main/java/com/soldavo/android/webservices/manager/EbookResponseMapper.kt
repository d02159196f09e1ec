package com.soldavo.android.webservices.manager

import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight

import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.ServerResponse

/**
 * Parses ebook related responses (highlights, bookmarks, series); [classId] selects the parser.
 */
class EbookResponseMapper(val impl: GraphQLWebServiceImpl, private val classId: Int) : (ServerResponse) -> Any? {

    /**
     * Each branch casts its parsed result, so a non-null value of another type throws
     * ClassCastException, while null passes through.
     */
    override fun invoke(response :ServerResponse) : Any? {
        return when (classId) {
            0 -> {
                JSONResponseParser.jsonToHighlight(response.responseBody) as Highlight?
            }
            // Only this id yields series list items. The other list ids, 2 and 4, yield bookmarks
            // and highlights.
            1 -> {
                JSONResponseParser.jsonToSearchSeriesListItemList(response.responseBody) as List<*>?
            }
            2 -> {
                JSONResponseParser.jsonToEbookBookmarks(response.responseBody) as List<*>?
            }
            // Id 3 yields one Bookmark and id 2 a list of them. Swapping the ids makes the cast
            // fail at runtime.
            3 -> {
                JSONResponseParser.jsonToEbookBookmark(response.responseBody) as Bookmark?
            }
            4 -> {
                JSONResponseParser.jsonToHighlights(response.responseBody) as List<*>?
            }
            else -> {
                // Any id outside 0..4 parses a single Highlight, the same as id 0.
                JSONResponseParser.jsonToHighlight(response.responseBody) as Highlight?
            }
        }
    }
}
