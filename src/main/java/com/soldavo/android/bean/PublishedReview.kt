/*
 * Immutable pairing of a review quote with the source it is attributed to.
 */
package com.soldavo.android.bean

data class PublishedReview(
        val source: String,
        val quote: String
)
