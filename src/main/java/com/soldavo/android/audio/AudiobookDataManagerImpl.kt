/*
 * Keeps audiobook bookmarks in a local data store in step with a remote web service, tagging each
 * stored bookmark with a sync action that says whether it matches the server or which offline
 * change is still pending. Add, update and delete call the server when the network is reported
 * available, and otherwise record the pending action locally. synchronizeAudiobookBookmarks later
 * replays the created, modified, deleted and legacy-upgrade records through those same methods.
 * Every web response is cast to OkWithDataResponse, so any other response throws and is handled as
 * a failure by the surrounding catch.
 */
package com.soldavo.android.audio

import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl

class AudiobookDataManagerImpl(private val webService: WebServiceImpl) : AudiobookDataManager {

    override suspend fun addAudiobookBookmark(
        contentId: Long,
        bookmark: AudiobookBookmark
    ): AudiobookBookmark {
        val framework = Framework.instance
        // Network state is read once for the choice of web call; the stored sync action is NONE
        // only when the server create succeeded.
        val isNetworkAvailable = framework.isNetworkAvailable()
        var isSynced = false
        // On success the server's returned bookmark replaces the input and is the one stored and
        // returned. A thrown call or a failed cast falls back to the caller's bookmark, which is
        // then stored as CREATED_OFFLINE.
        val bookmark = try {
            if (isNetworkAvailable) (webService.createAudiobookBookmark(contentId, bookmark) as OkWithDataResponse<AudiobookBookmark>).data.also { isSynced = true } else bookmark
        } catch (t: Throwable) {
            bookmark
        }
        framework.audiobookBookmarkDataStore.createBookmark(
            contentId,
            bookmark,
            if (isSynced) AudiobookSyncAction.NONE else AudiobookSyncAction.CREATED_OFFLINE
        )
        return bookmark
    }

    /**
     * Note: will never throw
     */
    override suspend fun deleteAudiobookBookmark(
        contentId: Long,
        bookmark: AudiobookBookmark
    ): Boolean {
        // Any exception, including a non-OK server response that fails the cast, becomes false.
        // The offline branch returns true once the local store call completes.
        return try {
            val framework = Framework.instance
            val dataStore = framework.audiobookBookmarkDataStore
            if (framework.isNetworkAvailable()) {
                // The local record is removed only after the server call, so a failed remote delete
                // returns false with the local copy kept.
                webService.deleteAudiobookBookmark(bookmark) as OkWithDataResponse<AudiobookBookmark>
                // The server's returned data is not used; the cast only confirms that the call
                // succeeded.
                dataStore.deleteBookmark(contentId, bookmark)
                true
            } else {
                // handle case where immediately deleted a bookmark that was just created in offline mode
                // treat this as edge case and discard the created record completely
                if (AudiobookSyncAction.CREATED_OFFLINE == dataStore.fetchSyncAction(contentId, bookmark)) {
                    dataStore.deleteBookmark(contentId, bookmark)
                } else {
                    // The record stays in the store so the next sync can send the delete. Offline
                    // reads through fetchBookmarks leave it out.
                    dataStore.markBookmark(contentId, bookmark, AudiobookSyncAction.DELETED_OFFLINE)
                }
                true
            }
        } catch (t: Throwable) {
            false
        }
    }

    override suspend fun updateAudiobookBookmark(
        contentId: Long,
        bookmark: AudiobookBookmark
    ): Boolean {
        val framework = Framework.instance
        val dataStore = framework.audiobookBookmarkDataStore
        // Unlike delete, the offline branch is outside any try, so a data store failure there
        // propagates to the caller.
        return if (framework.isNetworkAvailable()) {
            try {
                val remoteBookmark = (webService.updateAudioBookBookmark(bookmark) as OkWithDataResponse<AudiobookBookmark>).data
                // The server's copy is stored with NONE and replaces the local edit.
                dataStore.updateBookmark(
                    contentId,
                    remoteBookmark,
                    AudiobookSyncAction.NONE
                )
                true
            } catch (t: Throwable) { false }
        } else {
            // handle case where update a bookmark was created in offline mode or is already flagged update
            // treat this as edge case and keep the sync action marked accordingly
            val previousAction = dataStore.fetchSyncAction(contentId, bookmark)
            // For example, CREATED_OFFLINE stays CREATED_OFFLINE so a later sync still creates it
            // on the server. NONE, MODIFIED_OFFLINE or any other action becomes MODIFIED_OFFLINE.
            val nextAction = if (AudiobookSyncAction.CREATED_OFFLINE == previousAction)
                AudiobookSyncAction.CREATED_OFFLINE else
                AudiobookSyncAction.MODIFIED_OFFLINE
            dataStore.updateBookmark(contentId, bookmark, nextAction)
            true
        }
    }

