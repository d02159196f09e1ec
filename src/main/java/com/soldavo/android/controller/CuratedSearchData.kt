/*
 * Pairs a list of promos with a list of search collections as one value.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.SearchCollection
import com.soldavo.android.bean.v4.Promo

data class CuratedSearchData(
    val promos: List<Promo>,
    val collections: List<SearchCollection>
)
