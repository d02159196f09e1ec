/*
 * Pairs a trending search term with hits of an unspecified element type.
 */
package com.soldavo.android.bean

import java.util.ArrayList

data class TrendingSearch(val searchTerm: String, val hits: ArrayList<*>)
