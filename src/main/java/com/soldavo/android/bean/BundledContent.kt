/*
 * Carries one bundled title's display data: ids, optional kind and text labels, three styled
 * subtitles, a required thumbnail string, plus mutable progress and last-played fields.
 */
package com.soldavo.android.bean

import android.text.Spannable

data class BundledContent(
    val titleId: Long,
    val contentId: Long,
    val kindName: KindName?,
    val kindLabel: String?,
    val title: String?,
    val seriesNumberLabel: String?,
    val seriesName: String?,
    val subTitle1: Spannable?,
    val subTitle2: Spannable?,
    val subTitle3: Spannable?,
    val thumbnail: String,
    val synopsis: String?,
    var percentComplete: Int,
    var lastPlayedMessage: String?
)
