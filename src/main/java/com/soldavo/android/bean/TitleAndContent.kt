/*
 * Pairs a Title with its Content so both can be handled as one value.
 */
package com.soldavo.android.bean

data class TitleAndContent(
    val title: Title,
    val content: Content
)
