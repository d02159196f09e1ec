/*
 * Builds one holder of the app's web service, local database helpers, analytics, network checks
 * and current user, reached through Framework.instance. Construction runs every field initializer
 * in declaration order and reads App.instance throughout, so the App must be set up before
 * Framework.instance is first touched. Most database helpers are reused through static instance
 * fields on their classes, while several stores are deferred with lazy and built only on first
 * read. The current user is loaded once from userDataStore and then changed through setUser, which
 * updates memory and then tries the database.
 */
package com.soldavo.android.service

import android.database.sqlite.SQLiteDatabase
import androidx.compose.runtime.internal.RememberEventDispatcher
import androidx.core.os.CancellationSignal
import coil.`ImageLoader$Builder$$ExternalSyntheticLambda2`
import coil.request.Parameters
import com.bugsnag.android.DeviceBuildInfo
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.app.App
import com.soldavo.android.audio.AudiobookDataManagerImpl
import com.soldavo.android.bean.v4.User
import com.soldavo.android.download.DownloadManagerImpl
import com.soldavo.android.download.DownloadsDataStore
import com.soldavo.android.feature.termsofuse.TermsOfUseRepository
import com.soldavo.android.launchdarkly.LaunchDarklyFeatureFlagService
import com.soldavo.android.network.NetworkManagerImpl
import com.soldavo.android.repository.LibraryBrandingRepository
import com.soldavo.android.sqlite.DownloadSQLiteHelper
import com.soldavo.android.sqlite.LocalPlaybackPositionTableHelper
import com.soldavo.android.sqlite.impl.AudiobookBookmarkSQLiteOpenHelper
import com.soldavo.android.sqlite.impl.PlayableContentSQLiteOpenHelper
import com.soldavo.android.ui.comic.ComicSQLiteOpenHelper
import com.soldavo.android.ui.ebook.ContextDelegateImpl
import com.soldavo.android.util.BaseImageLoader
import com.soldavo.android.util.ImageLoaderProvider
import com.soldavo.android.webservices.HttpClientFactory
import okhttp3.ConnectionPool
import org.jdom2.output.`Format$1`

/**
 * Field order matters: later initializers read earlier fields, and a field read before its own
 * initializer has run does not yet hold its value.
 */
class Framework() {

    /**
     * Built eagerly at construction from the current environment, the shared HTTP client factory
     * and the device id from App.instance.deviceConfiguration.
     */
    val webService: RememberEventDispatcher = RememberEventDispatcher(
        DeviceBuildInfo(App.instance.environment), HttpClientFactory.instance,
        App.instance.deviceConfiguration.deviceId
    )
    val userDataStore: DownloadSQLiteHelper = run {
        // Each helper is created once and shared through its static instance field.
        if (DownloadSQLiteHelper.`instance$5` == null) {
            DownloadSQLiteHelper.`instance$5` = DownloadSQLiteHelper(
                App.instance, "com.soldavo.android:hoopla-user", null, 3, 6
            )
        }
        DownloadSQLiteHelper.`instance$5`!!
    }
    val userPreferencesDataStore: DownloadSQLiteHelper = run {
        if (DownloadSQLiteHelper.`instance$4` == null) {
            DownloadSQLiteHelper.`instance$4` = DownloadSQLiteHelper(
                App.instance, "com.soldavo.UserPreferences", null, 8, 5
            )
        }
        DownloadSQLiteHelper.`instance$4`!!
    }
    val postPlayInfoTableHelper: DownloadSQLiteHelper = run {
        if (DownloadSQLiteHelper.`instance$3` == null) {
            DownloadSQLiteHelper.`instance$3` = DownloadSQLiteHelper(
                App.instance, "PostPlayInfo", null, 1, 4
            )
        }
        DownloadSQLiteHelper.`instance$3`!!
    }
    val offlinePlaybackTableHelper: DownloadSQLiteHelper = run {
        if (DownloadSQLiteHelper.`instance$2` == null) {
            DownloadSQLiteHelper.`instance$2` = DownloadSQLiteHelper(
                App.instance, "Offline", null, 7, 3
            )
        }
        DownloadSQLiteHelper.`instance$2`!!
    }
    val localPlaybackPositionTableHelper: LocalPlaybackPositionTableHelper = run {
        if (LocalPlaybackPositionTableHelper.instance == null) {
            LocalPlaybackPositionTableHelper.instance = LocalPlaybackPositionTableHelper(
                App.instance, "PlaybackPosition", null, 6
            )
        }
        LocalPlaybackPositionTableHelper.instance!!
    }
    /**
     * Not kept in a static field, so each Framework opens its own helper; lastPlayedAudioDataStore
     * and offlineLicenseDataStore are further helpers of this type built with other arguments.
     */
    val comicDataStore = ComicSQLiteOpenHelper(App.instance, 0)
    val audiobookBookmarkDataStore: AudiobookBookmarkSQLiteOpenHelper =
        AudiobookBookmarkSQLiteOpenHelper.INSTANCE
    val downloadSQLiteHelper: DownloadSQLiteHelper = run {
        if (DownloadSQLiteHelper.instance == null) {
            DownloadSQLiteHelper.instance = DownloadSQLiteHelper(
                App.instance, "com.soldavo.android.sqlite.DownloadSQLiteHelper", null, 3, 0
            )
        }
        DownloadSQLiteHelper.instance!!
    }
    val playableContentDataStore = PlayableContentSQLiteOpenHelper(App.instance)
    val ebookDataStore: DownloadSQLiteHelper = run {
        if (DownloadSQLiteHelper.`instance$6` == null) {
            DownloadSQLiteHelper.`instance$6` = DownloadSQLiteHelper(
                App.instance, "ebook.datastore", null, 1, 7
            )
        }
        DownloadSQLiteHelper.`instance$6`!!
    }
    /**
     * A DownloadSQLiteHelper in its own static field, used as the DownloadsDataStore;
     * downloadManager below is built from it, so this declaration must stay above that one.
     */
    val downloadsDataStore: DownloadsDataStore = run {
        if (DownloadSQLiteHelper.`instance$1` == null) {
            DownloadSQLiteHelper.`instance$1` = DownloadSQLiteHelper(
                App.instance, "DownloadDatabaseV2", null, 1, 2
            )
        }
        DownloadSQLiteHelper.`instance$1`!!
    }
    val lastPlayedAudioDataStore = ComicSQLiteOpenHelper(App.instance, 2)
    val downloadManager = DownloadManagerImpl(App.instance, downloadsDataStore)
    val networkManager = NetworkManagerImpl(App.instance)
    val appLinkProvider: Parameters.Builder = Parameters.Builder(26, false)
    /**
     * Each access reads the lazy libraryBrandingRepository and builds it the first time; the cast
     * throws ClassCastException if that value is not a LibraryBrandingRepository.
     */
    val brandingRepository: LibraryBrandingRepository
        get() = libraryBrandingRepository as LibraryBrandingRepository

