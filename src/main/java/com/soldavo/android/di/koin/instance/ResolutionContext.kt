/*
 * Serves several unrelated jobs from one class: each constructor sets classId and puts one job's
 * collaborators into six untyped slots, and every method casts those slots back to what its job
 * stored. Id 3 pages favorite artists or series over GraphQL and hands them to a fragment. Id 4
 * handles bottom-navigation terms of use, 5 kids mode and settings, 6 and 7 pick list presenters,
 * and 9 is an ebook data source. The other ids only hold values. A method called on an instance
 * built for a different id fails its cast.
 */
package com.soldavo.android.di.koin.instance

import org.koin.java.KoinJavaComponent

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import com.soldavo.android.ui.leanback.graphics.BoundsRule
import com.soldavo.android.R
import com.soldavo.android.bean.CircRecord
import com.soldavo.android.bean.KidsModeHeader
import com.soldavo.android.bean.LoginHeader
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.controller.BrowseFavoriteItemsController
import com.soldavo.android.controller.GenericBottomNavigationController
import com.soldavo.android.controller.SettingsController
import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.bean.TermsOfUseActivationStatusResult
import com.soldavo.android.bean.WebContent
import com.soldavo.android.feature.termsofuse.TermsOfUseAction
import com.soldavo.android.feature.termsofuse.TermsOfUseRepository
import com.soldavo.android.playback.PlaybackManager
import com.soldavo.android.service.DefaultFrameworkService
import kotlinx.coroutines.withContext
import com.soldavo.android.ui.appwidget.AudiobookPlayerAppWidgetProvider
import com.soldavo.android.ui.appwidget.MusicPlayerAppWidgetProvider
import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.ui.ebook.presenter.reflowable.EBook
import com.soldavo.android.ui.ebook.presenter.reflowable.EPUBParser
import com.soldavo.android.ui.ebook.presenter.reflowable.EbookDataManagerImpl
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight
import com.soldavo.android.ui.ebook.presenter.reflowable.LastLocation
import com.soldavo.android.ui.ebook.presenter.reflowable.PaginationInfo
import com.soldavo.android.ui.fragment.BrowseFavoriteItemsFragment
import com.soldavo.android.ui.fragment.CuratedSearchFragment
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.HomeFragment
import com.soldavo.android.util.PlaybackErrorUtil
import com.soldavo.android.util.launchSuspendOnDispatcher
import com.soldavo.android.ui.recyclerview.v2.presenter.LoginHeaderPresenter
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import kotlin.jvm.internal.ClassReference
import androidx.core.content.res.ResourcesCompat
import com.soldavo.android.ui.recyclerview.v2.presenter.DynamicGenreCarouselPresenter
import com.soldavo.android.ui.recyclerview.v2.presenter.StaticPromoPresenter
import com.soldavo.android.util.downloadLicenseKeyForBook
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsServiceImplOnFavoriteArtistsGridViewLoaded
import com.soldavo.android.analytics.BusinessAnalyticsServiceImplOnFavoriteSeriesGridViewLoaded
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.FavoriteItemType
import com.soldavo.android.bean.graphql.FavoritesSort
import com.soldavo.android.bean.v4.CuratedSearch
import com.soldavo.android.ebook.EbookDataSource
import com.soldavo.android.ui.ebook.presenter.reflowable.EpubTextSearcher
import com.soldavo.android.feature.termsofuse.ReviewTermsForPlaybackUseCase
import com.soldavo.android.repository.LibraryBrandingRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.sqlite.impl.PlayableContentSQLiteOpenHelper
import com.soldavo.android.suggestion.PostPlayInfoHandler
import com.soldavo.android.task.v2.ServerResponse
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.KidsModeHeaderPresenter
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.GraphQLResponseMapper
import com.soldavo.android.webservices.manager.QueryBuilder
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import com.soldavo.android.ui.uiutils.UuidKt
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.http2.Http2Connection
import com.soldavo.android.di.koin.Koin
import com.soldavo.android.di.koin.logger.Logger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import org.koin.ext.getFullName
import kotlinx.coroutines.CoroutineScope
import org.apache.commons.io.IOUtils

/**
 * Which interface methods work depends on classId: favorites browsing needs 3, bottom navigation
 * 4, settings and the kids mode pin methods 5, and the ebook data source 9. Presenter selection
 * uses the curated search mapping for 6 and the home mapping for any other id.
 */
