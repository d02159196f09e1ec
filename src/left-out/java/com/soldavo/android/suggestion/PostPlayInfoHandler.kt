/*
 * Shows a post-play suggestion screen from a pending record kept in a database table. The
 * companion helpers write that record on an IO coroutine, and storePostPlayInfoAndNotify also
 * sends the "AudioService:ACTION_POST_PLAY_SUGGESTION" broadcast. While its lifecycle is resumed,
 * the handler listens for that broadcast and also checks once on resume. Each check takes and
 * removes the record, skips it if DisplayedSuggestion already has a row for its circId, loads the
 * title by a web request and adds a PostPlaySuggestionFragment through the host. The registered
 * flag, set on resume and cleared on pause, decides whether the record is shown or written back
 * for a later check.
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
import com.soldavo.android.bean.PostPlayInfo
import com.soldavo.android.bean.Title
import com.soldavo.android.dash.DashPlaybackData
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.fragment.PostPlaySuggestionFragment
import com.soldavo.android.util.isSeasonalTvBorrow
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.manager.`GraphQLWebServiceImpl$$ExternalSyntheticLambda2`
import com.soldavo.android.webservices.manager.QueryBuilder
import io.branch.referral.ReferringUrlUtility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jsoup.nodes.`Element$1`

/**
 * Must be added as an observer of a lifecycle for register and unregister to run.
 */
