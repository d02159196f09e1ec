package com.soldavo.android.webservices.responseparser

import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.util.convertJsonToFavorites
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.ResponseParser

class GraphQLFavoritesParser : ResponseParser {

    /**
     * Declared as non-null Any, so a null response or body throws NullPointerException at the !!
     * assertion.
     */
    override fun parse(response: HttpResponse?, jsonMapper: JSONMapperUtil?): Any {
        return convertJsonToFavorites(response?.response!!)
    }

}
