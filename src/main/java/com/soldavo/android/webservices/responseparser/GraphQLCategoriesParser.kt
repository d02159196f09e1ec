/*
 * Builds Categories from the response body through convertJsonToCategories, ignoring jsonMapper; a
 * null HttpResponse reaches that function as a null string.
 */
package com.soldavo.android.webservices.responseparser

import com.soldavo.android.bean.v4.Categories
import com.soldavo.android.util.JSONMapperUtil
import com.soldavo.android.util.convertJsonToCategories
import com.soldavo.android.webservices.HttpResponse
import com.soldavo.android.webservices.ResponseParser

class GraphQLCategoriesParser : ResponseParser<Categories> {

    override fun parse(response: HttpResponse?, jsonMapper: JSONMapperUtil?): Categories? {
        return convertJsonToCategories(response?.response)
    }

}
