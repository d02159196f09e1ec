/*
 * Shows a post-play suggestion screen from a pending record kept in a database table. Companion
 * helpers write the record on an IO coroutine, and storePostPlayInfoAndNotify follows it with the
 * "AudioService:ACTION_POST_PLAY_SUGGESTION" broadcast, which this handler receives while its
 * lifecycle is resumed. Each check, on that broadcast or on resume, takes and removes the record,
 * skips it if DisplayedSuggestion already counts its circId, loads the title through the injected
 * web service and adds a PostPlaySuggestionFragment through the host. A failed title load, a
 * paused handler or a host that rejects the fragment puts the record back for a later check.
 */
package com.soldavo.android.suggestion

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.DatabaseUtils
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.soldavo.android.audio.PlaylistItem
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.PostPlayInfo
import com.soldavo.android.bean.Title
import com.soldavo.android.dash.DashPlaybackData
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.fragment.PostPlaySuggestionFragment
import com.soldavo.android.util.isSeasonalTvBorrow
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.QueryBuilder
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.soldavo.android.di.koin.Koin

/**
 * webService must be a WebServiceImpl: the check casts it, and any other type ends the check in
 * the outer catch after the record is removed.
 */
internal class PostPlayInfoHandler(
    private val context: Context,
    private val fragmentHost: FragmentHost,
    private val webService: WebService
) : LifecycleObserver {

    /**
     * Set on resume and cleared on pause; the IO check reads it to choose between showing and
     * storing back.
     */
    private var registered: Boolean = false
    /**
     * The same table is read, emptied and refilled by the check.
     */
    private val postPlayInfoTableHelper: PostPlayInfoTableHelper =
        Framework.instance.postPlayInfoTableHelper

    /**
     * Every delivery just starts a check; the intent's contents are not read.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            asyncCheckForPostPlayInfo()
        }
    }

    /**
     * Must match the action sent by storePostPlayInfoAndNotify.
     */
    private val intentFilter = IntentFilter("AudioService:ACTION_POST_PLAY_SUGGESTION")

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun register() {
        // Set before the check at the end so that a record found there can be shown at once.
        registered = true
        try {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, which includes
            // the companion's sendBroadcast; a registration exception is swallowed and the check
            // still runs.
            ContextCompat.registerReceiver(
                context, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } catch (e: Throwable) {
        }
        // Picks up records stored while paused or by helpers that send no broadcast.
        asyncCheckForPostPlayInfo()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun unregister() {
        // Cleared first so that a check still running writes its record back instead of showing
        // it.
        registered = false
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // swallowed here.
            context.unregisterReceiver(broadcastReceiver)
        } catch (e: Throwable) {
        }
    }

    private fun asyncCheckForPostPlayInfo() {
        // A new scope per call, not tied to the lifecycle, so a check keeps running after pause.
        CoroutineScope(Dispatchers.IO).launch {
            val postPlayInfo: PostPlayInfo = try {
                // The record leaves the table here; from this point it is gone unless written back
                // below. An exception ends the check.
                this@PostPlayInfoHandler.postPlayInfoTableHelper.getAndRemovePostPlayInfo()
            } catch (e: Throwable) {
                return@launch
            }
            val titleId = postPlayInfo.titleId
            val circId = postPlayInfo.circId
            val contentId = postPlayInfo.contentId

            // Goes on only if at least one id is non-zero; an all-zero record is dropped.
            if (titleId != 0L || contentId != 0L || circId != 0L) {
                try {
                    // skip the suggestion if one was already displayed for this circulation
                    var count = 0L
                    try {
                        // A failed count query leaves count at 0, so the check goes on as if
                        // nothing had been displayed.
                        count = DatabaseUtils.queryNumEntries(
                            this@PostPlayInfoHandler.postPlayInfoTableHelper.readableDatabase,
                            "DisplayedSuggestion",
                            "circId=?",
                            arrayOf(circId.toString())
                        )
                    } catch (e: Throwable) {
                    }
                    if (count == 0L) {
                        // getTitle answers an ErrorResponse on any failure.
                        val response: Response = (this@PostPlayInfoHandler.webService as WebServiceImpl).getTitle(titleId)
                        if (response !is OkWithDataResponse<*>) {
                            // The title could not be loaded: the record goes back into the table
                            // for a later check.
                            this@PostPlayInfoHandler.postPlayInfoTableHelper.storePostPlayInfo(
                                postPlayInfo
                            )
                            return@launch
                        }

                        val title: Title = (response as OkWithDataResponse<Title>).data
                        // True only when the last content's id is non-null and equals contentId:
                        // ids [11, 12, 13] with contentId 13 give true, 12 gives false.
                        var isMatchingSeason = false

                        val contentList: List<Content>? = title.contents
                        if (contentList != null) {
                            // An empty list gives null here, so the flag stays false instead of
                            // throwing.
                            val lastContent: Content? = contentList.lastOrNull()
                            if (lastContent != null) {
                                val lastContentId: Long? = lastContent.id
                                if (lastContentId != null && lastContentId == contentId) {
                                    isMatchingSeason = true
                                }
                            }
                        }

                        // Amounts to: show unless the title is a seasonal TV borrow whose last
                        // content is not this one. In that case nothing is shown and the record is
                        // not stored back.
                        if (!isSeasonalTvBorrow(title) || (isSeasonalTvBorrow(title) && isMatchingSeason)) {
                            // The paused case stores the record so the check on the next resume
                            // finds it again.
                            if (!registered) {
                                this@PostPlayInfoHandler.postPlayInfoTableHelper.storePostPlayInfo(
                                    postPlayInfo
                                )
                            } else {
                                // The fragment is built and added on the main dispatcher; the IO
                                // work above has finished by then.
                                CoroutineScope(Dispatchers.Main).launch {
                                    val fragment = PostPlaySuggestionFragment()
                                    // Only titleId and contentId reach the fragment; circId is not
                                    // passed.
                                    fragment.arguments = Bundle().apply {
                                        putLong("EXTRA_TITLE_ID", postPlayInfo.titleId)
                                        putLong("EXTRA_CONTENT_ID", postPlayInfo.contentId)
                                    }
                                    // If we're unable to display the fragment, store it to try again later
                                    if (!fragmentHost.addFragment(fragment)) {
                                        postPlayInfoTableHelper.storePostPlayInfo(postPlayInfo)
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Throwable) {
                }
            }
        }
    }

    companion object {

        /**
         * Sends no broadcast, so the record waits for the next resume or the next broadcast.
         */
        internal fun storePostPlayInfo(playbackData: DashPlaybackData) {
            CoroutineScope(Dispatchers.IO).launch {
                Framework.instance.postPlayInfoTableHelper.storePostPlayInfo(
                    PostPlayInfo(
                        titleId = playbackData.titleId.toLong(),
                        contentId = playbackData.contentId,
                        circId = playbackData.circId.toLong()
                    )
                )
            }
        }

        /**
         * Same as above with ids given directly; no broadcast is sent.
         */
        fun storePostPlayInfo(titleId: Long, contentId: Long, circId: Long) {
            CoroutineScope(Dispatchers.IO).launch {
                Framework.instance.postPlayInfoTableHelper.storePostPlayInfo(
                    PostPlayInfo(
                        titleId = titleId,
                        contentId = contentId,
                        circId = circId
                    )
                )
            }
        }

        /**
         * The playlist item's id fills both titleId and contentId.
         */
        internal fun storePostPlayInfoAndNotify(playlistItem: PlaylistItem) {
            CoroutineScope(Dispatchers.IO).launch {
                Framework.instance.postPlayInfoTableHelper.storePostPlayInfo(
                    PostPlayInfo(
                        titleId = playlistItem.id.toLong(),
                        contentId = playlistItem.id.toLong(),
                        circId = playlistItem.circId.toLong()
                    )
                )
                // Sent after the store completes in the same coroutine, so the check it starts can
                // find the record.
                Framework.applicationContext.sendBroadcast(
                    Intent(
                        "AudioService:ACTION_POST_PLAY_SUGGESTION"
                    )
                )
            }
        }
    }
}
