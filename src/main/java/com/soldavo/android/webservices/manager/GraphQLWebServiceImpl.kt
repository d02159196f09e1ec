/*
 * Builds GraphQL requests against a single endpoint URL and sends them through an HTTP client, and
 * also offers parsers for responses obtained elsewhere. Each fetch method builds argument objects,
 * wraps one query block into a JSON body with wrapQuery, and posts it with the default headers and
 * the auth token. It also attaches the parser to apply to the reply. Any exception along that path
 * is caught and turned into an ErrorResponse, so these methods return a Response instead of
 * throwing. The parse methods and handleResponse only read the response body and hand it to
 * JSONResponseParser or to a given parser.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.ServerResponse
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import com.soldavo.android.bean.ArtistSummary
import com.soldavo.android.bean.SearchSuggestionSet
import com.soldavo.android.bean.Series
import com.soldavo.android.bean.Subject
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.v4.Collection
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.webservices.JSONResponseParser

class GraphQLWebServiceImpl(
        val url: String,
        val httpClient: HttpUrlConnectionClient) {

    /**
     * These headers are sent unchanged with each request built in this class and identify the
     * client and its version to the server.
     */
    val defaultHeaders = mapOf(
            Pair("apollographql-client-name", "hoopla-android"),
            Pair("apollographql-client-version", "4.82")
    )

    // Hands the raw response body to the given parser and returns its result.
    internal fun handleResponse(response: ServerResponse, parser: (String?) -> Any?): Any? {
        // The body may be null, so the parser must accept null; any exception the parser throws
        // propagates to the caller.
        return parser(response.responseBody)
    }

    /**
     * The server's audiobook bookmarks for titleId, parsed as a list; any failure yields an
     * ErrorResponse.
     */
    fun getAudiobookBookmarks(titleId: Long): Response {
        // Argument setup and the client call share one try, so whatever is thrown at any step ends
        // up as the same ErrorResponse, carrying no detail of the cause.
        return try {
            val arguments = Query.ObjectQueryParameter()
            // The title id is passed to the server as the contentId argument.
            arguments.keyValues["contentId"] = titleId
            // Joining a one-item list with spaces yields just that block's text, and the joined
            // text then becomes the body of a single query.
            val body = wrapQuery(
                listOf(
                    Query.QueryBlock("bookmarks", arguments, "id seconds createdDate note pageInChapter chapter { id title }")
                ).joinToString(" ")
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = GraphQLResponseMapper(this, 10)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    companion object {
        @JvmStatic
        fun wrapQuery(query: String): String {
            // The query text is inserted into a JSON string without escaping, so it must contain
            // no double quotes or backslashes; for example, "a { b }" becomes {"query":"query { a
            // { b } }"}.
            return "{\"query\":\"query { $query }\"}"
        }

        @JvmStatic
        fun wrapMutation(query: String): String {
            // This has the same shape as wrapQuery but uses the mutation keyword in place of
            // query.
            return "{\"query\":\"mutation { $query }\"}"
        }
    }

    // The playable contents with the given ids, in one request.
    fun getContents(contentIds: List<Long>): Response {
        return try {
            val arguments = Query.ObjectQueryParameter()
            val criteria = Query.ObjectQueryParameter()
            // The ids go on a nested criteria object, which is then set as the block's criteria
            // argument.
            QueryBuilder.addLongArray(criteria, contentIds)
            arguments.keyValues["criteria"] = criteria
            val body = wrapQuery(
                listOf(
                    Query.QueryBlock(
                        "contents", arguments,
                        "contents { artKey chapters { id title start duration } childrens circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } } demo episodeTitle fixedLayout id issueNumberDescription kind { id name } manga mediaKey mediaType parentalAdvisory primaryArtist { name } readAlong seconds traditionalManga title titleId tracks { id mediaKey name seconds } year }"
                    )
                ).joinToString(" ")
            )
            // The reply is parsed by GraphQLResponseMapper with id 7, where getAudiobookBookmarks
            // uses id 10.
            httpClient.execute(
                Request(method = Method.POST, url = url, headers = defaultHeaders, jsonBody = body, useAuthToken = true, responseParser = GraphQLResponseMapper(this, 7))
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    // One page of 25 borrowing history entries, each with its title.
    fun getHistory(page: Int, audience: Audience): Response {
        return try {
            val arguments = Query.ObjectQueryParameter()
            val criteria = Query.ObjectQueryParameter()
            QueryBuilder.addAudience(criteria, audience)
            // The page size is fixed at 25. Audience and pagination both go on the same criteria
            // object, which is nested under the criteria argument.
            QueryBuilder.addPagination(criteria, page, 25)
            arguments.keyValues["criteria"] = criteria
            val body = wrapQuery(
                listOf(
                    Query.QueryBlock(
                        "history", arguments,
                        "id returnedDate title { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } }"
                    )
                ).joinToString(" ")
            )
            // Unlike the other fetch methods, this one parses with an inline lambda that reads the
            // body directly into history title list items.
            httpClient.execute(
                Request(
                    method = Method.POST, url = url, headers = defaultHeaders, jsonBody = body, useAuthToken = true,
                    responseParser = { JSONResponseParser.jsonToHistoryTitleListItems(it.responseBody) }
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    // Response parsers for requests that callers build themselves.
    fun parseCollections(response: ServerResponse): List<Collection> = JSONResponseParser.jsonToCollectionList(response.responseBody)

    /**
     * Each parse method reads the body with no try, so a parse failure throws to the caller
     * instead of becoming an ErrorResponse.
     */
    fun parseGenres(response: ServerResponse): List<Genre> = JSONResponseParser.jsonToGenresList(response.responseBody)

    fun parseSubjects(response: ServerResponse): List<Subject> = JSONResponseParser.jsonToSubjectList(response.responseBody)

    fun parseSeries(response: ServerResponse): Series = JSONResponseParser.jsonToSeries(response.responseBody)

    fun parseSearchSuggestions(response: ServerResponse): SearchSuggestionSet = JSONResponseParser.jsonToSearchSuggestionSet(response.responseBody)

    fun parseFavoriteArtists(response: ServerResponse): List<ArtistSummary> = JSONResponseParser.jsonToFavoriteArtistList(response.responseBody)

    /**
     * Favorite series are returned as an untyped List<Any?>, unlike the typed lists above.
     */
    fun parseFavoriteSeries(response: ServerResponse): List<Any?> = JSONResponseParser.jsonToFavoriteSeriesList(response.responseBody)

    fun parseTitle(response: ServerResponse): Title = JSONResponseParser.jsonToTitle(response.responseBody)
}
