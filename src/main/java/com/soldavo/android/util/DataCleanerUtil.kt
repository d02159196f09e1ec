/*
 * Wipes locally stored account data. cleanFileSystem always cancels and removes downloads, tells
 * the playback manager about the logout, empties the playback, license, download and ebook tables,
 * resets preference flags, deletes an events database, refreshes two home-screen widgets and ends
 * by clearing a cache. Only when clearUserData is true does it first drop the user, suggestions,
 * chat messages, cached HTTP responses, branding and stored preferences. Nearly every database
 * step sits in its own try block, so one failing table does not stop the rest.
 */
package com.soldavo.android.util

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.ContentValues
import android.webkit.WebStorage

import com.soldavo.android.R
import com.soldavo.android.playback.PlaybackManagerFactory
import com.soldavo.android.ui.appwidget.AudiobookPlayerAppWidgetProvider
import com.soldavo.android.ui.appwidget.MusicPlayerAppWidgetProvider

import com.soldavo.android.bean.Content
import com.soldavo.android.bean.v4.User
import com.soldavo.android.dao.AppLinkPrefsDao
import com.soldavo.android.dao.VideoPrefsDao
import com.soldavo.android.repository.LibraryBrandingRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlin.coroutines.resume
import org.koin.java.KoinJavaComponent.get
import kotlinx.coroutines.suspendCancellableCoroutine
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

/**
 * Holds cleanup routines and no state; deleteDownload covers one title and cleanFileSystem covers
 * everything.
 */
object DataCleanerUtil {
    /** Removes a title's download (files, licence keys, stored state) through the download manager; no content, nothing to do. */
    fun deleteDownload(content: Content?) {
        if (content != null) Framework.instance.downloadManager.deleteDownload(content.id)
    }

    /**
     * Suspends only around the HTTP cache step. The webService passed in must be a WebServiceImpl,
     * because the user-data branch casts it.
     */
    suspend fun cleanFileSystem(
        clearUserData: Boolean = true,
        webService: WebService = Framework.instance.webService
    ) {
        // Kept for the last step, deleteHTTPCache, which runs once all data tables are cleared.
        val imageLoader = FrameworkServiceFactory.getInstance()
        val framework: Framework = Framework.instance
        val application = Framework.applicationContext

        if (clearUserData) {
            // The in-memory user is replaced by an empty User before its stored row is deleted.
            framework.user = User()
            try {
                // A null where clause deletes every row; a failure here is ignored and the next
                // table is still tried.
                framework.userDataStore.writableDatabase.delete("user", null, null)
            } catch (e: Throwable) {
            }
            try {
                framework.postPlayInfoTableHelper.writableDatabase.apply {
                    delete("PostPlayInfo", null, null)
                    delete("DisplayedSuggestion", null, null)
                }
            } catch (e: Throwable) {
            }
            framework.chatAssistantMessageRepository.listOfMessages.clear()

            // Clears the cached HTTP responses of the web service
            val kmmWebService = (webService as WebServiceImpl).kmmWebService
            // The block runs at once and resumes the coroutine itself; resume is called only while
            // the continuation is still active.
            suspendCancellableCoroutine<Unit> { continuation ->
                val cache = kmmWebService.kmmWebService.networkManager.httpCache.databaseClient
                try {
                    // Removes every cached response row; errors are ignored and the coroutine
                    // still resumes.
                    cache.db.execSQL("DELETE FROM http_cache")
                } catch (e: Throwable) {
                }
                if (continuation.isActive) {
                    continuation.resume(Unit)
                }
            }

            (get<LibraryBrandingRepository>(LibraryBrandingRepository::class.java)).clearBrandingData()
            VideoPrefsDao().clear()
            // Each integer builds a separate AppLinkPrefsDao store, and they are cleared one after
            // another; the WebStorage call between them empties all WebView web storage for the
            // app.
            AppLinkPrefsDao(4).clear()
            WebStorage.getInstance().deleteAllData()
            AppLinkPrefsDao(6).clear()
            AppLinkPrefsDao(1).clear()
            AppLinkPrefsDao(5).clear()
            AppLinkPrefsDao(7).clear()
        }

        // From here on every step runs whatever the value of clearUserData.
        framework.downloadManager.cancelAndDeleteAllDownloads()
        PlaybackManagerFactory.createPlaybackManager().onLogout()
        try {
            framework.audiobookBookmarkDataStore.writableDatabase.delete("audio_book_bookmarks", null, null)
        } catch (e: Throwable) {
        }
        try {
            framework.offlinePlaybackTableHelper.writableDatabase.apply {
                delete("Playbacks", null, null)
                delete("FailedPlayback", null, null)
            }
        } catch (e: Throwable) {
        }
        try {
            framework.localPlaybackPositionTableHelper.readableDatabase.delete("PlaybackPosition", null, null)
        } catch (e: Throwable) {
        }
        try {
            // Each listed flag is set to 0, and the update has no where clause, so every
            // preferences row gets these values.
            val values = ContentValues()
            values.put("wifi_downloads", 0)
            values.put("kids_mode", 0)
            values.put("ppu_enabled", 0)
            values.put("est_enabled", 0)
            values.put("holds_enabled", 0)
            values.put("requests_enabled", 0)
            framework.userPreferencesDataStore.writableDatabase.update("user_preferences", values, null, null)
        } catch (e: Throwable) {
        }
        val playableContentDatabase = framework.playableContentDataStore.writableDatabase
        try {
            playableContentDatabase.delete("playable_content", null, null)
        } catch (e: Throwable) {
        }
        try {
            framework.offlineLicenseDataStore.writableDatabase.delete("TABLE_OFFLINE_LICENSE", null, null)
        } catch (e: Throwable) {
        }
        try {
            framework.downloadSQLiteHelper.writableDatabase.apply {
                delete("DownloadData", null, null)
                delete("DownloadLocation", null, null)
                delete("DownloadStatus", null, null)
                delete("RenewStatus", null, null)
                delete("DownloadProgress", null, null)
                delete("ProcessingProgress", null, null)
            }
        } catch (e: Throwable) {
        }
        val ebookDataStore = framework.ebookDataStore
        try {
            ebookDataStore.writableDatabase.apply {
                delete("TABLE_EBOOKS", null, null)
                delete("TABLE_LAST_LOCATIONS", null, null)
                delete("TABLE_BOOKMARKS", null, null)
                delete("TABLE_HIGHLIGHTS", null, null)
                delete("TABLE_PAGINATION", null, null)
            }
        } catch (e: Throwable) {
        }
        // Removes the whole database file, not only its rows.
        try { application.deleteDatabase("hoopla.ga_events") } catch (e: Throwable) {}

        // Both widget kinds are told that their borrowed_titles collection changed, so they
        // rebuild that list after the wipe. When no widget of a kind is placed, getAppWidgetIds
        // returns an empty array and nothing is notified.
        AppWidgetManager.getInstance(application).apply {
            val musicPlayerAppWidgetProviderComponentName = ComponentName(application.packageName, MusicPlayerAppWidgetProvider::class.java.name)
            notifyAppWidgetViewDataChanged(getAppWidgetIds(musicPlayerAppWidgetProviderComponentName), R.id.borrowed_titles)

            val audiobookPlayerAppWidgetProviderComponentName = ComponentName(application.packageName, AudiobookPlayerAppWidgetProvider::class.java.name)
            notifyAppWidgetViewDataChanged(getAppWidgetIds(audiobookPlayerAppWidgetProviderComponentName), R.id.borrowed_titles)
        }

        imageLoader.deleteHTTPCache()
    }
}
