/*
 * Immutable snapshot of one borrowed title, holding its ids, kind, media and license details,
 * lending state, and its chapter, track and episode lists.
 */
package com.soldavo.android.bean

import com.soldavo.android.bean.v4.Overlay

data class BorrowedTitle
/**
 * Only circRecord and overlay may be null. Java callers get overloads that drop the defaulted
 * parameters from the last one backwards, while the required ones must always be passed.
 */
@JvmOverloads constructor(
    val titleId: Long,
    val contentId: Long,
    val kindName: KindName,
    val kindId: Long,
    val circRecord: CircRecord?,
    val mediaKey: String,
    val artKey: String,
    val title: String,
    val artist: String,
    val issueNumberDescription: String,
    val demo: Boolean,
    val mediaType: MediaType,
    val fixedLayout: Boolean,
    val readAlong: Boolean,
    val parentalAdvisory: Boolean,
    val childrens: Boolean,
    val licenseType: LicenseType,
    val lendingStatus: LendingStatus,
    val percentComplete: Int = 0,
    val duration: Int,
    val year: Int,
    val bingePassBundle: Boolean,
    val chapters: List<AudiobookChapter>,
    val tracks: List<Track>,
    val episodes: List<Episode>,
    val bundledContentIds: List<Long> = emptyList(),
    val readsRTL: Boolean = false,
    val overlay: Overlay? = null,
    val maxDue: Long = 0,
    val videoQuality: List<Any> = emptyList()
)
