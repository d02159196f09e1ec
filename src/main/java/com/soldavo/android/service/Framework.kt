/*
 * Assembles the app's shared services, database helpers and repositories into one Framework
 * object, reached through the companion's instance field. Construction runs the field initializers
 * top to bottom, so each field sits below what it uses: the LaunchDarkly client needs
 * appEnvironment and userPreferencesDataStore, and featureFlagService and launchDarklyAnalytics
 * share that client. Database helpers are reused through static instance fields on their classes,
 * while repositories, the audiobook manager and some stores live in Lazy fields and are built on
 * first read through typed getters. The current user is read from userDataStore at construction
 * and replaced through setUser, which also writes it back.
 */
package com.soldavo.android.service

import android.database.sqlite.SQLiteDatabase
import com.soldavo.android.app.App
import com.soldavo.android.audio.AudiobookDataManagerImpl
import com.soldavo.android.bean.Environment
import com.soldavo.android.download.DownloadManagerImpl
import com.soldavo.android.download.DownloadSqlOpenHelper
import com.soldavo.android.download.DownloadsDataStore
import com.soldavo.android.network.NetworkManagerImpl
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.util.BaseImageLoader
import com.soldavo.android.util.ImageLoaderProvider
import com.soldavo.android.links.AppLinkProvider
import com.soldavo.android.sqlite.LeanbackRendezvousTokenTableHelper
import com.soldavo.android.sqlite.impl.DeviceSQLiteOpenHelper
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsSQLiteOpenHelper
import com.soldavo.android.bean.v4.User
import com.soldavo.android.feature.termsofuse.TermsOfUseRepository
import com.soldavo.android.repository.LibraryBrandingRepository
import com.soldavo.android.launchdarkly.LaunchDarklyAnalytics
import com.soldavo.android.launchdarkly.LaunchDarklyClient
import com.soldavo.android.launchdarkly.LaunchDarklyFeatureFlagService
import com.soldavo.android.sqlite.DownloadSQLiteHelper
import com.soldavo.android.sqlite.LocalPlaybackPositionTableHelper
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.sqlite.impl.AudiobookBookmarkSQLiteOpenHelper
import com.soldavo.android.sqlite.impl.PlayableContentSQLiteOpenHelper
import com.soldavo.android.ui.comic.ComicSQLiteOpenHelper
import com.soldavo.android.webservices.HttpClientFactory
import com.soldavo.android.webservices.manager.WebServiceImpl
import com.soldavo.android.webservices.manager.WebServiceUrlProviderImpl
import com.soldavo.android.util.getDeviceId
import kotlinx.coroutines.Dispatchers
import com.soldavo.android.service.branchio.BranchIOService
import com.soldavo.android.repository.ChatAssistantMessageRepository
import com.soldavo.android.sqlite.LeanbackRendezvousTokenDataService
import com.soldavo.android.ui.ebook.ContextDelegateImpl
import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.bean.ErrorReport
import com.soldavo.android.crashreporting.CrashReportingServiceFactory
import com.soldavo.android.hls.PlaybackPositionDataService

class Framework {

    /**
     * Kotlin initializes the companion when Framework is first used, and instance runs the full
     * constructor at that point, so App.getInstance() must already return the app.
     */
    companion object {
        @JvmField
        val instance = Framework()

        @JvmStatic
        val deviceConfiguration: DeviceConfiguration get() = App.getInstance().deviceConfiguration

        @JvmStatic
        val applicationContext: App get() = App.getInstance()

        /**
         * Each read builds a new loader; nothing is cached here.
         */
        @JvmStatic
        val imageLoader: BaseImageLoader get() = ImageLoaderProvider.GLIDE.createImageLoader()

        @JvmStatic
        fun getString(id: Int): String = App.getInstance().getString(id)

        @JvmStatic
        fun getString(
            id: Int,
            vararg formatArgs: Any?
        ): String = App.getInstance().getString(id, *formatArgs)
    }

