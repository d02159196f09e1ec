/*
 * Serializable chapter record where every property has a default, so Java callers also get a
 * no-argument constructor.
 */
package com.soldavo.android.bean

import java.io.Serializable

data class AudiobookChapter
@JvmOverloads constructor(
    val id: Long = 0,
    val title: String = "",
    val chapterStart: Int = 0,
    val chapterDuration: Int = 0,
    val formattedDuration: String = "",
    val chapterListIndex: Int = 0
) : Serializable
