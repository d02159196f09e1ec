/*
 * Immutable episode value; mediaKey, circRecord and title may each be null.
 */
package com.soldavo.android.bean

data class Episode(
        val contentId: Long,
        val mediaKey: String?,
        val duration: Int,
        val circRecord: CircRecord?,
        val title: String?)
