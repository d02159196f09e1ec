/*
 * Implements FrameworkService by handing out app-wide objects. Most getters forward to the App
 * instance or to Framework.instance. Stores that Framework does not hold are lazy singletons in
 * the companion object, created on first use. Web-service managers, the ebook and comic data
 * managers, platform services and device profiles are built anew on each call, so two calls never
 * return the same object. Managers for the older services combine a base URL from the lazily read
 * URL provider with the user rebuilt by legacyUser. Analytics hits are sent to the tracker when
 * the network is up and stored locally otherwise.
 */
package com.soldavo.android.service

import android.content.Context
import android.net.NetworkCapabilities
import com.google.analytics.tracking.android.EasyTracker
import com.soldavo.android.analytics.Analytics
import com.soldavo.android.analytics.GoogleAnalyticsHitBuilder
import com.soldavo.android.app.App
import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.auth.AuthenticationManagerImpl
import com.soldavo.android.bean.ApiPatron
import com.soldavo.android.bean.AvailabilityFilterInfo
import com.soldavo.android.bean.Environment
import com.soldavo.android.bean.NetworkState
import com.soldavo.android.bean.v4.User
import com.soldavo.android.crashreporting.CrashReportingService
import com.soldavo.android.crashreporting.CrashReportingServiceFactory
import com.soldavo.android.hls.BookmarkDataService
import com.soldavo.android.hls.ComicDataService
import com.soldavo.android.hls.EbookDataService
import com.soldavo.android.hls.GoogleAnalyticsDataService
import com.soldavo.android.hls.PlaybackPositionDataService
import com.soldavo.android.service.branchio.BranchIOService
import com.soldavo.android.service.comic.ComicDataManager
import com.soldavo.android.service.comic.ComicDataManagerImpl
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.service.platform.PlatformServicesImpl
import com.soldavo.android.sqlite.BorrowedTitlesDataStore
import com.soldavo.android.sqlite.DownloadSQLManager
import com.soldavo.android.sqlite.GoogleAnalyticsDataTableHelper
import com.soldavo.android.sqlite.LocalBookmarkTableHelper
import com.soldavo.android.sqlite.LocalComicReaderTableHelper
import com.soldavo.android.sqlite.LocalEbookReaderTableHelper
import com.soldavo.android.sqlite.OfflinePlaybackTableHelper
import com.soldavo.android.sqlite.PatronDataStore
import com.soldavo.android.sqlite.UserDataStore
import com.soldavo.android.sqlite.UserPreferencesDataStore
import com.soldavo.android.sqlite.impl.BorrowedTitlesSQLiteOpenHelper
import com.soldavo.android.sqlite.impl.PatronSQLiteOpenHelper
import com.soldavo.android.ui.ebook.presenter.reflowable.EbookDataManager
import com.soldavo.android.ui.ebook.presenter.reflowable.EbookDataManagerImpl
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.util.DeviceProfile
import com.soldavo.android.util.getDeviceId
import com.soldavo.android.webservices.HttpClientFactory
import com.soldavo.android.webservices.client.HttpClientService
import com.soldavo.android.webservices.client.okhttp.OkHttpClientFactory
import com.soldavo.android.webservices.manager.WebServiceUrlProviderImpl
import com.soldavo.android.webservices.manager.graphql.GraphQLWSManager
import com.soldavo.android.webservices.manager.graphql.GraphQLWSManagerImpl
import com.soldavo.android.webservices.manager.license.LicenseWSManager
import com.soldavo.android.webservices.manager.license.LicenseWSManagerImpl
import com.soldavo.android.webservices.manager.playback.PlaybackWSManager
import com.soldavo.android.webservices.manager.playback.PlaybackWSManagerImpl
import com.soldavo.android.webservices.manager.rest.RestWSManager
import com.soldavo.android.webservices.manager.rest.RestWSManagerImpl
import java.io.Serializable
import kotlinx.coroutines.runBlocking

class DefaultFrameworkService : FrameworkService, Serializable {

    /**
     * The only state kept per object. It is null until the setter is called, and passing null
     * clears it again.
     */
    private var availabilityFilterInfo: AvailabilityFilterInfo? = null

    override fun getAvailabilityFilterInfo(): AvailabilityFilterInfo? = availabilityFilterInfo

    override fun setAvailabilityFilterInfo(availabilityFilterInfo: AvailabilityFilterInfo?) {
        this.availabilityFilterInfo = availabilityFilterInfo
    }

    override fun getDASHUrl(): String = App.getInstance().getDASHUrl()

    override fun getWWWWS(): String = App.getInstance().getWWWWS()

    /**
     * The companion getter creates a new AuthenticationManagerImpl on every read, so each call
     * returns a fresh manager.
     */
    override fun getAuthenticationManager(): AuthenticationManager = Companion.authenticationManager

    override fun getUser(): User = Framework.instance.user

