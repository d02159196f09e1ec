/*
 * Holds page lists and total page counts for portrait and landscape, and serializes them into one
 * JSON object string.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class PaginationInfo(
    val portraitPagination: List<*>,
    val portraitTotalPages: Int,
    val landscapePagination: List<*>,
    val landscapeTotalPages: Int
) {
    @Throws(JSONException::class)
    fun toJson(): String {
        val portraitPaginationJSONArray = JSONArray()
        // The unchecked cast expects every element to be a Number; toInt truncates, so 3.7 is
        // written as 3, and a non-Number element throws ClassCastException.
        for (number in portraitPagination as List<Number>) {
            portraitPaginationJSONArray.put(number.toInt())
        }
        val landscapePaginationJSONArray = JSONArray()
        for (number in landscapePagination as List<Number>) {
            landscapePaginationJSONArray.put(number.toInt())
        }
        // The JSON keys repeat the property names exactly.
        val json = JSONObject()
        json.put("portraitPagination", portraitPaginationJSONArray)
        json.put("portraitTotalPages", portraitTotalPages)
        json.put("landscapePagination", landscapePaginationJSONArray)
        json.put("landscapeTotalPages", landscapeTotalPages)
        return json.toString()
    }
}
