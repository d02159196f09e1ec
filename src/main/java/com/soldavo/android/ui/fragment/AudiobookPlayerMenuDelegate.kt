/*
 * Actions the audiobook menu sheet forwards; hasChapters controls the chapters row.
 */
package com.soldavo.android.ui.fragment

interface AudiobookPlayerMenuDelegate {

    fun hasChapters(): Boolean

    fun onAddBookmark()

    fun onShowBookmarks(showAddBookmark: Boolean)

    fun onShowChapters()

    fun onShowPlaybackSpeeds()

    fun onShowAlarmModes()

}
