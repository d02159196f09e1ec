/*
 * Imprint with a numeric id and an optional name.
 */
package com.soldavo.android.bean

data class Imprint(
        val id: Long,
        val name: String?)
