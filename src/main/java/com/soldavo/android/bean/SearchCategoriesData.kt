/*
 * Immutable grouping of the search category lists for collections, genres and subjects.
 */
package com.soldavo.android.bean

import com.soldavo.android.bean.v4.Collection
import com.soldavo.android.bean.v4.Genre

data class SearchCategoriesData(
        val collections: List<Collection>,

        val genres: List<Genre>,

        val subjects: List<Subject>
)
