/*
 * Bundles a title with its library card URL and an authentication flag.
 */
package com.soldavo.android.bean

data class TitleDetailsData(
        val title: Title,
        val libraryCardUrl: String,
        val unauthenticated: Boolean
)
