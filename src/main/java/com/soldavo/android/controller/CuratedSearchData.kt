package com.soldavo.android.controller

/**
 * Elements are untyped, so callers must cast each promo and collection themselves.
 */
data class CuratedSearchData(
    val promos: List<Any>,
    val collections: List<Any>
)
