package com.soldavo.android.webservices.manager

import com.soldavo.android.bean.PlaybackPosition
import com.soldavo.android.bean.PlaybackRecord
import com.soldavo.android.webservices.Response

/**
 * Results are wrapped in Response; a Unit payload only reports whether the request failed.
 */
interface PlaybackWebService {

    /**
     * Set Playback Position
     *
     * Sets a title’s playback position so that it can be resumed on the same or other devices.
     *
     * @param titleId
     * The ID of the title the caller wishes to persist the playback position for.
     * @param position
     * The playback position to persist.
     * @return an empty response that indicates whether the request failed in an error or not.
     */
    fun setPlaybackPosition(titleId: Long, position: Int): Response

    /**
     * Set Fixed Layout E-book Playback Position
     *
     * Sets a fixed layout E-book’s playback position so that it can be resumed on the same or other devices.
     *
     * @param titleId
     * The ID of the title the caller wishes to persist the playback position for.
     * @param page
     * The playback offset relative to the first page.
     * @param onscreenPageIndex
     * The on screen page index of the page within the scroll view.
     * @return an empty response that indicates whether the request failed in an error or not.
     */
    fun setFixedLayoutEbookPlaybackPosition(titleId: Long, page: Int, onscreenPageIndex: Int): Response

    /**
     * Set Reflowable Ebook Playback Position
     *
     * Sets a reflowable e-book’s playback position so that it can be resumed on the same or other devices.
     *
     * @param titleId
     * The ID of the title the caller wishes to persist the playback position for.
     * @param caiString
     * A serialized EPUBCFI location for the caller to restore when re-opening the e-book.
     * @param currentPageIndex
     * The playback offset relative to the first page.
     * @return an empty response that indicates whether the request failed in an error or not.
     */
    fun setReflowableEbookPlaybackPosition(titleId: Long, caiString: String, currentPageIndex: Int): Response

    /**
     * Counterpart to the set calls above, keyed by the same title id.
     */
    fun getPlaybackPosition(titleId: Long): Response

    /**
     * Sends the current position with the check; forceOffline is passed through as given.
     */
    fun checkPlaybackSession(titleId: Long, position: Int, forceOffline: Boolean): Response

    /**
     * Unlike checkPlaybackSession, the payload is a bare Int rather than a PlaybackPosition.
     */
    fun maintainPlaybackSession(titleId: Long, position: Int): Response

    /**
     * Takes a whole PlaybackRecord instead of a title id and position.
     */
    fun sendPlayEvent(record: PlaybackRecord): Response

}
