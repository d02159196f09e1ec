package com.soldavo.android.ui.ebook.presenter.reflowable

import org.json.JSONException
import org.json.JSONObject

/**
 * index is the entry's position in reading order. Equality compares all four fields.
 */
data class Spine(
        val id: String,
        val index: Int,
        val href: String,
        val title: String
) {
    companion object {
        /**
         * Reads one spine entry in the form EBook.toJson writes it. Returns null when the JSON
         * does not parse or lacks a field.
         */
        @JvmStatic
        fun fromJson(json: String): Spine? = try {
            val spine = JSONObject(json)
            Spine(spine.getString("id"), spine.getInt("index"), spine.getString("href"), spine.getString("title"))
        } catch (e: JSONException) {
            null
        }
    }
}