    /**
     * This getter and getCustomDeeplinkLookUpService return the same marketing analytics object as
     * getMarketingAnalyticsService, which therefore serves as both a BranchIOService and a
     * MarketingAnalyticsService.
     */
    override fun getDeepLinkingAnalyticsService(): BranchIOService = Framework.instance.marketingAnalyticsService

    override fun getCustomDeeplinkLookUpService(): BranchIOService = Framework.instance.marketingAnalyticsService

    override fun getMarketingAnalyticsService(): MarketingAnalyticsService = Framework.instance.marketingAnalyticsService

    override fun getCrashReportingService(): CrashReportingService = CrashReportingServiceFactory.instance

    override fun getString(resourceID: Int): String = Companion.getString(resourceID)

    override fun getString(resourceID: Int, vararg arguments: Any?): String = Companion.getString(resourceID, *arguments)

    override fun getDeviceConfiguration(): DeviceConfiguration = App.getInstance().deviceConfiguration

    override fun deleteHTTPCache() = Companion.deleteHTTPCache()

    /**
     * A new PlatformServicesImpl is created on each call.
     */
    override fun getPlatformServices(): PlatformServices = PlatformServicesImpl()

    /**
     * Each call wraps Framework's current web service in a new EbookDataManagerImpl.
     */
    override fun getEbookDataManager(): EbookDataManager = EbookDataManagerImpl(Framework.instance.webService)

    override fun getContext(): Context = App.getInstance()

    override fun getEnvironment(): Environment = App.getInstance().environment

    /**
     * Each call builds a new HTTP client for the REST base URL. It also passes a user object built
     * from the Framework user as it is at the moment of the call.
     */
    override fun getRestWsManager(): RestWSManager =
        RestWSManagerImpl(legacyUser(), HttpClientService.newHttpClient(urls.restBaseUrl))

    /**
     * The device id is read at call time together with the current user.
     */
    override fun getPlaybackWSManager(): PlaybackWSManager =
        PlaybackWSManagerImpl(HttpClientService.newHttpClient(urls.playbackBaseUrl), legacyUser(), getDeviceId())

    override fun getGraphQlWsManager(): GraphQLWSManager =
        GraphQLWSManagerImpl(HttpClientService.newHttpClient(urls.graphQLBaseUrl), legacyUser())

    override fun getLicenseWsManager(): LicenseWSManager =
        LicenseWSManagerImpl(HttpClientService.newHttpClient(urls.licenseBaseUrl), legacyUser())

    /**
     * Returns a template, not a ready URL: the "{search}" placeholder is left for the caller to
     * fill. For example, a REST base "B" gives "B/search/suggestions/series?q={search}". The title
     * and artist variants below differ only in the path segment.
     */
    override fun getSeriesSuggestionWS(): String = urls.restBaseUrl + "/search/suggestions/series?q={search}"

    override fun getTitleSuggestionWS(): String = urls.restBaseUrl + "/search/suggestions/titles?q={search}"

    override fun getArtistSuggestionWS(): String = urls.restBaseUrl + "/search/suggestions/artists?q={search}"

    override fun getUserDataStore(): UserDataStore = Framework.instance.userDataStore

    override fun getUserPreferencesDataStore(): UserPreferencesDataStore = Framework.instance.userPreferencesDataStore

    override fun getDownloadSqlManager(): DownloadSQLManager = Framework.instance.downloadSQLiteHelper

    override fun getBorrowedTitlesDataStore(): BorrowedTitlesDataStore = Companion.borrowedTitlesDataStore

    override fun getPatronDataStore(): PatronDataStore = Companion.patronDataStore

    override fun getEbookDataService(): EbookDataService = Companion.ebookDataService

    override fun getBookmarkDataService(): BookmarkDataService = Companion.bookmarkDataService

    override fun getComicDataService(): ComicDataService = Companion.comicDataService

    /**
     * The manager receives this service itself, so it reaches its stores through these same
     * getters.
     */
    override fun getComicDataManager(): ComicDataManager = ComicDataManagerImpl(this)

    override fun getGoogleAnalyticsDataService(): GoogleAnalyticsDataService = Companion.googleAnalyticsDataService

    override fun getPlaybackPositionDataService(): PlaybackPositionDataService =
        Framework.instance.localPlaybackPositionTableHelper

    override fun getOfflinePlaybackTableHelper(): OfflinePlaybackTableHelper = Companion.offlinePlaybackTableHelper

    /**
     * runBlocking holds the calling thread until Framework's suspending check returns.
     * getNetworkState and logEvent both go through this blocking call.
     */
    override fun isNetworkAvailable(): Boolean = runBlocking { Framework.instance.isNetworkAvailable() }

