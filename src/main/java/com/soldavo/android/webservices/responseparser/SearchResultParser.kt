/*
 * Builds a GraphQL SearchResult from the response body through convertJsonToGraphQLSearchResult,
 * ignoring jsonMapper.
 */
package com.soldavo.android.webservices.responseparser

import com.soldavo.android.bean.graphql.SearchResult
import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.util.convertJsonToGraphQLSearchResult
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.ResponseParser

class SearchResultParser : ResponseParser<SearchResult> {

    override fun parse(response: HttpResponse?, jsonMapper: JSONMapperUtil?): SearchResult? {
        // A null response or body is replaced by an empty string, so the converter never receives
        // null.
        return convertJsonToGraphQLSearchResult(response?.response ?: "")
    }

}
