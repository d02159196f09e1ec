/*
 * Describes one title as a TitleListItem, with series labels, two subtitles and manga flags.
 */
package com.soldavo.android.bean.v4

/**
 * Only percentComplete and lastPlayedMessage are var, so they can be changed in place.
 */
data class BundledTitleListItem(
    val contentId: Long,
    val kindLabel: String?,
    val seriesNumberLabel: String?,
    val seriesName: String?,
    val subTitle1: String,
    val subTitle2: String,
    val manga: Boolean,
    val traditionalManga: Boolean,
    val synopsis: String?,
    var percentComplete: Int,
    var lastPlayedMessage: String?
) : TitleListItem()
