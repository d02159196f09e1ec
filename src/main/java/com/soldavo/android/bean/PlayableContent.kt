/*
 * Immutable record of one title's playback and loan data, with getters that derive due status and
 * reader mode.
 */
package com.soldavo.android.bean

import androidx.annotation.Keep

@Keep
data class PlayableContent(
    val titleId: Long,
    val contentId: Long,
    val kindId: Long,
    val kindName: KindName,
    val mediaKey: String,
    val artKey: String,
    val licenseType: LicenseType,
    val title: String,
    val episodeTitle: String,
    val artist: String,
    val circId: Long,
    val patronId: Long,
    val circDueDate: Long,
    val maxDueDate: Long,
    val mediaType: MediaType,
    val duration: Int,
    val childrens: Boolean,
    val parentalAdvisory: Boolean,
    val fixedLayout: Boolean,
    val readAlong: Boolean,
    val demo: Boolean,
    val year: Int,
    val tracks: List<Track>,
    val audiobookChapters: List<AudiobookChapter>,
    val readsRTL: Boolean = false
) {
    /**
     * maxDueDate is compared to the clock in epoch milliseconds; a due time equal to now is not
     * yet past due.
     */
    val isPastDue: Boolean
        get() = maxDueDate < System.currentTimeMillis()

    val isPlayedAsEbook: Boolean
        get() = KindName.EBOOK == kindName && MediaType.COMIC != mediaType

    val isPlayedAsComic: Boolean
        get() {
            // && binds before ||, so EBOOK with COMIC media counts here, and isPlayedAsEbook
            // excludes it; no content is both.
            return KindName.COMIC == kindName || KindName.EBOOK == kindName && MediaType.COMIC == mediaType
        }
}
