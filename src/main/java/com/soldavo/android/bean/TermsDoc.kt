/*
 * Holds an id, an HTML string and an agreed flag immutably.
 */
package com.soldavo.android.bean

data class TermsDoc(val id: Long, val html: String, val agreed: Boolean)
