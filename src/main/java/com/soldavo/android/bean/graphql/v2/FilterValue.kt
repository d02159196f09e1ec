/*
 * One filter option: a key, optional labels, and a required enabled flag.
 */
package com.soldavo.android.bean.graphql.v2

data class FilterValue(val key: String, val label: String = "", val contentDescription: String = "", val enabled: Boolean)
