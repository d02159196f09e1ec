/*
 * Turns a ServerResponse into a typed result by passing its responseBody to one JSONResponseParser
 * function, picked by the integer fixed at construction. The mapper is itself a function value of
 * type (ServerResponse) -> Any?, so a caller builds it once and invokes it for each response. Its
 * only state is classId, which never changes after construction, so every call with the same
 * response body takes the same branch. The declared return type is Any?, so callers must cast to
 * the type that matches the id they chose.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.audio.AudiobookBookmark
import com.soldavo.android.bean.Imprint
import com.soldavo.android.bean.PostPlay
import com.soldavo.android.bean.Publisher
import com.soldavo.android.bean.SearchSuggestionSet
import com.soldavo.android.bean.Title

import com.soldavo.android.bean.graphql.v2.FilterLabels
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.ServerResponse

/**
 * Parses GraphQL responses with the JSONResponseParser method chosen by [classId].
 */
class GraphQLResponseMapper(impl: GraphQLWebServiceImpl, private val classId: Int) : (ServerResponse) -> Any? {

    /**
     * Each branch casts the parser's result. A non-null value of another type throws
     * ClassCastException, and null passes through unchanged. List branches cast only to List<*>,
     * so the element types of a returned list are not checked here.
     */
    override fun invoke(response :ServerResponse) : Any? {
        // Selection is by exact match on classId, and ids 0 through 28 each have their own branch.
        // For example, classId 6 yields a Title? and classId 16 yields a SearchSuggestionSet?.
        return when (classId) {
            0 -> {
                // Seven ids return a single object or null: 0, 6, 12, 13, 16, 18 and 24. Every
                // other id, including the fallback, returns a list.
                JSONResponseParser.jsonToFilterLabels(response.responseBody) as FilterLabels?
            }
            1 -> {
                JSONResponseParser.jsonToMarqueePromos(response.responseBody) as List<*>?
            }
            2 -> {
                JSONResponseParser.jsonToBorrowedTitlesList(response.responseBody) as List<*>?
            }
            3 -> {
                JSONResponseParser.jsonToHomeHistoryTitleListItems(response.responseBody) as List<*>?
            }
            4 -> {
                JSONResponseParser.jsonToFavoriteArtistList(response.responseBody) as List<*>?
            }
            5 -> {
                // Ids 5, 14, 19 and 21 all use jsonToGenericSearchTitleListItems.
                JSONResponseParser.jsonToGenericSearchTitleListItems(response.responseBody) as List<*>?
            }
            6 -> {
                JSONResponseParser.jsonToTitle(response.responseBody) as Title?
            }
            7 -> {
                JSONResponseParser.jsonToPlayableContents(response.responseBody) as List<*>?
            }
            8 -> {
                JSONResponseParser.jsonToPublisherSeriesListItemList(response.responseBody) as List<*>?
            }
            9 -> {
                JSONResponseParser.jsonToHomeBorrowedTitleListItems(response.responseBody) as List<*>?
            }
            10 -> {
                // Id 10 parses a list of audiobook bookmarks, while id 24 parses a single one.
                // Mixing up the two ids changes the shape a caller must cast to.
                JSONResponseParser.jsonToAudiobookBookmarks(response.responseBody) as List<*>?
            }
            11 -> {
                JSONResponseParser.jsonToRecentFavoriteTitlesAndSeries(response.responseBody) as List<*>?
            }
            12 -> {
                JSONResponseParser.jsonToPublisher(response.responseBody) as Publisher?
            }
            13 -> {
                JSONResponseParser.jsonToPostPlay(response.responseBody) as PostPlay?
            }
            14 -> {
                JSONResponseParser.jsonToGenericSearchTitleListItems(response.responseBody) as List<*>?
            }
            15 -> {
                JSONResponseParser.jsonToGenresList(response.responseBody) as List<*>?
            }
            16 -> {
                JSONResponseParser.jsonToSearchSuggestionSet(response.responseBody) as SearchSuggestionSet?
            }
            17 -> {
                JSONResponseParser.jsonToCuratedMangaSearchGenres(response.responseBody) as List<*>?
            }
            18 -> {
                JSONResponseParser.jsonToImprint(response.responseBody) as Imprint?
            }
            19 -> {
                JSONResponseParser.jsonToGenericSearchTitleListItems(response.responseBody) as List<*>?
            }
            20 -> {
                JSONResponseParser.jsonToPromoList(response.responseBody) as List<*>?
            }
            21 -> {
                JSONResponseParser.jsonToGenericSearchTitleListItems(response.responseBody) as List<*>?
            }
            22 -> {
                JSONResponseParser.jsonToSubjectChildrenList(response.responseBody) as List<*>?
            }
            23 -> {
                JSONResponseParser.jsonToImprintSeriesListItemList(response.responseBody) as List<*>?
            }
            24 -> {
                JSONResponseParser.jsonToAudiobookBookmark(response.responseBody) as AudiobookBookmark?
            }
            25 -> {
                JSONResponseParser.jsonToSubjectList(response.responseBody) as List<*>?
            }
            26 -> {
                JSONResponseParser.jsonToSearchCollectionList(response.responseBody) as List<*>?
            }
            27 -> {
                JSONResponseParser.jsonToCollectionList(response.responseBody) as List<*>?
            }
            28 -> {
                JSONResponseParser.jsonToGenreSummaries(response.responseBody) as List<*>?
            }
            else -> {
                // Any classId outside 0..28, negative values included, parses a favorite series
                // list. An unexpected id therefore yields a List or null rather than an error.
                JSONResponseParser.jsonToFavoriteSeriesList(response.responseBody) as List<*>?
            }
        }
    }
}
