/*
 * Answers media browser requests for a parent id by building lists of media items in a UI
 * coroutine and handing them back through the result object. The root level lists two browsable
 * category nodes. Their ids route back into the per-kind branch, which builds playable items from
 * stored or fetched titles of that kind. A separate recent branch turns the media session's
 * current metadata into at most one playable item, and only when the title is still stored and not
 * past due.
 */
package com.soldavo.android.audio

import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat

import com.soldavo.android.ui.leanback.graphics.BoundsRule
import androidx.media.MediaBrowserServiceCompat

import com.soldavo.android.bean.KindName
import com.soldavo.android.provider.CoverArtProvider
import com.soldavo.android.service.Framework
import com.soldavo.android.util.fetchAllPlayableContentByKinds
import com.soldavo.android.util.getCurrentClassAndFunctionName
import com.soldavo.android.util.launchUICoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import com.soldavo.android.ui.toolkit.getCoverArtUrl

/**
 * Builds the media browser tree (root, audiobooks, music and the recent item)
 * from the borrowed titles and the current media session.
 */
class MediaBrowserManagerImpl(
    private val mediaSession: MediaSessionCompat,
    service: AudioService
) : MediaBrowserManager {

    /**
     * Application context, used here to resolve the category labels for the root nodes.
     */
    val context = Framework.applicationContext

    override val validator: BoundsRule = BoundsRule(context)

    /**
     * Any parentId that matches no branch leaves mediaItems null, and that null is what gets sent.
     */
    override fun sendMediaItemsForParent(parentId: String, result: MediaBrowserServiceCompat.Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        launchUICoroutine {
            var mediaItems: MutableList<MediaBrowserCompat.MediaItem>? = null

            when (parentId) {
                "media_browser_recent_root_id" -> mediaItems = generateRecentItem()
                "media_browser_audiobook_root_id" -> mediaItems = generateMediaItemsForKind(KindName.AUDIOBOOK)
                "media_browser_music_root_id" -> mediaItems = generateMediaItemsForKind(KindName.MUSIC)
                "media_browser_root_id" -> {
                    // Each node's media id equals one of the branch keys above, so browsing into a
                    // node calls this method again with that id.
                    mediaItems = mutableListOf()
                    run {
                        val description = MediaDescriptionCompat.Builder()
                                .setMediaId("media_browser_audiobook_root_id")
                                .setTitle(KindName.AUDIOBOOK.getLabel(context, 2))
                                .build()
                        mediaItems.add(MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE))
                    }
                    run {
                        val description = MediaDescriptionCompat.Builder()
                                .setMediaId("media_browser_music_root_id")
                                .setTitle(KindName.MUSIC.getLabel(context, 2))
                                .build()
                        mediaItems.add(MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE))
                    }
                }
            }

            // The result is sent only after the selected branch has finished building its list.
            launchUICoroutine {
                result.sendResult(mediaItems)
            }
        }
    }

    private suspend fun generateMediaItemsForKind(kindName: KindName): MutableList<MediaBrowserCompat.MediaItem> {
        val mediaItems = mutableListOf<MediaBrowserCompat.MediaItem>()

        val app = Framework.instance
        val downloadManager = app.downloadManager

        // Without a working connection only locally stored titles are listed
        val offline = !app.isNetworkAvailable() ||
                !app.networkManager.checkNetworkConnected(getCurrentClassAndFunctionName(), false)
        // Offline, getAll returns titles of every kind, which is why each title's kind is checked
        // again inside the loop.
        val playableContentList = if (offline) {
            app.playableContentDataStore.getAll()
        } else {
            fetchAllPlayableContentByKinds(listOf(kindName))
        }
        for (playableContent in playableContentList) {
            // A throw while handling one title drops only that title, and the loop moves on to the
            // next.
            try {
                if (playableContent.kindName != kindName) {
                    continue
                }
                val contentId = playableContent.contentId
                // The download flag feeds three things: the offline filter, the cover art uri and
                // the download status extra.
                val isDownloaded = downloadManager.isTitleDownloaded(contentId)

                // For example, offline with a title not downloaded means it is skipped, while
                // online the same title is listed with STATUS_NOT_DOWNLOADED.
                if (offline && !isDownloaded) {
                    continue
                }
                // Past-due titles are left out whether the list came from the local store or from
                // the fetch.
                if (playableContent.isPastDue) {
                    continue
                }

                val coverArtUrl = playableContent.getCoverArtUrl()
                val artUri = CoverArtProvider.getUri(coverArtUrl, isDownloaded)

                val extras = Bundle()
                val status = if (isDownloaded) {
                    MediaDescriptionCompat.STATUS_DOWNLOADED
                } else {
                    MediaDescriptionCompat.STATUS_NOT_DOWNLOADED
                }
                extras.putLong(MediaDescriptionCompat.EXTRA_DOWNLOAD_STATUS, status)

                // The media id is the numeric titleId as text, which is the form isStillBorrowed
                // later parses back with toLong.
                val description = MediaDescriptionCompat.Builder()
                        .setMediaId(playableContent.titleId.toString())
                        .setTitle(playableContent.title)
                        .setSubtitle(playableContent.artist)
                        .setExtras(extras)
                        .setIconUri(artUri)
                        .build()

                mediaItems.add(MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE))
            } catch (e: Throwable) {
                // do nothing
            }
        }

        return mediaItems
    }

    private suspend fun generateRecentItem(): MutableList<MediaBrowserCompat.MediaItem> {
        val mediaItems = mutableListOf<MediaBrowserCompat.MediaItem>()

        // With no current metadata in the session, the recent list is returned empty.
        val activeQueueItem: MediaMetadataCompat = mediaSession.controller.metadata ?: return mediaItems
        val mediaId: String = activeQueueItem.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)

        // The item reuses the title, artist and art uri from the session metadata rather than
        // reading them again from the store.
        if (isStillBorrowed(mediaId)) {
            val description = MediaDescriptionCompat.Builder()
                    .setMediaId(mediaId)
                    .setTitle(activeQueueItem.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                    .setSubtitle(activeQueueItem.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                    .setIconUri(Uri.parse(activeQueueItem.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)))
                    .build()
            mediaItems.add(MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE))
        }

        return mediaItems
    }

    private suspend fun isStillBorrowed(mediaId: String): Boolean {
        // The lookup runs on the IO dispatcher, and the coroutine resumes on its original context
        // afterwards. The media id has to be numeric, because toLong throws on any other text.
        val playableContent = withContext(Dispatchers.IO) {
            Framework.instance.playableContentDataStore.get(mediaId.toLong())
        }
        // Returns false when no stored title matches the id, or when the stored title is past due.
        return (playableContent != null) && !playableContent.isPastDue
    }

}
