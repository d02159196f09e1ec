/*
 * Sends GraphQL requests to one endpoint to start a chat assistant session, send prompts, and
 * refresh title teasers. Each method builds a QueryWrapper from an operation name, a Variables
 * object holding an input criteria, and the query text. It serializes the wrapper with
 * HootieQueryBuilder.gson as the JSON body and POSTs it through httpClient to hootieBaseUrl, with
 * defaultHeaders and useAuthToken set. The Request carries a parser lambda that turns the response
 * body into the method's result. Any Throwable raised inside a method's try block is returned as a
 * plain ErrorResponse instead of propagating.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.util.getDeviceId
import com.soldavo.android.app.App
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.graphql.HootieQueryBuilder
import com.soldavo.android.webservices.manager.graphql.HootieQueryBuilder.InitSessionCriteria
import com.soldavo.android.webservices.manager.graphql.HootieQueryBuilder.PromptCriteria
import com.soldavo.android.webservices.manager.graphql.HootieQueryBuilder.QueryWrapper
import com.soldavo.android.webservices.manager.graphql.HootieQueryBuilder.TitleTeaserCriteria
import com.soldavo.android.webservices.manager.graphql.HootieQueryBuilder.TitleTeasersCriteria
import com.soldavo.android.webservices.manager.graphql.HootieQueryBuilder.Variables

/**
 * Holds no mutable state: every call rebuilds its query and body from its arguments, so this class
 * itself imposes no order on the calls.
 */
