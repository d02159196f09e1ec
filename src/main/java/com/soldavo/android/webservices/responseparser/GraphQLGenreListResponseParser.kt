/*
 * Builds a list of Genre from the body through convertJsonToGenreList, ignoring jsonMapper; a null
 * httpResponse passes a null string on.
 */
package com.soldavo.android.webservices.responseparser

import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.util.convertJsonToGenreList
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.ResponseParser

class GraphQLGenreListResponseParser : ResponseParser<List<Genre>> {

    override fun parse(httpResponse: HttpResponse?, jsonMapper: JSONMapperUtil?): List<Genre>? {
        return convertJsonToGenreList(httpResponse?.response)
    }

}
