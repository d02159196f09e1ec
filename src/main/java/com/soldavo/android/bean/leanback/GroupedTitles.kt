/*
 * Pairs a label with a nullable list of untyped title entries.
 */
package com.soldavo.android.bean.leanback

data class GroupedTitles(val label: String, val titles: ArrayList<Any>?)