class HootieChatAssistantWebService(
        val hootieBaseUrl: String,
        val httpClient: HttpUrlConnectionClient
) : ChatAssistantWebService {

    /**
     * Apollo client name and version headers, sent unchanged with every request made here.
     */
    val defaultHeaders = mapOf(
            "apollographql-client-name" to "example-android",
            "apollographql-client-version" to "4.86"
    )

    /**
     * Starts a session keyed only by the device id; the body is parsed by jsonToChatSession.
     */
    override fun initializeSession(): Response = try {
        // The first argument repeats the operation name declared after query in the text, so
        // rename both together. In the text, \$ is a Kotlin escape, so the server receives the
        // GraphQL variable $criteria, declared non-null with type InitializeHootieSessionInput and
        // supplied by the criteria given to Variables.
        val queryWrapper = QueryWrapper(
                "InitSession",
                Variables(
                        InitSessionCriteria(
                                getDeviceId()
                        )
                ),
                "query InitSession(\$criteria: InitializeHootieSessionInput!) {\n" +
                        "  initializeHootieSession(input: \$criteria) {\n" +
                        "\ttopMessage\n" +
                        "\tcaseId\n" +
                        "\tbottomMessage\n" +
                        "  }\n" +
                        "}"
        )

        // Returns whatever execute returns; this method checks neither status nor body itself and
        // leaves that to the client and the parser lambda.
        httpClient.execute(
                Request(
                    method = Method.POST,
                    url = hootieBaseUrl,
                    headers = defaultHeaders,
                    jsonBody = HootieQueryBuilder.gson.toJson(queryWrapper),
                    useAuthToken = true,
                    responseParser = { JSONResponseParser.jsonToChatSession(it.responseBody) }
                )
        )
    } catch (e: Throwable) {
        // Reached for any Throwable in the block, such as one from getDeviceId, serialization or
        // execute; the cause is dropped, so callers cannot tell which step failed.
        ErrorResponse()
    }

    /**
     * Sends the user's text together with the device id. The prompt travels as a GraphQL variable
     * inside PromptCriteria, not spliced into the query text, so its characters need no GraphQL
     * escaping here; gson handles the JSON escaping.
     */
    override fun prompt(prompt: String): Response = try {
        // The query spreads six fragments and defines each one after the operation. GraphQL
        // rejects a document with a spread whose fragment is undefined, or with a fragment that is
        // never used, so add or remove a spread and its definition together. trimIndent finds a
        // common indent of zero, because lines such as } start at column zero. It therefore only
        // drops the blank first line and the tab-only last line, and the remaining tabs stay in
        // place as whitespace GraphQL ignores.
        val queryWrapper = QueryWrapper(
                "PromptHootie",
                Variables(
                        PromptCriteria(
                                getDeviceId(),
                                prompt
                        )
                ),
                ("\n" +
                        "\t\t\t\tquery PromptHootie(\$criteria: PromptHootieInput!) {\n" +
                        "\t\t\t\t  promptHootie(input: \$criteria) {\n" +
                        "\t\t\t\t\ttopMessage\n" +
                        "\t\t\t\t\tbottomMessage\n" +
                        "\t\t\t\t\tcaseId\n" +
                        "\t\t\t\t\tsource\n" +
                        "\t\t\t\t\ttitles {\n" +
                        "\t\t\t\t\t  description\n" +
                        "\t\t\t\t\t  teaser {\n" +
                        "\t\t\t\t\t\tartKey\n" +
                        "\t\t\t\t\t\tbingePassType\n" +
                        "\t\t\t\t\t\tlendingMessage\n" +
                        "\t\t\t\t\t\tlicenseType\n" +
                        "\t\t\t\t\t\ttitle\n" +
                        "\t\t\t\t\t\ttitleRating {\n" +
                        "\t\t\t\t\t\t\t...TitleRatingFragment\n" +
                        "\t\t\t\t\t\t}\n" +
                        "\t\t\t\t\t\toverlay {\n" +
                        "\t\t\t\t\t\t  \t...OverlayFragment\n" +
                        "\t\t\t\t\t\t}\n" +
                        "\t\t\t\t\t\thold {\n" +
                        "\t\t\t\t\t\t  \t...HoldFragment\n" +
                        "\t\t\t\t\t\t}\n" +
                        "\t\t\t\t\t\tholdsPerCopy\n" +
                        "\t\t\t\t\t\tzombieHolds\n" +
                        "\t\t\t\t\t\tid\n" +
                        "\t\t\t\t\t\tisFavorite\n" +
                        "\t\t\t\t\t\tkind {\n" +
                        "\t\t\t\t\t\t  ...KindFragment\n" +
                        "\t\t\t\t\t\t}\n" +
                        "\t\t\t\t\t\tplaybackPosition {\n" +
                        "\t\t\t\t\t\t  ...PlaybackPositionFragment\n" +
                        "\t\t\t\t\t\t}\n" +
                        "\t\t\t\t\t\tepisodes {\n" +
                        "\t\t\t\t\t\t  ...EpisodeFragment\n" +
                        "\t\t\t\t\t\t}\n" +
                        "\t\t\t\t\t\tstatus\n" +
                        "\t\t\t\t\t\tprimaryArtist {\n" +
                        "\t\t\t\t\t\t  ...PrimaryArtistFragment\n" +
                        "\t\t\t\t\t\t}\n" +
                        "\t\t\t\t\t  }\n" +
                        "\t\t\t\t\t}\n" +
                        "\t\t\t\t  }\n" +
                        "\t\t\t\t}\n" +
                        "\t\t\t\tfragment TitleRatingFragment on TS_TitleRating {\n" +
                        "\ttotalCount\n" +
                        "\tweightedAverage\n" +
                        "}\n" +
                        "\t\t\t\tfragment OverlayFragment on TitleOverlay {\n" +
                        "\tbackColor\n" +
                        "\tforeColor\n" +
                        "\tid\n" +
                        "\tname\n" +
                        "}\n" +
                        "\t\t\t\tfragment HoldFragment on TS_Hold {\n" +
                        "\tstatus\n" +
                        "\tposition\n" +
                        "\tpositionPerCopy\n" +
                        "\tzombie\n" +
                        "\trequestStart\n" +
                        "\trequestEnd\n" +
                        "\treserveUntil\n" +
                        "}\n" +
                        "\t\t\t\tfragment KindFragment on Kind {\n" +
                        "\tid\n" +
                        "\tisEnabled\n" +
                        "\tname\n" +
                        "\tplural\n" +
                        "\tsingular\n" +
                        "}\n" +
                        "\t\t\t\tfragment PlaybackPositionFragment on TS_PlaybackPosition {\n" +
                        "\tpercentComplete\n" +
                        "}\n" +
                        "\t\t\t\tfragment EpisodeFragment on TS_Episode {\n" +
                        "\tid\n" +
                        "\tlicenseType\n" +
                        "\tseasonNumber\n" +
                        "\tstatus\n" +
                        "\ttitle\n" +
                        "}\n" +
                        "\t\t\t\tfragment PrimaryArtistFragment on PrimaryArtist {\n" +
                        "\tid\n" +
                        "\tname\n" +
                        "}\n" +
                        "\t\t\t").trimIndent()
        )

        // jsonToChatPrompt receives only the raw body string.
        httpClient.execute(
                Request(
                    method = Method.POST,
                    url = hootieBaseUrl,
                    headers = defaultHeaders,
                    jsonBody = HootieQueryBuilder.gson.toJson(queryWrapper),
                    useAuthToken = true,
                    responseParser = { JSONResponseParser.jsonToChatPrompt(it.responseBody) }
                )
        )
    } catch (e: Throwable) {
        // Same catch-all as initializeSession.
        ErrorResponse()
    }

    /**
     * Refreshes one title's teaser fields. This query selects no id, so titleId is captured and
     * handed to jsonToTitleTeaser to tie the parsed result to its title.
     */
    override fun getTitleTeaserRefresh(titleId: String): Response = try {
        // Uses four of the fragments defined in prompt, with the same field lists. Each query
        // carries its own copy of that text, so a field change to a fragment must be repeated in
        // every query that defines it.
        val queryWrapper = QueryWrapper(
                "TitleTeaser",
                Variables(
                        TitleTeaserCriteria(
                                titleId
                        )
                ),
                ("\n" +
                        "\t\t\t\tquery TitleTeaser(\$criteria: TitleTeaserInput!) {\n" +
                        "\t\t\t\t  titleTeaser(input: \$criteria) {\n" +
                        "\t\t\t\t\t\ttitleRating {\n" +
                        "\t\t\t\t\t\t\t...TitleRatingFragment\n" +
                        "\t\t\t\t\t\t}\n" +
                        "\t\t\t\t\t\thold {\n" +
                        "\t\t\t\t\t\t  ...HoldFragment\n" +
                        "\t\t\t\t\t\t}\n" +
                        "\t\t\t\t\t\tplaybackPosition {\n" +
                        "\t\t\t\t\t\t  ...PlaybackPositionFragment\n" +
                        "\t\t\t\t\t\t}\n" +
                        "\t\t\t\t\t\tholdsPerCopy\n" +
                        "\t\t\t\t\t\tisFavorite\n" +
                        "\t\t\t\t\t\tstatus\n" +
                        "\t\t\t\t\t\tepisodes {\n" +
                        "\t\t\t\t\t\t  ...EpisodeFragment\n" +
                        "\t\t\t\t\t\t}\n" +
                        "\t\t\t\t\t  }\n" +
                        "\t\t\t\t}\n" +
                        "\t\t\t\tfragment TitleRatingFragment on TS_TitleRating {\n" +
                        "\ttotalCount\n" +
                        "\tweightedAverage\n" +
                        "}\n" +
                        "\t\t\t\tfragment HoldFragment on TS_Hold {\n" +
                        "\tstatus\n" +
                        "\tposition\n" +
                        "\tpositionPerCopy\n" +
                        "\tzombie\n" +
                        "\trequestStart\n" +
                        "\trequestEnd\n" +
                        "\treserveUntil\n" +
                        "}\n" +
                        "\t\t\t\tfragment PlaybackPositionFragment on TS_PlaybackPosition {\n" +
                        "\tpercentComplete\n" +
                        "}\n" +
                        "\t\t\t\tfragment EpisodeFragment on TS_Episode {\n" +
                        "\tid\n" +
                        "\tlicenseType\n" +
                        "\tseasonNumber\n" +
                        "\tstatus\n" +
                        "\ttitle\n" +
                        "}\n" +
                        "\t\t\t").trimIndent()
        )

        // The parser lambda captures titleId from this call.
        httpClient.execute(
                Request(
                    method = Method.POST,
                    url = hootieBaseUrl,
                    headers = defaultHeaders,
                    jsonBody = HootieQueryBuilder.gson.toJson(queryWrapper),
                    useAuthToken = true,
                    responseParser = { JSONResponseParser.jsonToTitleTeaser(it.responseBody, titleId) }
                )
        )
    } catch (e: Throwable) {
        // Same catch-all as the other methods.
        ErrorResponse()
    }

    /**
     * Refreshes many titles in one request; gson serializes titleIds as a JSON array inside
     * TitleTeasersCriteria. An empty list is sent as it is, since nothing here checks its size.
     */
    override fun getAllTitleTeaserRefresh(titleIds: ArrayList<*>): Response = try {
        // Unlike the single-teaser query, this one selects id for each teaser, so every returned
        // teaser carries its own id, while jsonToTitleTeasers receives no ids from this method.
        // The id line is indented with spaces rather than tabs, which trimIndent and GraphQL both
        // treat as plain whitespace.
        val queryWrapper = QueryWrapper(
                "TitleTeasers",
                Variables(
                        TitleTeasersCriteria(
                                titleIds
                        )
                ),
                ("\n" +
                        "\t\t\t\tquery TitleTeasers(\$criteria: TitleTeasersInput!) {\n" +
                        "\t\t\t\t  titleTeasers(input: \$criteria) {\n" +
                        "                        id\n" +
                        "\t\t\t\t\t\ttitleRating {\n" +
                        "\t\t\t\t\t\t\t...TitleRatingFragment\n" +
                        "\t\t\t\t\t\t}\n" +
                        "\t\t\t\t\t\thold {\n" +
                        "\t\t\t\t\t\t  ...HoldFragment\n" +
                        "\t\t\t\t\t\t}\n" +
                        "\t\t\t\t\t\tplaybackPosition {\n" +
                        "\t\t\t\t\t\t  ...PlaybackPositionFragment\n" +
                        "\t\t\t\t\t\t}\n" +
                        "\t\t\t\t\t\tholdsPerCopy\n" +
                        "\t\t\t\t\t\tisFavorite\n" +
                        "\t\t\t\t\t\tstatus\n" +
                        "\t\t\t\t\t\tepisodes {\n" +
                        "\t\t\t\t\t\t  ...EpisodeFragment\n" +
                        "\t\t\t\t\t\t}\n" +
                        "\t\t\t\t\t  }\n" +
                        "\t\t\t\t}\n" +
                        "\t\t\t\tfragment TitleRatingFragment on TS_TitleRating {\n" +
                        "\ttotalCount\n" +
                        "\tweightedAverage\n" +
                        "}\n" +
                        "\t\t\t\tfragment HoldFragment on TS_Hold {\n" +
                        "\tstatus\n" +
                        "\tposition\n" +
                        "\tpositionPerCopy\n" +
                        "\tzombie\n" +
                        "\trequestStart\n" +
                        "\trequestEnd\n" +
                        "\treserveUntil\n" +
                        "}\n" +
                        "\t\t\t\tfragment PlaybackPositionFragment on TS_PlaybackPosition {\n" +
                        "\tpercentComplete\n" +
                        "}\n" +
                        "\t\t\t\tfragment EpisodeFragment on TS_Episode {\n" +
                        "\tid\n" +
                        "\tlicenseType\n" +
                        "\tseasonNumber\n" +
                        "\tstatus\n" +
                        "\ttitle\n" +
                        "}\n" +
                        "\t\t\t").trimIndent()
        )

        // Only the body reaches the parser; titleIds is not passed along.
        httpClient.execute(
                Request(
                    method = Method.POST,
                    url = hootieBaseUrl,
                    headers = defaultHeaders,
                    jsonBody = HootieQueryBuilder.gson.toJson(queryWrapper),
                    useAuthToken = true,
                    responseParser = { JSONResponseParser.jsonToTitleTeasers(it.responseBody) }
                )
        )
    } catch (e: Throwable) {
        // Same catch-all as the other methods.
        ErrorResponse()
    }
}