    /**
     * Created first because later fields take it: the audiobook manager, the business analytics
     * provider and the chat repository, as well as reportError.
     */
    @JvmField
    val webService: WebServiceImpl = run {
        val environment: Environment = App.getInstance().environment
        WebServiceImpl(
            WebServiceUrlProviderImpl(environment),
            HttpClientFactory.instance,
            getDeviceId()
        )
    }

    /**
     * Reuses PostPlayInfoTableHelper.userInstance when it is already set, otherwise creates and
     * stores it; the helper fields below follow the same check-then-store pattern, each with its
     * own static field.
     */
    @JvmField
    val userDataStore: PostPlayInfoTableHelper = run {
        val context = App.getInstance()
        if (PostPlayInfoTableHelper.userInstance == null) {
            PostPlayInfoTableHelper.userInstance = PostPlayInfoTableHelper(
                context,
                "com.soldavo.android:hoopla-user",
                null,
                3,
                5
            )
        }
        PostPlayInfoTableHelper.userInstance!!
    }

    @JvmField
    val userPreferencesDataStore: PostPlayInfoTableHelper = run {
        val context = App.getInstance()
        if (PostPlayInfoTableHelper.userPreferencesInstance == null) {
            PostPlayInfoTableHelper.userPreferencesInstance = PostPlayInfoTableHelper(
                context,
                "com.soldavo.UserPreferences",
                null,
                8,
                4
            )
        }
        PostPlayInfoTableHelper.userPreferencesInstance!!
    }

    @JvmField
    val postPlayInfoTableHelper: PostPlayInfoTableHelper = run {
        val context = App.getInstance()
        if (PostPlayInfoTableHelper.instance == null) {
            PostPlayInfoTableHelper.instance = PostPlayInfoTableHelper(context, "PostPlayInfo", null, 1, 0)
        }
        PostPlayInfoTableHelper.instance!!
    }

    @JvmField
    val offlinePlaybackTableHelper: PostPlayInfoTableHelper = run {
        val context = App.getInstance()
        if (PostPlayInfoTableHelper.offlineInstance == null) {
            PostPlayInfoTableHelper.offlineInstance = PostPlayInfoTableHelper(context, "Offline", null, 7, 3)
        }
        PostPlayInfoTableHelper.offlineInstance!!
    }

    @JvmField
    val localPlaybackPositionTableHelper: LocalPlaybackPositionTableHelper = run {
        val context = App.getInstance()
        if (LocalPlaybackPositionTableHelper.instance == null) {
            LocalPlaybackPositionTableHelper.instance =
                LocalPlaybackPositionTableHelper(context, "PlaybackPosition", null, 6)
        }
        LocalPlaybackPositionTableHelper.instance!!
    }

    /**
     * Not kept in a static field, so each Framework holds its own helper; lastPlayedAudioDataStore
     * and offlineLicenseDataStore are separate helpers of the same type.
     */
    @JvmField
    val comicDataStore: ComicSQLiteOpenHelper = ComicSQLiteOpenHelper(App.getInstance(), 0)

    @JvmField
    val audiobookBookmarkDataStore: AudiobookBookmarkSQLiteOpenHelper = AudiobookBookmarkSQLiteOpenHelper.INSTANCE

    @JvmField
    val downloadSQLiteHelper: DownloadSQLiteHelper = run {
        val context = App.getInstance()
        if (DownloadSQLiteHelper.instance == null) {
            DownloadSQLiteHelper.instance = DownloadSQLiteHelper(
                context,
                "com.soldavo.android.sqlite.DownloadSQLiteHelper",
                null,
                3
            )
        }
        DownloadSQLiteHelper.instance!!
    }

    @JvmField
    val playableContentDataStore: PlayableContentSQLiteOpenHelper =
        PlayableContentSQLiteOpenHelper(App.getInstance())

    @JvmField
    val ebookDataStore: PostPlayInfoTableHelper = run {
        val context = App.getInstance()
        if (PostPlayInfoTableHelper.ebookInstance == null) {
            PostPlayInfoTableHelper.ebookInstance = PostPlayInfoTableHelper(context, "ebook.datastore", null, 1, 2)
        }
        PostPlayInfoTableHelper.ebookInstance!!
    }