    /**
     * Wi-Fi is told from other connections by the transport of the active network.
     */
    override fun getNetworkState(): NetworkState {
        val networkManager = Framework.instance.networkManager
        val connectivityManager = networkManager.connectivityManager
        return when {
            // The order of the branches decides the result. Offline is tested first, then
            // cellular, so a device that reports cellular is classed as mobile even if Wi-Fi is
            // also present.
            !isNetworkAvailable() -> NetworkState.OFFLINE
            networkManager.isConnectedToCellular() -> NetworkState.ONLINE_MOBILE
            // The safe call combined with "== true" makes null capabilities, such as when there is
            // no active network, count as not Wi-Fi, so they fall through to ONLINE_OTHER.
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                ?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> NetworkState.ONLINE_WIFI
            else -> NetworkState.ONLINE_OTHER
        }
    }

    /**
     * Read from the Framework user on each call, so a change of user shows up immediately. The
     * library id below works the same way.
     */
    override fun getActivePatronId(): Long = Framework.instance.user.patronId

    override fun getActiveLibraryId(): Long = Framework.instance.user.libraryId

    /**
     * Resolves to the companion's lazy store, so the first call opens that SQLite helper.
     */
    override fun getActivePatron(): ApiPatron? = patronDataStore.getActivePatron()

    override fun getDeviceProfile(): DeviceProfile = DeviceProfile(App.getInstance())

    /**
     * The cached OkHttp client carries its disk cache from when the factory is built; this builds
     * it where it is not yet.
     */
    override fun installHTTPCache() {
        // Called only for its side effect; the returned factory is discarded.
        OkHttpClientFactory.getInstance()
    }

    override fun logEvent(hit: Map<String, String>) {
        // When the network check fails, the hit is written to the local analytics table instead of
        // being dropped.
        if (isNetworkAvailable()) {
            EasyTracker.getInstance(App.getInstance()).send(hit)
        } else {
            Companion.googleAnalyticsDataService.storeEvent(hit)
        }
    }

    /**
     * Any of the three fields may be null. The built event goes through logEvent(Map), so it
     * follows the same online/offline routing.
     */
    override fun logEvent(category: String?, action: String?, label: String?) =
        logEvent(GoogleAnalyticsHitBuilder().withCategory(category).withAction(action).withLabel(label).buildEvent())

    override fun trackShowView(screenName: String?) =
        logEvent(GoogleAnalyticsHitBuilder().withScreenName(screenName).buildAppView())

    /**
     * Only the screen name of the Analytics object is used.
     */
    override fun trackShowScreen(analytics: Analytics) = trackShowView(analytics.screenName)

    /**
     * The older web-service managers take the user in its first form: id, email and token.
     */
    private fun legacyUser(): com.soldavo.android.bean.User =
        Framework.instance.user.let { com.soldavo.android.bean.User(it.userId, it.email, it.authToken) }

    /**
     * Holds the state shared by every DefaultFrameworkService in the process.
     */
    companion object {
        /**
         * Base URLs of the older web-service managers, read once from the App's environment.
         */
        private val urls by lazy { WebServiceUrlProviderImpl(App.getInstance().environment) }

        /**
         * The stores that Framework does not hold, one per process.
         */
        private val borrowedTitlesDataStore by lazy { BorrowedTitlesSQLiteOpenHelper(App.getInstance()) }
        private val patronDataStore by lazy { PatronSQLiteOpenHelper(App.getInstance()) }
        private val ebookDataService by lazy { LocalEbookReaderTableHelper(App.getInstance()) }
        private val bookmarkDataService by lazy { LocalBookmarkTableHelper(App.getInstance()) }
        private val comicDataService by lazy { LocalComicReaderTableHelper(App.getInstance()) }
        private val googleAnalyticsDataService by lazy { GoogleAnalyticsDataTableHelper(App.getInstance()) }
        private val offlinePlaybackTableHelper by lazy {
            // Reuses a helper already stored in OfflinePlaybackTableHelper.instance; otherwise it
            // creates one and stores it there. This way, this service and other users of that
            // static field share a single helper.
            OfflinePlaybackTableHelper.instance ?: OfflinePlaybackTableHelper(App.getInstance()).also { OfflinePlaybackTableHelper.instance = it }
        }

        /**
         * Every Throwable thrown while clearing is swallowed, so a failed cache deletion never
         * reaches the caller.
         */
        fun deleteHTTPCache() {
            val httpClient = HttpClientFactory.instance

            try {
                httpClient.clearCache()
            } catch (e: Throwable) {
                // ignore
            }
        }

        fun getString(resId: Int): String {
            return App.instance.getString(resId)
        }

        /**
         * The arguments are passed through to Context.getString, which formats them with
         * String.format rules. For example, a "%1$d items" resource with 3 gives "3 items".
         */
        fun getString(resId: Int, vararg formatArgs: Any?): String {
            return App.instance.getString(resId, *formatArgs)
        }

        /**
         * A custom getter with no backing field, so every read creates a new
         * AuthenticationManagerImpl.
         */
        val authenticationManager: AuthenticationManager
            get() = AuthenticationManagerImpl()

        /**
         * The shared service that the v4 factory hands out.
         */
        @JvmStatic
        val instance: DefaultFrameworkService
            get() = FrameworkServiceFactory.getInstance() as DefaultFrameworkService
    }
}