class PostPlayInfoHandler(
    private val context: Context,
    private val fragmentHost: FragmentHost
) : LifecycleObserver {

    /**
     * Taken once from the Framework singleton; the same table is read, emptied and refilled by the
     * check below.
     */
    private val postPlayInfoTableHelper = Framework.instance.postPlayInfoTableHelper
    /**
     * The intent's contents are ignored: a delivery only signals that a record may be waiting, and
     * each one starts a new check.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            asyncCheckForPostPlayInfo()
        }
    }
    /**
     * Must match the action sent by storePostPlayInfoAndNotify, or stored records are only picked
     * up on the next resume.
     */
    private val intentFilter = IntentFilter("AudioService:ACTION_POST_PLAY_SUGGESTION")
    /**
     * Read from the IO coroutine to choose between showing the suggestion and storing the record
     * back.
     */
    private var registered: Boolean = false

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun register() {
        // Set before the check at the end of this method so that a record it finds can be shown at
        // once.
        registered = true

        try {
            // Any exception from registration is swallowed, so the check below still runs.
            ContextCompat.registerReceiver(
                context,
                broadcastReceiver,
                intentFilter,
                ContextCompat.RECEIVER_EXPORTED
            )
        } catch (e: Throwable) {
            // registration failures are ignored
        }

        // Picks up a record stored while paused or by a helper call that sent no broadcast.
        asyncCheckForPostPlayInfo()
    }

    /**
     * Each call launches on a new scope not tied to the lifecycle, so a check keeps running after
     * pause.
     */
    private fun asyncCheckForPostPlayInfo() {
        CoroutineScope(Dispatchers.IO).launch {
            val postPlayInfo = try {
                // The record leaves the table here; from this point it is lost unless written
                // back. An exception ends the check with nothing done.
                postPlayInfoTableHelper.andRemovePostPlayInfo
            } catch (e: Throwable) {
                return@launch
            }

            val titleId: Long = postPlayInfo.titleId
            val circId: Long = postPlayInfo.circId
            val contentId: Long = postPlayInfo.contentId

            // A record whose three ids are all zero is dropped.
            if (titleId == 0L && contentId == 0L && circId == 0L) return@launch

            try {
                // a suggestion is shown only once per circulation
                var displayedCount = 0L
                // If the count query throws, the count stays 0 and the check goes on as if no
                // suggestion had been displayed.
                try {
                    displayedCount = DatabaseUtils.queryNumEntries(
                        postPlayInfoTableHelper.readableDatabase,
                        "DisplayedSuggestion",
                        "circId=?",
                        arrayOf(circId.toString())
                    )
                } catch (e: Throwable) {
                }

                if (displayedCount == 0L) {
                    val webService = Framework.instance.webService.remembering as ReferringUrlUtility
                    // A thrown request becomes an ErrorResponse; the cast below then throws and
                    // the outer catch ends the check, with the record already removed.
                    val response: GenericResponse = try {
                        (webService.prefHelper as `Element$1`).execute(
                            Request(
                                Method.POST,
                                webService.urlQueryParameters as String,
                                webService.dateFormat as Map<String, String>,
                                null,
                                ReferringUrlUtility.wrapQuery(QueryBuilder.queryForTitle(titleId)),
                                true,
                                null,
                                false,
                                0,
                                null,
                                `GraphQLWebServiceImpl$$ExternalSyntheticLambda2`(webService, 23),
                                null,
                                5784
                            )
                        )
                    } catch (e: Throwable) {
                        ErrorResponse(null, null, null, null, null, false, 63)
                    }
                    val title = (response as OkWithDataResponse<Title>).data

                    // True only when the last element of contents has a non-null id equal to
                    // contentId: with ids [11, 12, 13], contentId 13 gives true and 12 gives
                    // false.
                    var isLastEpisode = false
                    val contents = title.contents
                    if (contents != null) {
                        // On an empty contents list last() throws and the outer catch ends the
                        // check.
                        val lastContent = contents.last()
                        if (lastContent != null) {
                            val id = lastContent.id
                            isLastEpisode = id != null && id == contentId
                        }
                    }

                    val seasonalTvBorrow = title.isSeasonalTvBorrow()
                    // Amounts to: show unless the title is a seasonal TV borrow and this is not
                    // its last content. Seasonal with contentId 12 of [11, 12, 13] shows nothing
                    // and does not store the record back.
                    if (!seasonalTvBorrow || seasonalTvBorrow && isLastEpisode) {
                        // When paused, the record is written back so the check on the next resume
                        // finds it.
                        if (registered) {
                            // The fragment is built and added on the main dispatcher.
                            CoroutineScope(Dispatchers.Main).launch {
                                fragmentHost.addFragment(
                                    PostPlaySuggestionFragment().apply {
                                        // Only titleId and contentId reach the fragment; circId is
                                        // not passed.
                                        arguments = Bundle().apply {
                                            putLong(
                                                "EXTRA_TITLE_ID",
                                                postPlayInfo.titleId
                                            )
                                            putLong(
                                                "EXTRA_CONTENT_ID",
                                                postPlayInfo.contentId
                                            )
                                        }
                                    }
                                )
                            }
                        } else {
                            postPlayInfoTableHelper.storePostPlayInfo(postPlayInfo)
                        }
                    }
                }
            } catch (e: Throwable) {
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun unregister() {
        // Cleared first so that a check still running stores its record instead of showing it.
        registered = false

        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is swallowed here.
            context.unregisterReceiver(broadcastReceiver)
        } catch (e: Throwable) {
        }
    }

    companion object {
        /**
         * Sends no broadcast, so the record waits for the next resume or the next broadcast.
         */
        fun storePostPlayInfo(dashPlaybackData: DashPlaybackData) {
            CoroutineScope(Dispatchers.IO).launch {
                Framework.instance.postPlayInfoTableHelper.storePostPlayInfo(
                    PostPlayInfo(
                        dashPlaybackData.titleId.toLong(),
                        dashPlaybackData.contentId,
                        dashPlaybackData.circId.toLong()
                    )
                )
            }
        }

        fun storePostPlayInfo(titleId: Long, contentId: Long, circId: Long) {
            CoroutineScope(Dispatchers.IO).launch {
                Framework.instance.postPlayInfoTableHelper.storePostPlayInfo(
                    PostPlayInfo(
                        titleId,
                        contentId,
                        circId
                    )
                )
            }
        }

        /**
         * The playlist item's id is stored as both titleId and contentId.
         */
        fun storePostPlayInfoAndNotify(playlistItem: PlaylistItem) {
            CoroutineScope(Dispatchers.IO).launch {
                Framework.instance.postPlayInfoTableHelper.storePostPlayInfo(
                    PostPlayInfo(
                        playlistItem.id.toLong(),
                        playlistItem.id.toLong(),
                        playlistItem.circId.toLong()
                    )
                )
                // Sent only after the store above completes in the same coroutine, so a check
                // started by it can find the record.
                Framework.getApplicationContext().sendBroadcast(Intent("AudioService:ACTION_POST_PLAY_SUGGESTION"))
            }
        }
    }
}