    /**
     * The static DownloadSqlOpenHelper serves as the DownloadsDataStore; downloadManager further
     * down is built from it, and getDownloadsDataStore returns it.
     */
    @JvmField
    val downloadsDataStore: DownloadsDataStore = run {
        val context = App.getInstance()
        if (DownloadSqlOpenHelper.instance == null) {
            DownloadSqlOpenHelper.instance = DownloadSqlOpenHelper(context, "DownloadDatabaseV2", null, 1)
        }
        DownloadSqlOpenHelper.instance!!
    }

    @JvmField
    val lastPlayedAudioDataStore: ComicSQLiteOpenHelper = ComicSQLiteOpenHelper(App.getInstance(), 2)

    /**
     * Must stay above featureFlagServiceClientInstance, which reads it during construction; placed
     * below, the client would receive the field before it is set.
     */
    @JvmField
    val appEnvironment: Environment = App.getInstance().environment

    /**
     * The lambda reads the user field on each call, so it sees users set later through setUser;
     * user is assigned only further down, so a call made during this constructor would find it not
     * yet set.
     */
    @JvmField
    val featureFlagServiceClientInstance: LaunchDarklyClient =
        LaunchDarklyClient(App.getInstance(), appEnvironment, userPreferencesDataStore) { user }

    @JvmField
    val downloadManager: DownloadManagerImpl =
        DownloadManagerImpl(App.getInstance(), downloadsDataStore)

    @JvmField
    val networkManager: NetworkManagerImpl = NetworkManagerImpl(App.getInstance())

    @JvmField
    val appLinkProvider: AppLinkProvider = AppLinkProvider()

    /**
     * Read once from userDataStore; later changes come through setUser and are not re-read from
     * the database.
     */
    @JvmField
    var user: User = userDataStore.user

    /**
     * The typed getters further down call value, which builds the object on the first call and
     * returns the cached one afterwards.
     */
    @JvmField
    val `_audiobookDataManager$delegate`: Lazy<AudiobookDataManagerImpl> =
        lazy { AudiobookDataManagerImpl(webService) }

    /**
     * Returns BusinessAnalyticsSQLiteOpenHelper.instance when set, or else creates a helper and
     * stores it there, so every reader of that static field gets the same helper.
     */
    @JvmField
    val `businessAnalyticsDataStore$delegate`: Lazy<Any?> =
        lazy { BusinessAnalyticsSQLiteOpenHelper.instance ?: BusinessAnalyticsSQLiteOpenHelper(App.getInstance()).also { BusinessAnalyticsSQLiteOpenHelper.instance = it } }

    /**
     * The providers run once, while this Framework is being built, so they read its own fields.
     */
    @JvmField
    val businessAnalyticsService: BusinessAnalyticsServiceImpl =
        BusinessAnalyticsServiceImpl(
            Dispatchers.IO,
            { webService.businessAnalyticsWebService },
            { `businessAnalyticsDataStore$delegate`.value as BusinessAnalyticsSQLiteOpenHelper }
        )

    @JvmField
    val marketingAnalyticsService: BranchIOService = BranchIOService()

    @JvmField
    val offlineLicenseDataStore: ComicSQLiteOpenHelper = ComicSQLiteOpenHelper(App.getInstance(), 1)

    /**
     * Same reuse-or-create pattern, applied to DeviceSQLiteOpenHelper.instance.
     */
    @JvmField
    val `deviceDataStore$delegate`: Lazy<Any?> =
        lazy { DeviceSQLiteOpenHelper.instance ?: DeviceSQLiteOpenHelper(App.getInstance(), "com.soldavo.android:device", null, 1).also { DeviceSQLiteOpenHelper.instance = it } }

    /**
     * applicationContext resolves to the companion getter, which returns App.getInstance().
     */
    @JvmField
    val contextDelegate: ContextDelegateImpl = ContextDelegateImpl(applicationContext)

