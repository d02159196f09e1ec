/*
 * Pairs a numeric id with a text label, as an immutable value.
 */
package com.soldavo.android.bean

data class Language(val id: Long, val label: String)