    /**
     * Read once from userDataStore, which is declared above and so already set; getUser returns
     * this copy without re-reading the database.
     */
    private var user: User? = userDataStore.getUser()
    val audiobookDataManager = AudiobookDataManagerImpl()
    val businessAnalyticsService = BusinessAnalyticsServiceImpl()
    val marketingAnalyticsService = `Format$1`()
    val offlineLicenseDataStore = ComicSQLiteOpenHelper(App.instance, 1)

    /**
     * Kotlin's lazy runs its initializer on the first read only, under a lock by default, and
     * caches the result; the other lazy fields below work the same way.
     */
    private val deviceDataStore by lazy(`ImageLoader$Builder$$ExternalSyntheticLambda2`(20))

    val contextDelegate: ContextDelegateImpl = ContextDelegateImpl(applicationContext)

    private val businessAnalyticsDataStore by lazy(`ImageLoader$Builder$$ExternalSyntheticLambda2`(21))

    private val localLeanbackRendezvousTokenDataService by lazy(`ImageLoader$Builder$$ExternalSyntheticLambda2`(22))

    /**
     * The initializer's result is cast, so a value of another type fails with ClassCastException
     * on the first read.
     */
    val featureFlagService: LaunchDarklyFeatureFlagService by lazy {
        `ImageLoader$Builder$$ExternalSyntheticLambda2`(23).invoke() as LaunchDarklyFeatureFlagService
    }

    private val launchDarklyAnalytics by lazy(`ImageLoader$Builder$$ExternalSyntheticLambda2`(24))

    private val featureFlagServiceClientInstance by lazy(`ImageLoader$Builder$$ExternalSyntheticLambda2`(25))

    private val chatAssistantMessageRepository by lazy(`ImageLoader$Builder$$ExternalSyntheticLambda2`(26))

    private val libraryBrandingRepository by lazy(`ImageLoader$Builder$$ExternalSyntheticLambda2`(27))

    private val termsOfUseRepository by lazy(`ImageLoader$Builder$$ExternalSyntheticLambda2`(28))

    private val appEnvironment by lazy(`ImageLoader$Builder$$ExternalSyntheticLambda2`(29))

    /**
     * The first access builds termsOfUseRepository, and a value that is not a TermsOfUseRepository
     * fails the cast.
     */
    val termsRepository: TermsOfUseRepository
        get() = termsOfUseRepository as TermsOfUseRepository

    fun isConnectedToCellular(): Boolean {
        return networkManager.isConnectedToCellular()
    }

    suspend fun isNetworkAvailable(): Boolean = networkManager.isNetworkAvailable("")

    fun getUser(): User? {
        return user
    }

    /**
     * The field is set before the write, and any Throwable from opening the database or storing is
     * caught and dropped, so the stored user can differ from the in-memory one; a null user is
     * passed on to internalStoreUser as is.
     */
    fun setUser(user: User?) {
        this.user = user
        try {
            val writableDatabase: SQLiteDatabase = userDataStore.writableDatabase
            DownloadSQLiteHelper.internalStoreUser(writableDatabase, user)
        } catch (_: Throwable) {
        }
    }

    companion object {
        /**
         * Created when the companion is first loaded, which runs the whole constructor above; Java
         * callers read it as a static field.
         */
        @JvmField
        val instance: Framework = Framework()

        val applicationContext: App
            get() = App.instance

        val deviceConfiguration: CancellationSignal
            get() = App.instance.deviceConfiguration

        /**
         * Each read creates a new loader from ImageLoaderProvider.GLIDE and a new ConnectionPool
         * around it; nothing is cached.
         */
        val imageLoader: ConnectionPool
            get() {
                val loader: BaseImageLoader = ImageLoaderProvider.GLIDE.createImageLoader()
                return ConnectionPool(8, loader)
            }

        fun getString(resourceId: Int): String {
            return App.instance.getString(resourceId)
        }

        fun getString(resourceId: Int, vararg formatArgs: Any?): String {
            return App.instance.getString(resourceId, *formatArgs)
        }
    }
}
