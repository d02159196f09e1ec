/*
 * Models the result of a favorite change as either a single shared Failure object or a Success
 * holding the new favorite flag and a response title.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.ChatMessage

sealed class FavoriteChangeResult {
    object Failure : FavoriteChangeResult()
    data class Success private constructor(
        val isFavorite: Boolean,
        val responseTitle: ChatMessage.ResponseTitle
    ) : FavoriteChangeResult() {
        /**
         * The public constructor takes the title first and the flag second, then forwards them to
         * the private primary constructor in swapped order.
         */
        constructor(
            responseTitle: ChatMessage.ResponseTitle,
            isFavorite: Boolean
        ) : this(isFavorite, responseTitle)
    }
}