    /**
     * The passes run in a fixed order: creates, then updates, then deletes, then legacy upgrades.
     * Each per-bookmark call checks the network itself, so without a network the create pass only
     * stores those records again as CREATED_OFFLINE.
     */
    override suspend fun synchronizeAudiobookBookmarks() {
        // sync created offline
        for ((contentId, bookmarks) in Framework.instance
            .audiobookBookmarkDataStore.fetchBookmarks(AudiobookSyncAction.CREATED_OFFLINE)) {
            for (bookmark in bookmarks) {
                addAudiobookBookmark(contentId, bookmark)
            }
        }
        // sync modified offline
        for ((contentId, bookmarks) in Framework.instance
            .audiobookBookmarkDataStore.fetchBookmarks(AudiobookSyncAction.MODIFIED_OFFLINE)) {
            for (bookmark in bookmarks) {
                updateAudiobookBookmark(contentId, bookmark)
            }
        }
        // sync deleted offline
        for ((contentId, bookmarks) in Framework.instance
            .audiobookBookmarkDataStore.fetchBookmarks(AudiobookSyncAction.DELETED_OFFLINE)) {
            for (bookmark in bookmarks) {
                deleteAudiobookBookmark(contentId, bookmark)
            }
        }
        // sync legacy upgrades
        for ((contentId, bookmarks) in Framework.instance
            .audiobookBookmarkDataStore.fetchBookmarks(AudiobookSyncAction.LEGACY_UPGRADE)) {
            // The try covers one content id at a time, so a failed server read skips only that
            // id's legacy bookmarks.
            try {
                val graphQLWebService = webService.graphQLWebService
                val response: Response = try {
                    graphQLWebService.getAudiobookBookmarks(contentId)
                } catch (t: Throwable) {
                    // This ErrorResponse fails the cast below and lands in the outer catch.
                    ErrorResponse()
                }
                val serverBookmarks = (response as OkWithDataResponse<List<AudiobookBookmark>>).data
                for (bookmark in bookmarks) {
                    // ignore bookmarks with matching remote counterparts
                    val matchesRemoteBookmark = serverBookmarks.any { it.seconds == bookmark.seconds }
                    if (!matchesRemoteBookmark) {
                        // An unmatched bookmark goes through add, which stores it as NONE if the
                        // server create succeeds and as CREATED_OFFLINE otherwise.
                        addAudiobookBookmark(contentId, bookmark)
                    }
                }
            } catch (t: Throwable) {
            }
        }
    }

    /**
     * Note: will never throw
     */
    override fun downloadAudiobookBookmarks(contentId: Long) {
        // This is the only non-suspend member here, and it returns nothing whether or not the
        // download worked.
        try {
            val framework = Framework.instance
            val graphQLWebService = webService.graphQLWebService
            val response: Response = try {
                graphQLWebService.getAudiobookBookmarks(contentId)
            } catch (t: Throwable) {
                ErrorResponse()
            }
            val remoteBookmarks = (response as OkWithDataResponse<List<AudiobookBookmark>>).data
            val dataStore = framework.audiobookBookmarkDataStore
            // Clearing runs only after the response cast has succeeded, so a failed read leaves
            // the stored bookmarks unchanged. A failure partway through the creates leaves only
            // some server bookmarks stored.
            dataStore.deleteAllSynchronizedBookmarks(contentId)
            for (remoteBookmark in remoteBookmarks) {
                dataStore.createBookmark(contentId, remoteBookmark, AudiobookSyncAction.NONE)
            }
        } catch (t: Throwable) {
        }
    }

    /**
     * Online results come only from the server, without local pending changes. Offline results
     * come from the store.
     */
    override suspend fun fetchBookmarks(contentId: Long): List<AudiobookBookmark> {
        val framework = Framework.instance
        val isNetworkAvailable = framework.isNetworkAvailable()
        return try {
            if (isNetworkAvailable) {
                val graphQLWebService = webService.graphQLWebService
                val response: Response = try {
                    graphQLWebService.getAudiobookBookmarks(contentId)
                } catch (t: Throwable) {
                    ErrorResponse()
                }
                (response as OkWithDataResponse<List<AudiobookBookmark>>).data
            } else {
                framework.audiobookBookmarkDataStore.fetchAllBookmarksExceptDeletedOffline(contentId)
            }
        } catch (t: Throwable) {
            // A server error or a store failure returns an empty list rather than falling back to
            // the local copy.
            listOf()
        }
    }

}
