package com.soldavo.android.bean

/**
 * All three lists are untyped; element types are not enforced here.
 */
data class SearchCategoriesData(
        val collections: List<*>,

        val genres: List<*>,

        val subjects: List<*>
)
