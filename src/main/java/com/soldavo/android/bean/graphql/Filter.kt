/*
 * Holds one filter option; key is fixed after construction, while value, label, description and
 * the enabled flag stay mutable.
 */
package com.soldavo.android.bean.graphql

data class Filter(
    val key: String = "",
    var value: Int = 0,
    var label: String = "",
    var contentDescription: String = "",
    var enabled: Boolean = false
)
