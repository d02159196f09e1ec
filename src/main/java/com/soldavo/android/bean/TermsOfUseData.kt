/*
 * Holds a terms-of-use document's text together with its numeric identifier.
 */
package com.soldavo.android.bean

data class TermsOfUseData(val id: Long, val document: String)
