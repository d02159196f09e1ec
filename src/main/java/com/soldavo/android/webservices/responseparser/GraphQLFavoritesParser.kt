/*
 * Builds Favorites from the response body through convertJsonToFavorites, ignoring jsonMapper.
 */
package com.soldavo.android.webservices.responseparser

import com.soldavo.android.bean.v4.Favorites
import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.util.convertJsonToFavorites
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.ResponseParser

class GraphQLFavoritesParser : ResponseParser<Favorites> {

    override fun parse(response: HttpResponse?, jsonMapper: JSONMapperUtil?): Favorites {
        // The !! throws NullPointerException when the response or its body is null, so this parser
        // never returns null.
        return convertJsonToFavorites(response?.response!!)
    }

}
