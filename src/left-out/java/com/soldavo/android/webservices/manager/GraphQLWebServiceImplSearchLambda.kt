/*
 * Turns a ServerResponse into a typed result for one GraphQL call, with classId choosing both the
 * SearchResponseParser variant that runs and the type the result is cast to. Each call passes the
 * response to impl.handleResponse along with a parser built from the same number. The id is fixed
 * at construction, so every call on one instance parses and casts the same way. The result comes
 * back as Any?, so callers must cast it again.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.audio.AudiobookBookmark
import com.soldavo.android.bean.SearchSuggestionSet
import com.soldavo.android.bean.Series
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.TitleRefreshSummary
import com.soldavo.android.bean.graphql.RecommendedTitlesData
import com.soldavo.android.bean.graphql.TrendingTitlesData
import com.soldavo.android.bean.graphql.v2.SearchResult
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight
import com.soldavo.android.webservices.ServerResponse

/**
 * impl supplies handleResponse, and classId is the only thing that differs between instances.
 */
public class GraphQLWebServiceImplSearchLambda(public val impl: GraphQLWebServiceImpl, private val classId: Int) :
    Function1<ServerResponse, Any?> {
  /**
   * Ids 0 to 20 each use the parser with the same number. Any other id, including a negative one
   * or one above 21, falls to else and uses parser 21 with a Highlight? cast. A null result passes
   * every cast because all the target types are nullable. A List<*>? cast checks only that the
   * result is a List, not its element type.
   */
  override public fun invoke(response: ServerResponse): Any? = when (classId) {
    // For example, classId 0 builds SearchResponseParser(0) and yields a SearchResult or null.
    0 -> impl.handleResponse(response, SearchResponseParser(0)) as SearchResult?
    1 -> impl.handleResponse(response, SearchResponseParser(1)) as List<*>?
    2 -> impl.handleResponse(response, SearchResponseParser(2)) as List<*>?
    3 -> impl.handleResponse(response, SearchResponseParser(3)) as List<*>?
    4 -> impl.handleResponse(response, SearchResponseParser(4)) as RecommendedTitlesData?
    5 -> impl.handleResponse(response, SearchResponseParser(5)) as List<*>?
    6 -> impl.handleResponse(response, SearchResponseParser(6)) as SearchSuggestionSet?
    7 -> impl.handleResponse(response, SearchResponseParser(7)) as Series?
    8 -> impl.handleResponse(response, SearchResponseParser(8)) as List<*>?
    9 -> impl.handleResponse(response, SearchResponseParser(9)) as List<*>?
    10 -> impl.handleResponse(response, SearchResponseParser(10)) as List<*>?
    11 -> impl.handleResponse(response, SearchResponseParser(11)) as List<*>?
    12 -> impl.handleResponse(response, SearchResponseParser(12)) as List<*>?
    13 -> impl.handleResponse(response, SearchResponseParser(13)) as List<*>?
    14 -> impl.handleResponse(response, SearchResponseParser(14)) as List<*>?
    15 -> impl.handleResponse(response, SearchResponseParser(15)) as Title?
    16 -> impl.handleResponse(response, SearchResponseParser(16)) as TitleRefreshSummary?
    17 -> impl.handleResponse(response, SearchResponseParser(17)) as TrendingTitlesData?
    18 -> impl.handleResponse(response, SearchResponseParser(18)) as List<*>?
    19 -> impl.handleResponse(response, SearchResponseParser(19)) as List<*>?
    20 -> impl.handleResponse(response, SearchResponseParser(20)) as AudiobookBookmark?
    else -> impl.handleResponse(response, SearchResponseParser(21)) as Highlight?
  }
}
