/*
 * Immutable value pairing a Long id with a label; equality compares both.
 */
package com.soldavo.android.bean

data class Tag(val id: Long, val label: String)