    @JvmField
    val `localLeanbackRendezvousTokenDataService$delegate`: Lazy<Any?> =
        lazy { LeanbackRendezvousTokenTableHelper.instance ?: LeanbackRendezvousTokenTableHelper(App.getInstance(), "LeanbackRendezvousToken", null, 1).also { LeanbackRendezvousTokenTableHelper.instance = it } }

    /**
     * Wraps the client that featureFlagServiceClientInstance exposes; launchDarklyAnalytics below
     * uses that same client.
     */
    @JvmField
    val featureFlagService: LaunchDarklyFeatureFlagService =
        LaunchDarklyFeatureFlagService(featureFlagServiceClientInstance.client)

    @JvmField
    val launchDarklyAnalytics: LaunchDarklyAnalytics = LaunchDarklyAnalytics(featureFlagServiceClientInstance.client)

    @JvmField
    val `chatAssistantMessageRepository$delegate`: Lazy<Any?> =
        lazy { ChatAssistantMessageRepository(Dispatchers.IO, webService) }

    @JvmField
    val `libraryBrandingRepository$delegate`: Lazy<Any?> =
        lazy { LibraryBrandingRepository() }

    /**
     * Typed as Lazy<TermsOfUseRepository>, so termsRepository needs no cast, unlike the getters
     * that read the Any? delegates.
     */
    @JvmField
    val `termsOfUseRepository$delegate`: Lazy<TermsOfUseRepository> = lazy { TermsOfUseRepository() }

    val termsRepository: TermsOfUseRepository
        get() = `termsOfUseRepository$delegate`.value

    /**
     * The cast throws ClassCastException if the lazy value is not a LibraryBrandingRepository;
     * libraryBrandingRepository below returns this same object.
     */
    val brandingRepository: LibraryBrandingRepository
        get() = `libraryBrandingRepository$delegate`.value as LibraryBrandingRepository

    val audiobookDataManager: AudiobookDataManagerImpl
        get() = `_audiobookDataManager$delegate`.value

    val chatAssistantMessageRepository: ChatAssistantMessageRepository
        get() = `chatAssistantMessageRepository$delegate`.value as ChatAssistantMessageRepository

    /**
     * The first access builds or reuses the LeanbackRendezvousTokenTableHelper; the cast requires
     * that helper to be a LeanbackRendezvousTokenDataService and throws otherwise.
     */
    val localLeanbackRendezvousTokenDataService: LeanbackRendezvousTokenDataService
        get() = `localLeanbackRendezvousTokenDataService$delegate`.value as LeanbackRendezvousTokenDataService

    @JvmField
    val developerAnalyticsService: DeveloperAnalyticsService =
        DeveloperAnalyticsService(CrashReportingServiceFactory.instance)

    /**
     * Read from DefaultFrameworkService on every access instead of being stored in this Framework.
     */
    val authenticationManager: AuthenticationManager
        get() = DefaultFrameworkService.authenticationManager

    val context: App
        get() = applicationContext

    val libraryBrandingRepository: LibraryBrandingRepository
        get() = brandingRepository

    /**
     * Returns the playback position table helper itself, typed as the data service it implements.
     */
    val playbackPositionDataService: PlaybackPositionDataService
        get() = localPlaybackPositionTableHelper

    /**
     * Hands the report straight to the shared web service; nothing is queued or kept here.
     */
    fun reportError(errorReport: ErrorReport) {
        webService.submitErrorReport(errorReport)
    }

    fun getDownloadsDataStore(): DownloadsDataStore = downloadsDataStore

    fun isConnectedToCellular(): Boolean {
        return networkManager.isConnectedToCellular()
    }

    suspend fun isNetworkAvailable(): Boolean = networkManager.isNetworkAvailable("")

    fun setUser(user: User) {
        this.user = user
        // Opening the writable database or storing the user can throw, and the exception reaches
        // the caller, which must handle it.
        try {
            val writableDatabase: SQLiteDatabase = userDataStore.writableDatabase
            PostPlayInfoTableHelper.internalStoreUser(writableDatabase, user)
        } catch (e: Throwable) {
            // Failing to persist the user leaves the in-memory value in place.
            throw e
        }
    }
}
