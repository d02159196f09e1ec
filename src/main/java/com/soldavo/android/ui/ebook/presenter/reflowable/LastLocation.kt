/*
 * Records a saved reading position; defaults mark unset values, with -1 for the spine index and
 * both page-in-chapter fields.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

data class LastLocation(
    val timestamp: Int = 0,
    val fixedLayoutPageNumber: Int = 0,
    val reflowableCfi: String = "",
    val reflowableSpineIndex: Int = -1,
    val reflowablePageInChapterPortrait: Int = -1,
    val reflowablePageInChapterLandscape: Int = -1,
    val percentComplete: Int = 0
)