class ResolutionContext : BrowseFavoriteItemsController, GenericBottomNavigationController,
    SettingsController, ObjectAdapter.PresenterSelector, EbookDataSource {

    // Selects the role of this instance; each constructor fills the six slots below for one role.
    @JvmField
    val classId: Int

    /**
     * Id 0: the Koin logger; 1: a bold typeface; 3: the web service; 4 and 5: the coroutine
     * dispatcher that background work is launched on; 6: a FragmentFactory; 7: the login header
     * presenter; 9: the PlayableContent being read, replaced by a refreshed copy in
     * isEbookLicenseStillValid; 11: the TaskRunner.
     */
    @JvmField
    var logger: Any? = null

    /**
     * Id 3: the analytics service; 4: user preferences; 5: the web service used for the forgot-pin
     * email; 6: the marquee presenter; 7: a FragmentFactory; 9: the ebook data manager that stores
     * bookmarks, highlights, locations and pagination per content id.
     */
    @JvmField
    var scope: Any? = null

    /**
     * Id 3: user preferences, read for kids mode; 4: the analytics service; 5: the library
     * branding repository; 6: the static promo presenter; 7: the marquee presenter; 9: the SQLite
     * helper that persists updated PlayableContent.
     */
    @JvmField
    var clazz: Any? = null

    /**
     * Id 3: the FavoriteItemType that selects the query, which no constructor sets; 4: the terms
     * repository; 5: the analytics service; 6: the genre presenter; 7: the static promo presenter;
     * 9: the BoundsRule used to decrypt book files, rebuilt after a license refresh.
     */
    @JvmField
    var qualifier: Any? = null

    /**
     * Id 3: the fragment stored by onActive; 4: the review use case; 5: user preferences holding
     * kids mode and its pin; 6 and 7: a KidsModeHeaderPresenter; 9: the web service for
     * circulation lookups; 11: the HTTP/2 listener.
     */
    @JvmField
    var parameters: Any? = null

    /**
     * Id 0: a text label of the resolved type and qualifier; 3: the running fetch Job, cancelled
     * by the next fetchItems; 4 and 5: the callback from onActive; 6 and 7: a second
     * KidsModeHeaderPresenter; 9: the download location path.
     */
    @JvmField
    var debugTag: Any? = null

    companion object {
        /**
         * Holds the font-holding instance built by getInstance; nothing else in this class assigns
         * it.
         */
        @JvmField
        var instance: ResolutionContext? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): ResolutionContext {
            // Only the first call's context is used; later calls get the cached instance whatever
            // context they pass. @Synchronized makes concurrent first calls build just one
            // instance.
            return instance ?: ResolutionContext(context).also { instance = it }
        }
    }

    // Loads one page of favorite artists or series for the current audience.
    fun fetch(query: String, sort: FavoritesSort, offset: Int): ServerResponse? {
        // The response comes back synchronously, so fetchItems calls this from a Dispatchers.IO
        // job. If reading kids mode or casting the item type throws, the method returns null
        // before any request is made.
        val audience: Audience
        val itemType: FavoriteItemType?
        try {
            // The kids_mode column chooses the audience sent in the query: true gives CHILDREN,
            // false gives ALL.
            audience = if ((clazz as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("kids_mode")) {
                Audience.CHILDREN
            } else {
                Audience.ALL
            }
            // A null item type falls to the else branch below and returns null without a request.
            itemType = qualifier as FavoriteItemType?
        } catch (e: Throwable) {
            return null
        }
        val webService = logger as WebService?
        val analytics = scope as BusinessAnalyticsServiceImpl?
        return when (itemType) {
            // The ARTIST and SERIES branches differ only in the item type, the parser argument and
            // the analytics event they report.
            FavoriteItemType.ARTIST -> try {
                val graphQLWebService = (webService as WebServiceImpl).graphQLWebService
                // Exceptions from building or executing the request become an ErrorResponse here
                // instead of escaping.
                val response: Response = try {
                    val requestExecutor = graphQLWebService.httpClient
                    val method = Method.POST
                    val endpoint = graphQLWebService.url
                    val body = Koin.wrapQuery(
                        QueryBuilder.queryForFavoriteItem(
                            type = FavoriteItemType.ARTIST, page = offset, query = query, audience = audience, sort = sort
                        )
                    )
                    val headers = graphQLWebService.defaultHeaders
                    requestExecutor.execute(
                        Request(
                            method = method, url = endpoint, headers = headers, jsonBody = body, useAuthToken = true,
                            responseParser = GraphQLResponseMapper(graphQLWebService, 4)
                        )
                    )
                } catch (e: Throwable) {
                    ErrorResponse()
                }
                // Any exception from here on, including this cast or a null analytics service, is
                // caught by the outer catch, and the method returns null.
                val items = (response as OkWithDataResponse<*>).data as List<Any>
                if (items.isNotEmpty()) {
                    if (items.isNotEmpty()) {
                        // Analytics are reported only for non-empty pages, in a separate coroutine
                        // on the analytics service's dispatcher. The page is returned without
                        // waiting for that report.
                        CoroutineScope(analytics!!.dispatcher).launch {
                            BusinessAnalyticsServiceImplOnFavoriteArtistsGridViewLoaded(
                                query, offset, audience, sort, analytics, items
                            ).invoke()
                        }
                    }
                }
                // The page is wrapped as a 200 ServerResponse; fetchItems reads only its data.
                val serverResponse = ServerResponse(200)
                serverResponse.data = items
                serverResponse
            } catch (e: Throwable) {
                null
            }
            FavoriteItemType.SERIES -> try {
                val graphQLWebService = (webService as WebServiceImpl).graphQLWebService
                val response: Response = try {
                    val requestExecutor = graphQLWebService.httpClient
                    val method = Method.POST
                    val endpoint = graphQLWebService.url
                    val body = Koin.wrapQuery(
                        QueryBuilder.queryForFavoriteItem(
                            type = FavoriteItemType.SERIES, page = offset, query = query, audience = audience, sort = sort
                        )
                    )
                    val headers = graphQLWebService.defaultHeaders
                    requestExecutor.execute(
                        Request(
                            method = method, url = endpoint, headers = headers, jsonBody = body, useAuthToken = true,
                            responseParser = GraphQLResponseMapper(graphQLWebService, 29)
                        )
                    )
                } catch (e: Throwable) {
                    ErrorResponse()
                }
                // Same handling as the artist branch: a failed cast or launch ends in the outer
                // catch and returns null.
                val items = (response as OkWithDataResponse<*>).data as List<Any>
                if (items.isNotEmpty()) {
                    if (items.isNotEmpty()) {
                        CoroutineScope(analytics!!.dispatcher).launch {
                            BusinessAnalyticsServiceImplOnFavoriteSeriesGridViewLoaded(
                                query, offset, audience, sort, analytics, items
                            ).invoke()
                        }
                    }
                }
                val serverResponse = ServerResponse(200)
                serverResponse.data = items
                serverResponse
            } catch (e: Throwable) {
                null
            }
            else -> null
        }
    }

    /**
     * The ebook data source methods, used with id 9, forward to the data manager keyed by the
     * contentId of the PlayableContent in logger.
     */
    override suspend fun addBookmark(bookmark: Bookmark) = run {
        val contentId = (logger as PlayableContent).contentId
        (scope as EbookDataManagerImpl).addBookmark(contentId, bookmark)
    }

    override suspend fun addHighlight(highlight: Highlight) = run {
        val contentId = (logger as PlayableContent).contentId
        (scope as EbookDataManagerImpl).addHighlight(contentId, highlight)
    }

    /**
     * Both statements pass null where clauses, so they touch rows of every book, not only the
     * current one. All pagination rows are deleted, and every last location has its portrait and
     * landscape page in chapter reset to -1. Each step has its own catch, so the reset still runs
     * if the delete fails.
     */
    override fun clearPaginationInfo() {
        val dataStore = (scope as EbookDataManagerImpl).dataStore
        try {
            dataStore.writableDatabase.delete("TABLE_PAGINATION", null, null)
        } catch (e: Throwable) {
        }
        try {
            val values = ContentValues()
            values.put("COLUMN_PAGE_IN_CHAPTER_PORTRAIT", -1)
            values.put("COLUMN_PAGE_IN_CHAPTER_LANDSCAPE", -1)
            dataStore.writableDatabase.update("TABLE_LAST_LOCATIONS", values, null, null)
        } catch (e: Throwable) {
        }
    }

    /**
     * Id 5. The pin is compared ignoring case. On a match, kids mode is turned off and the stored
     * pin is cleared, so isKidsModePinSet then reports false. onKidsModeToggled then clears the
     * HTTP cache and notifies the widgets. A wrong pin changes nothing.
     */
    override fun disableKidsModeWithPin(pin: String): SettingsController.KidsModeOutcome {
        val userPreferences = parameters as PostPlayInfoTableHelper
        val outcome: SettingsController.KidsModeOutcome
        if (pin.equals(userPreferences.kidsModePin, ignoreCase = true)) {
            userPreferences.internalSetBooleanValueForColumn("kids_mode", false)
            userPreferences.kidsModePin = ""
            onKidsModeToggled()
            outcome = SettingsController.KidsModeOutcome.SUCCESS
        } else {
            outcome = SettingsController.KidsModeOutcome.ERROR_INVALID_PIN
        }
        return outcome
    }

    /**
     * Called from the fetchItems job; the page is handed to the fragment on Dispatchers.Main.
     */
    fun doCallbackOnMainDispatcher(offset: Int, items: List<*>?) {
        val scheduler = Dispatchers.Default
        CoroutineScope(Dispatchers.Main).launch {
            // Results go to the fragment under the item type current when this runs; no type
            // reports an error.
            val fragment = parameters as BrowseFavoriteItemsFragment?
            when (qualifier as FavoriteItemType?) {
                // items is cast to a non-null List, so a null list would throw inside this
                // coroutine; fetchItems always passes a list.
                FavoriteItemType.ARTIST -> fragment?.onArtistItemsFetched(items as List<Any>, offset)
                FavoriteItemType.SERIES -> fragment?.onSeriesItemsFetched(items as List<Any>, offset)
                else -> fragment?.onError()
            }
        }
    }

    /**
     * Id 5. The pin is stored as given; isValidPin is the separate check for four digits.
     */
    override fun enableKidsModeWithPin(pin: String) {
        val userPreferences = parameters as PostPlayInfoTableHelper
        userPreferences.internalSetBooleanValueForColumn("kids_mode", true)
        userPreferences.kidsModePin = pin
        onKidsModeToggled()
    }

    /**
     * Id 3. Each call cancels the previous job kept in debugTag, so a newer call suppresses
     * results of older calls still pending.
     */
    fun fetchItems(query: String, sort: FavoritesSort, offset: Int, refresh: Boolean) {
        try {
            val runningJob = debugTag as Job?
            runningJob?.cancel(null)
            // For example, fetchItems for "ab", then 500 ms later for "abc": the first job is
            // cancelled during its delay and never sends a request, and "abc" is fetched 1500 ms
            // after the second call.
            debugTag = CoroutineScope(Dispatchers.IO).launch {
                // Only non-refresh requests wait, so rapid query edits send one request.
                if (!refresh) delay(1500)
                // fetch is not a suspend function, so cancelling the job during the request does
                // not stop it; the isActive check below is what drops its result. A null
                // ServerResponse becomes an empty list, so a failed request reaches the fragment
                // as an empty page rather than onError.
                val items = fetch(query, sort, offset)?.data as List<*>? ?: emptyList<Any?>()
                if (isActive) doCallbackOnMainDispatcher(offset, items)
            }
        } catch (e: Throwable) {
            // Reached only if cancelling or launching throws; the fragment still gets an empty
            // page for this offset.
            doCallbackOnMainDispatcher(offset, emptyList<Any?>())
        }
    }

    override suspend fun getBookmarks() = run {
        val contentId = (logger as PlayableContent).contentId
        (scope as EbookDataManagerImpl).getBookmarks(contentId)
    }

    /**
     * Id 9. Reads the whole file into memory and decrypts it with the BoundsRule in qualifier. A
     * missing file, a null decryptor or a decrypt failure returns a zero-length array instead of
     * throwing. The stream is closed quietly on both paths, and closeQuietly accepts the null
     * stream left when opening fails.
     */
    override fun getDecryptedFile(filename: String): ByteArray {
        var decrypted = ByteArray(0)
        var stream: FileInputStream? = null
        try {
            stream = FileInputStream(File(filename))
            val decryptor = qualifier as BoundsRule
            val bytes = IOUtils.toByteArray(stream)
            decrypted = decryptor.decrypt(bytes)
        } catch (e: Throwable) {
            try {
                IOUtils.closeQuietly(stream)
                return decrypted
            } catch (closeError: Throwable) {
                return decrypted
            }
        }
        try {
            IOUtils.closeQuietly(stream)
        } catch (e: Throwable) {
        }
        return decrypted
    }

    /**
     * The path passed as debugTag to the id 9 constructor.
     */
    override fun getDownloadLocation(): String = debugTag as String

    /**
     * Parsing happens only on the first open. A book already in the data store is returned
     * directly; otherwise the EPUB at the download location is parsed with the decryptor and saved
     * under the contentId. A null parse result or any exception returns null, including when
     * saving fails after a successful parse.
     */
    override fun getEbook(): EBook? {
        val dataStore = (scope as EbookDataManagerImpl).dataStore
        var book: EBook? = null
        try {
            var storedBook: EBook? = dataStore.retrieveEbook((logger as PlayableContent).contentId)
            if (storedBook == null) {
                storedBook = EPUBParser(qualifier as BoundsRule)
                    .parse(
                        EPUBParser.EpubInfo(
                            debugTag as String, (logger as PlayableContent).fixedLayout,
                            (logger as PlayableContent).readAlong
                        )
                    )
                if (storedBook == null) {
                    return book
                }
                dataStore.createOrUpdateEbook((logger as PlayableContent).contentId, storedBook)
            }
            book = storedBook
        } catch (e: Throwable) {
        }
        return book
    }

    override fun getEbookTitle() = (logger as PlayableContent).title

    override fun getEbookContentId() = (logger as PlayableContent).contentId

    override suspend fun getHighlights() = run {
        val contentId = (logger as PlayableContent).contentId
        (scope as EbookDataManagerImpl).getHighlights(contentId)
    }

    override suspend fun getLastLocation() = run {
        val contentId = (logger as PlayableContent).contentId
        (scope as EbookDataManagerImpl).getLastLocation(contentId)
    }

    override fun getPaginationInfo() = run {
        val contentId = (logger as PlayableContent).contentId
        (scope as EbookDataManagerImpl).dataStore.getPaginationInfo(contentId)
    }

    /**
     * Must stay in step with getViewType and getPresenter(viewType), because an item's view type
     * has to map back to the same slot read here. For example, under the home mapping a
     * KidsModeHeader gets view type 0 and the FragmentFactory in scope. The is checks run in
     * order, so the first matching type wins.
     */
    override fun getPresenter(item: Any): ObjectAdapter.Presenter {
        when (classId) {
            6 -> return when (item) {
                is CuratedSearch.IntroText -> logger as FragmentFactory
                is DynamicViewType.MarqueeCarousel -> scope as LoginHeaderPresenter
                is DynamicViewType.InterstitialCarousel -> clazz as StaticPromoPresenter
                is DynamicViewType.GenreCarousel -> qualifier as DynamicGenreCarouselPresenter
                is DynamicViewType.CollectionCarousel -> parameters as KidsModeHeaderPresenter
                else -> debugTag as KidsModeHeaderPresenter
            }
            else -> return when (item) {
                is LoginHeader -> logger as LoginHeaderPresenter
                is KidsModeHeader -> scope as FragmentFactory
                is DynamicViewType.MarqueeCarousel -> clazz as LoginHeaderPresenter
                is DynamicViewType.InterstitialCarousel -> qualifier as StaticPromoPresenter
                is DynamicViewType.CollectionCarousel -> debugTag as KidsModeHeaderPresenter
                else -> parameters as KidsModeHeaderPresenter
            }
        }
    }

    /**
     * Opens the file without decryption; the caller owns the returned stream and must close it.
     */
    @Throws(FileNotFoundException::class)
    override fun getRawFileStream(path: String): FileInputStream {
        return FileInputStream(File(path))
    }

    override fun getTextSearcher(): EpubTextSearcher {
        // Builds a new searcher on each call with the current decryptor, so a searcher created
        // before a license refresh keeps the old BoundsRule.
        return EpubTextSearcher(qualifier as BoundsRule)
    }

    /**
     * Id 6 returns ordinals of CuratedSearchFragment.ViewType. Other ids return fixed numbers that
     * getPresenter(viewType) maps back, with 6 for anything unmatched.
     */
    override fun getViewType(item: Any): Int {
        when (classId) {
            6 -> return when (item) {
                is CuratedSearch.IntroText -> CuratedSearchFragment.ViewType.INTRO_TEXT.ordinal
                is DynamicViewType.MarqueeCarousel -> CuratedSearchFragment.ViewType.MARQUEE.ordinal
                is DynamicViewType.InterstitialCarousel -> CuratedSearchFragment.ViewType.STATIC_PROMO.ordinal
                is DynamicViewType.GenreCarousel -> CuratedSearchFragment.ViewType.GENRE.ordinal
                is DynamicViewType.CollectionCarousel -> CuratedSearchFragment.ViewType.COLLECTION.ordinal
                else -> CuratedSearchFragment.ViewType.CAROUSEL.ordinal
            }
            else -> return when (item) {
                is LoginHeader -> 5
                is KidsModeHeader -> 0
                is DynamicViewType.MarqueeCarousel -> 8
                is DynamicViewType.InterstitialCarousel -> 4
                is DynamicViewType.CollectionCarousel -> 7
                else -> 6
            }
        }
    }

    // Refreshes the local circulation record from the server; an invalid license removes the download.
    override suspend fun isEbookLicenseStillValid(): Boolean {
        // If the network check itself throws, only the local record decides: the title is valid
        // unless isPastDue is true, and a missing PlayableContent counts as valid.
        val networkAvailable = try {
            Framework.instance.isNetworkAvailable()
        } catch (e: Throwable) {
            return (logger as? PlayableContent)?.isPastDue != true
        }
        var valid = true
        try {
            if (networkAvailable) {
                val webService = parameters as WebService?
                val titleId = (logger as PlayableContent).titleId
                val circForTitle = (webService as WebServiceImpl).getCircForTitle(titleId)
                val response = circForTitle as OkWithDataResponse<*>
                // There are three outcomes. A record updates local data when it differs; no record
                // but hasErrors leaves the download valid; no record and no errors marks it
                // invalid.
                val data = response.data as CircRecord?
                if (data != null || response.hasErrors) {
                    if (data != null) {
                        val maxDue = data.maxDue
                        val due = data.due
                        val circId = data.circId
                        val currentCircId = (logger as PlayableContent).circId
                        // A changed circulation id, due date or max due date triggers the refresh,
                        // and so does a record with no circId. For example, a record with the same
                        // circId but a due time different from circDueDate still refreshes the
                        // record and the key.
                        if (circId == null || currentCircId != circId
                            || (logger as PlayableContent).circDueDate != due.time
                            || (logger as PlayableContent).maxDueDate != maxDue.time
                        ) {
                            // copy keeps the current circId when the server sends none. The new
                            // content replaces logger before the database update, so later calls
                            // use the new dates.
                            val content = (logger as PlayableContent).copy(
                                circId = circId ?: currentCircId,
                                circDueDate = due.time,
                                maxDueDate = maxDue.time
                            )
                            logger = content
                            (clazz as PlayableContentSQLiteOpenHelper).update(content)
                            try {
                                // The key is downloaded for the updated content, and a new
                                // BoundsRule replaces qualifier so later decryption uses it. If
                                // either step throws, the title is treated as invalid and deleted.
                                downloadLicenseKeyForBook(logger as PlayableContent)
                                qualifier = BoundsRule(logger as PlayableContent)
                            } catch (e: Throwable) {
                                valid = false
                            }
                        }
                    }
                } else {
                    valid = false
                }
            } else if ((logger as PlayableContent).isPastDue) {
                // Offline, validity depends only on the stored past-due state.
                valid = false
            }
            if (!valid) {
                // Every invalid outcome removes the downloaded content.
                Framework.instance.downloadManager.deleteDownload((logger as PlayableContent).contentId)
            }
        } catch (e: Throwable) {
            // Exceptions after the network check, including a failed delete, return true only if
            // nothing marked the title invalid and the stored content is not past due.
            return valid && (logger as? PlayableContent)?.isPastDue != true
        }
        return valid
    }

    /**
     * Id 5 reads kids mode from parameters; ids 3 and 4 keep user preferences in other slots.
     */
    override fun isKidsModeActive(): Boolean {
        return (parameters as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("kids_mode")
    }

    override fun isKidsModePinSet(): Boolean {
        return !(parameters as PostPlayInfoTableHelper).kidsModePin.isBlank()
    }

    override fun isReadAlongEbook() = (logger as PlayableContent).readAlong

    override fun isValidPin(pin: String): SettingsController.PinValidationOutcome {
        // Passes only exactly four digit characters; anything else, non-digits included, reports
        // INVALID_LENGTH. For example, "0042" is VALID, while "12a4" and "12345" are
        // INVALID_LENGTH.
        return if (!pin.isBlank() && pin.all { it.isDigit() } && pin.length == 4) {
            SettingsController.PinValidationOutcome.VALID
        } else {
            SettingsController.PinValidationOutcome.INVALID_LENGTH
        }
    }

    /**
     * Id 3 stores the fragment in parameters, replacing what was there. Id 4 stores the navigation
     * callback in debugTag, and every other id stores the settings callback there. Passing null
     * clears the slot.
     */
    override fun onActive(callback: Any?) {
        when (classId) {
            3 -> {
                parameters = callback as BrowseFavoriteItemsFragment?
                return
            }
            4 -> {
                debugTag = callback as GenericBottomNavigationController.Callback?
                return
            }
            else -> {
                debugTag = callback as SettingsController.Callback?
                return
            }
        }
    }

    override fun onInactive() {
        when (classId) {
            3 -> throw NullPointerException()
            4 -> throw NullPointerException()
            else -> throw NullPointerException()
        }
    }

    /**
     * Used by id 5 and by both pin methods. The cache is cleared in the background, while both
     * widget kinds are notified right away so their borrowed titles lists reload. Each widget kind
     * has its own catch, so a failure with one does not skip the other.
     */
    override fun onKidsModeToggled() {
        CoroutineScope(logger as CoroutineDispatcher).launch {
            // Cached responses were fetched under the previous kids mode setting.
            DefaultFrameworkService.deleteHTTPCache()
        }
        val applicationContext = Framework.applicationContext
        try {
            val widgetManager = AppWidgetManager.getInstance(applicationContext)
            val appWidgetIds = widgetManager.getAppWidgetIds(
                ComponentName(applicationContext.packageName, MusicPlayerAppWidgetProvider::class.java.name)
            )
            if (appWidgetIds != null) {
                widgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.borrowed_titles)
            }
        } catch (e: Throwable) {
        }
        try {
            val widgetManager = AppWidgetManager.getInstance(applicationContext)
            val appWidgetIds = widgetManager.getAppWidgetIds(
                ComponentName(applicationContext.packageName, AudiobookPlayerAppWidgetProvider::class.java.name)
            )
            if (appWidgetIds != null) {
                widgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.borrowed_titles)
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * The ids are read before launching, so the IO job stores the values of the content current at
     * this moment. A cast failure skips storing without an error.
     */
    override fun onPostPlayPositionReached() {
        try {
            val titleId = (logger as PlayableContent).titleId
            val contentId = (logger as PlayableContent).contentId
            val circId = (logger as PlayableContent).circId
            CoroutineScope(Dispatchers.IO).launch {
                PostPlayInfoHandler.storePostPlayInfo(titleId, contentId, circId)
            }
        } catch (e: Throwable) {
        }
    }

    override suspend fun removeBookmark(bookmark: Bookmark) {
        val contentId = (logger as PlayableContent).contentId
        (scope as EbookDataManagerImpl).deleteBookmark(contentId, bookmark)
    }

    override suspend fun removeHighlight(highlight: Highlight) {
        val contentId = (logger as PlayableContent).contentId
        (scope as EbookDataManagerImpl).deleteHighlight(contentId, highlight)
    }

    /**
     * The contentId is read inside the launched block, so it comes from logger as it is when the
     * block runs, not when this method is called.
     */
    override fun reportPlaybackError(message: String) {
        launchSuspendOnDispatcher {
            PlaybackErrorUtil.reportPlaybackError((logger as PlayableContent).contentId, siteMappingEnabled = true, error = message)
        }
    }

    override fun sendForgotPinEmail() {
        // Id 5. The stored pin is sent through the web service on the logger dispatcher; nothing
        // here checks first whether a pin is set.
        CoroutineScope(logger as CoroutineDispatcher).launch {
            (scope as WebServiceImpl).sendForgotKidsModePinEmail((parameters as PostPlayInfoTableHelper).kidsModePin)
        }
    }

    // Role 5 keeps its callback in debugTag and the analytics service in qualifier.
    override var callback: SettingsController.Callback?
        get() = debugTag as SettingsController.Callback?
        set(value) {
            debugTag = value
        }

    override val businessAnalyticsService: BusinessAnalyticsService
        get() = qualifier as BusinessAnalyticsService

    override fun onSettingsSaved() {
        // The library may have changed, so its branding is fetched again.
        CoroutineScope(logger as CoroutineDispatcher).launch {
            // Clearing and fetching run in order inside one coroutine, so the fetch starts only
            // after the old branding data is cleared.
            val repository = clazz as LibraryBrandingRepository
            repository.clearBrandingData()
            repository.fetchBrandingData()
        }
    }

    // Role 4 (bottom navigation): logger is the dispatcher, scope the user preferences, qualifier the
    // terms repository, parameters the review use case and debugTag the callback.
    override fun setKidsModelEnabled(enabled: Boolean) {
        (scope as PostPlayInfoTableHelper).internalSetBooleanValueForColumn("kids_mode", enabled)
        // Unlike onKidsModeToggled, this clears only the HTTP cache and does not notify widgets.
        CoroutineScope(logger as CoroutineDispatcher).launch {
            DefaultFrameworkService.deleteHTTPCache()
        }
    }

    /**
     * Id 4. The repository call runs on the logger dispatcher, and its result is handled on Main.
     * On Success the dialog is hidden and playback starts, even if no callback is registered; any
     * other result calls onGenericError(true).
     */
    override fun acceptTermsAndPlayContent(termsDoc: WebContent, playbackManager: PlaybackManager, contentId: Long, trackIndex: Int) {
        CoroutineScope(logger as CoroutineDispatcher).launch {
            val result = (qualifier as TermsOfUseRepository).acceptTermsOfUse(termsDoc)
            withContext(Dispatchers.Main) {
                val callback = debugTag as GenericBottomNavigationController.Callback?
                if (result is TermsOfUseActivationStatusResult.Success) {
                    callback?.hideTermsDialog()
                    playbackManager.playContentWithIdAndTrackIndex(contentId, trackIndex)
                } else {
                    callback?.onGenericError(true)
                }
            }
        }
    }

    /**
     * Same flow as accepting, without playback. The callback is read when the result arrives, so a
     * callback set or cleared by onActive in the meantime is the one used.
     */
    override fun declineTermsOfUse(termsDoc: WebContent) {
        CoroutineScope(logger as CoroutineDispatcher).launch {
            val result = (qualifier as TermsOfUseRepository).declineTermsOfUse(termsDoc)
            withContext(Dispatchers.Main) {
                val callback = debugTag as GenericBottomNavigationController.Callback?
                if (result is TermsOfUseActivationStatusResult.Success) callback?.hideTermsDialog() else callback?.onGenericError(true)
            }
        }
    }

    /**
     * The use case decides the next step. The terms and content id shown come from the returned
     * action, while trackIndex is the caller's. Action types not listed are ignored.
     */
    override fun reviewTermsOfUse(kidsModeEnabled: Boolean, termsDoc: WebContent, contentId: Long, trackIndex: Int) {
        CoroutineScope(logger as CoroutineDispatcher).launch {
            val action = (parameters as ReviewTermsForPlaybackUseCase).invoke(kidsModeEnabled, termsDoc, contentId)
            withContext(Dispatchers.Main) {
                val callback = debugTag as GenericBottomNavigationController.Callback?
                when (action) {
                    is TermsOfUseAction.DisplayTermsForPlayback -> callback?.onDisplayTermsOfUse(action.termsDoc, action.contentId, trackIndex)
                    is TermsOfUseAction.AlreadyAccepted -> callback?.onTermsOfUseAlreadyAccepted()
                    is TermsOfUseAction.AccountLocked -> callback?.onUserAccountLocked()
                    is TermsOfUseAction.Failure -> callback?.onGenericError(action.dismissTerms)
                    else -> {}
                }
            }
        }
    }

    /**
     * A null location is ignored rather than clearing the stored one.
     */
    override suspend fun setLastLocation(location: LastLocation?) {
        if (location != null) {
            val contentId = (logger as PlayableContent).contentId
            (scope as EbookDataManagerImpl).storeLastLocation(contentId, location)
        }
    }

    override fun setPaginationInfo(info: PaginationInfo) {
        val contentId = (logger as PlayableContent).contentId
        (scope as EbookDataManagerImpl).dataStore.updatePaginationInfo(contentId, info)
    }

    override suspend fun updateHighlight(highlight: Highlight) = run {
        val contentId = (logger as PlayableContent).contentId
        (scope as EbookDataManagerImpl).updateHighlight(contentId, highlight)
    }

    /**
     * Id 3. qualifier and parameters start null; until qualifier holds an item type, fetch returns
     * null, and onActive fills parameters with the fragment.
     */
    constructor(webService: WebService?) {
        classId = 3
        this.logger = webService
        val framework = Framework.instance
        scope = framework.businessAnalyticsService
        clazz = framework.userPreferencesDataStore
        val companion = FavoritesSort.Companion
    }

    override fun getPresenter(viewType: Int): ObjectAdapter.Presenter {
        when (classId) {
            6 -> return when (viewType) {
                CuratedSearchFragment.ViewType.INTRO_TEXT.ordinal -> logger as FragmentFactory
                CuratedSearchFragment.ViewType.MARQUEE.ordinal -> scope as LoginHeaderPresenter
                CuratedSearchFragment.ViewType.STATIC_PROMO.ordinal -> clazz as StaticPromoPresenter
                CuratedSearchFragment.ViewType.GENRE.ordinal -> qualifier as DynamicGenreCarouselPresenter
                CuratedSearchFragment.ViewType.COLLECTION.ordinal -> parameters as KidsModeHeaderPresenter
                else -> debugTag as KidsModeHeaderPresenter
            }
            else -> return when (viewType) {
                0 -> scope as FragmentFactory
                4 -> qualifier as StaticPromoPresenter
                5 -> logger as LoginHeaderPresenter
                7 -> debugTag as KidsModeHeaderPresenter
                8 -> clazz as LoginHeaderPresenter
                else -> parameters as KidsModeHeaderPresenter
            }
        }
    }

    /**
     * Id 9. The slots hold the content, data manager, download path, SQLite helper, decryptor and
     * web service in the positions the ebook methods cast them from.
     */
    constructor(
        logger: PlayableContent,
        scope: EbookDataManagerImpl?,
        debugTag: String,
        clazz: PlayableContentSQLiteOpenHelper,
        qualifier: BoundsRule?,
        parameters: WebService?
    ) {
        classId = 9
        this.logger = logger
        this.scope = scope
        this.debugTag = debugTag
        this.clazz = clazz
        this.qualifier = qualifier
        this.parameters = parameters
    }

    /**
     * Id 0 only stores the resolution inputs. debugTag joins the class name and qualifier; with
     * both null it reads t:'null' - q:'null'.
     */
    constructor(
        logger: Logger,
        scope: Scope,
        clazz: ClassReference?,
        qualifier: Qualifier?,
        parameters: ParametersHolder?
    ) {
        classId = 0
        this.logger = logger
        this.scope = scope
        this.clazz = clazz
        this.qualifier = qualifier
        this.parameters = parameters
        debugTag = "t:'${clazz?.getFullName()}' - q:'$qualifier'"
    }

    /**
     * Id 1. Six Open Sans weights are loaded once from the given context, and getInstance caches
     * the result.
     */
    constructor(context: Context) {
        classId = 1
        logger = ResourcesCompat.getFont(context, R.font.open_sans_bold)
        scope = ResourcesCompat.getFont(context, R.font.open_sans_semi_bold)
        clazz = ResourcesCompat.getFont(context, R.font.open_sans_semi_bold_italic)
        qualifier = ResourcesCompat.getFont(context, R.font.open_sans)
        parameters = ResourcesCompat.getFont(context, R.font.open_sans_light)
        debugTag = ResourcesCompat.getFont(context, R.font.open_sans_italic)
    }

    /**
     * Id 4 gets its collaborators here and its callback later through onActive. Id 8 leaves every
     * slot null.
     */
    constructor(classId: Int) {
        this.classId = classId
        when (classId) {
            4 -> {
                val dispatcher = Dispatchers.IO
                val framework = Framework.instance
                val userPreferencesDataStore = framework.userPreferencesDataStore
                val businessAnalyticsService = framework.businessAnalyticsService
                val termsRepository = framework.termsRepository
                val reviewTermsUseCase = ReviewTermsForPlaybackUseCase(termsRepository, businessAnalyticsService)
                logger = dispatcher
                scope = userPreferencesDataStore
                clazz = businessAnalyticsService
                qualifier = termsRepository
                parameters = reviewTermsUseCase
            }
            8 -> {}
            else -> {
                // Any id other than 4 and 8 fills all six slots with int arrays, partly drawable
                // resource references.
                logger = intArrayOf(2131230926, 2131230924, 2131230850)
                scope = intArrayOf(
                    2131230874, R.drawable.abc_seekbar_tick_mark_material,
                    R.drawable.abc_ic_menu_share_mtrl_alpha, R.drawable.abc_ic_menu_copy_mtrl_am_alpha,
                    R.drawable.abc_ic_menu_cut_mtrl_alpha, R.drawable.abc_ic_menu_selectall_mtrl_alpha,
                    R.drawable.abc_ic_menu_paste_mtrl_am_alpha
                )
                clazz = intArrayOf(
                    2131230923, 2131230925, 2131230867, R.drawable.abc_text_cursor_material, 2131230920,
                    2131230921, 2131230922
                )
                qualifier = intArrayOf(2131230899, R.drawable.abc_cab_background_internal_bg, 2131230898)
                parameters = intArrayOf(R.drawable.abc_tab_indicator_material, R.drawable.abc_textfield_search_material)
                debugTag = intArrayOf(
                    R.drawable.abc_btn_check_material, R.drawable.abc_btn_radio_material,
                    R.drawable.abc_btn_check_material_anim, R.drawable.abc_btn_radio_material_anim
                )
            }
        }
    }

    /**
     * Id 5. The branding repository comes from the global Koin container, and analytics and user
     * preferences come from Framework. logger defaults to Dispatchers.IO.
     */
    constructor(logger: CoroutineDispatcher = Dispatchers.IO, scope: WebService?) {
        classId = 5
        val repository = KoinJavaComponent.get<LibraryBrandingRepository>(LibraryBrandingRepository::class.java) as LibraryBrandingRepository?
        val framework = Framework.instance
        val businessAnalyticsService = framework.businessAnalyticsService
        this.logger = logger
        this.scope = scope
        clazz = repository
        qualifier = businessAnalyticsService
        parameters = framework.userPreferencesDataStore
    }

    /**
     * Id 6. Each presenter sits in the slot that getPresenter reads for its item type; only this
     * id has a genre presenter.
     */
    constructor(fragment: CuratedSearchFragment, activity: Activity) {
        classId = 6
        logger = FragmentFactory(6)
        scope = LoginHeaderPresenter(
            fragment::createViewHolder, kind = null,
            onLoginUpClicked = fragment::onPromoClicked
        )
        clazz = StaticPromoPresenter(
            activity,
            fragment::createViewHolder,
            fragment::onPromoClicked,
            { (it as DynamicViewType.InterstitialCarousel).promo }
        )
        val fragmentHost = fragment.fragmentHost
        val createViewHolder = fragment::createViewHolder
        qualifier = DynamicGenreCarouselPresenter(createViewHolder, fragmentHost)
        parameters = KidsModeHeaderPresenter(fragment.estEnabled, fragment.thumbnailHeight, fragment.fragmentHost, 1)
        debugTag = KidsModeHeaderPresenter(fragment.estEnabled, fragment.thumbnailHeight, fragment.fragmentHost, 2)
    }

    /**
     * Id 7. The ebook thumbnail height from the device configuration sizes both
     * KidsModeHeaderPresenter instances, which differ only in their last argument.
     */
    constructor(fragment: HomeFragment, activity: Activity, estEnabled: Boolean, flags: Int) {
        classId = 7
        val ebookThumbnailHeight = fragment.deviceConfiguration.getEbookThumbnailHeight()
        logger = LoginHeaderPresenter(
            fragment::createViewHolder,
            onSignUpClicked = fragment::onSignUpClicked,
            onLoginUpClicked = fragment::onLoginClicked
        )
        scope = FragmentFactory(7)
        clazz = LoginHeaderPresenter(
            fragment::createViewHolder, kind = null,
            onLoginUpClicked = fragment::onPromoClicked
        )
        qualifier = StaticPromoPresenter(
            activity,
            fragment::createViewHolder,
            fragment::onPromoClicked,
            { (it as DynamicViewType.InterstitialCarousel).promo }
        )
        parameters = KidsModeHeaderPresenter(estEnabled, ebookThumbnailHeight, fragment.fragmentHost, 2)
        debugTag = KidsModeHeaderPresenter(estEnabled, ebookThumbnailHeight, fragment.fragmentHost, 1)
    }

    /**
     * Id 11 pairs the task runner with the HTTP/2 listener constant that refuses incoming streams.
     */
    constructor(taskRunner: TaskRunner) {
        classId = 11
        this.logger = taskRunner
        parameters = Http2Connection.Listener.REFUSE_INCOMING_STREAMS
    }
}
