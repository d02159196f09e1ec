/*
 * Bundles several unrelated collaborators into one class, and the integer classId passed to or
 * fixed by each constructor picks which one an instance acts as. The variants are a
 * playback-session check (24), a policy-document fetch (17), an ebook data source over test title
 * data (21), a comic data source (20), a title-loading controller (16), a header map for query
 * requests (23) and presenter selectors for title lists (22, 18, 19). Every constructor puts its
 * collaborators into the same three untyped fields, scopeRegistry, instanceRegistry and logger.
 * Each method casts those fields back to the types its own variant stored, so a method only works
 * on an instance built by the matching constructor. For the loading variant, onActive must set the
 * callback before loadTitleData, and onInactive clears it again.
 */
package com.soldavo.android.di.koin

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.soldavo.android.ui.comic.ComicParser
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.PolicyType
import com.soldavo.android.bean.TermsResult
import com.soldavo.android.bean.TermsResult.DefaultError
import com.soldavo.android.bean.TermsResult.Success
import com.soldavo.android.ui.activity.delegate.BingePassTitleDetailsUiDelegate
import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.ui.ebook.presenter.reflowable.EBook
import com.soldavo.android.ui.ebook.presenter.reflowable.EPUBParser
import com.soldavo.android.ui.ebook.presenter.reflowable.EPUBParser.EpubInfo
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight
import com.soldavo.android.ui.ebook.presenter.reflowable.LastLocation
import com.soldavo.android.ui.ebook.presenter.reflowable.PaginationInfo
import com.soldavo.android.ui.fragment.TitleDetailsFragment
import com.soldavo.android.ui.recyclerview.DynamicTitleCarouselView
import com.soldavo.android.util.PlatformUtil
import com.soldavo.android.ui.activity.delegate.BundledContentTitlesPresenter
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.LinkedHashMap
import com.soldavo.android.ui.recyclerview.v2.presenter.TitleListItemPresenter
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.ui.leanback.graphics.BoundsRule.SpacerRowPresenter
import com.soldavo.android.image.coil.request.Parameters
import com.soldavo.android.ui.ebook.presenter.reflowable.eval.EvalEbookDrmManager
import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.bean.v4.HomeBorrowedTitleListItem
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.controller.titledetails.LoadTitleController
import com.soldavo.android.ebook.EbookDataSource
import com.soldavo.android.feature.termsofuse.TermsOfUseRepository
import com.soldavo.android.service.FeatureFlagService
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.ui.activity.delegate.BingePassTitleDetailsUiDelegate.BundledContentTitles
import com.soldavo.android.ui.activity.delegate.BingePassTitleDetailsUiDelegate.Footer
import com.soldavo.android.ui.activity.delegate.BingePassTitleDetailsUiDelegate.Header
import com.soldavo.android.bean.v4.BundledTitleListItem
import com.soldavo.android.ui.comic.Comic
import com.soldavo.android.ui.comic.ComicDataSource
import com.soldavo.android.ui.comic.ComicLocation
import com.soldavo.android.ui.comic.ComicSQLiteOpenHelper
import com.soldavo.android.ui.comic.ErrorType
import com.soldavo.android.ui.comic.Page
import com.soldavo.android.ui.ebook.test.TestTitleData
import com.soldavo.android.ui.ebook.test.TestBookDrmManager
import com.soldavo.android.ui.recyclerview.DynamicViewType.SeriesCarousel
import com.soldavo.android.ui.recyclerview.ObjectAdapter.Presenter
import com.soldavo.android.ui.recyclerview.ObjectAdapter.PresenterSelector
import com.soldavo.android.ui.recyclerview.v2.presenter.BorrowedTitleListItemPresenter
import com.soldavo.android.ui.recyclerview.v2.presenter.SeriesTitleListItemPresenter
import com.soldavo.android.ui.recyclerview.v2.presenter.TitleListItemPresenter.Configuration
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import com.soldavo.android.webservices.manager.RestWebServiceUrlProviderImpl
import com.soldavo.android.webservices.manager.RestResponseMapper
import com.soldavo.android.launchdarkly.LaunchDarklyFeatureFlagService
import com.soldavo.android.controller.titledetails.LoadTitleControllerImpl
import com.soldavo.android.webservices.manager.RestWebServiceImpl
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlin.Pair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.soldavo.android.ui.ebook.presenter.reflowable.EpubTextSearcher
import org.apache.commons.io.IOUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/**
 * One class serves three interfaces, but each instance fills only the fields its own constructor
 * sets. Members meant for another classId fail on their casts, or return a presenter of the wrong
 * kind.
 */
class Koin : LoadTitleController, PresenterSelector, EbookDataSource {

    // Selects which of the merged implementations a constructor or method serves.
    @JvmField
    val classId : Int

    /**
     * Holds the first collaborator. By variant this is the URL provider (24), the feature flag
     * service (17), the TestTitleData (21), the application context (20), the web service (16),
     * the URL (23), the title presenter (22), the Parameters.Builder (19), or the borrowed
     * presenter (any other id passed with a delegate).
     */
    @JvmField
    var scopeRegistry: Any? = null

    /**
     * Holds the second collaborator. By variant this is the HTTP client (24, 23), the terms
     * repository (17), the TestBookDrmManager (21), the comic data store (20), the analytics
     * service (16), the series presenter (22), the spacer presenter (19), or the plain title
     * presenter (other delegate ids).
     */
    @JvmField
    var instanceRegistry: Any? = null

    /**
     * Holds the third collaborator. By variant this is the device id, the web service, the ebook
     * data store, the ComicParser, the header map, or a presenter or delegate. For classId 16 it
     * also holds the callback set by onActive and cleared by onInactive.
     */
    @JvmField
    var logger: Any? = null

    /**
     * Sets only classId. All three fields stay null, so any method that casts one of them to a
     * non-null type fails.
     */
    constructor(classId: Int, marker: Boolean) {
        this.classId = classId
    }

    /**
     * Stores the three values in order under a classId chosen by the caller, with no type checks
     * at construction time.
     */
    constructor(transportBackend: Any?, payload: Any?, encoding: Any?, classId: Int) {
        this.classId = classId
        this.scopeRegistry = transportBackend
        this.instanceRegistry = payload
        this.logger = encoding
    }

    /**
     * Used by checkPlaybackSession. The device id kept in logger is sent as the deviceId form
     * field on every call.
     */
    constructor(urlProvider: RestWebServiceUrlProviderImpl?, httpClient: HttpUrlConnectionClient, deviceId: String) {
        classId = 24
        this.scopeRegistry = urlProvider
        this.instanceRegistry = httpClient
        this.logger = deviceId
    }

    /**
     * Used by invoke(policy). The feature flag service decides whether the terms of use come from
     * the repository or from a plain REST request.
     */
    constructor(featureFlagService: FeatureFlagService, termsOfUseRepository: TermsOfUseRepository, webService: WebService?) {
        this.classId = 17
        this.scopeRegistry = featureFlagService
        this.instanceRegistry = termsOfUseRepository
        this.logger = webService
    }

    /**
     * The TestBookDrmManager built from the media and decryption keys is shared by file decryption,
     * EPUB parsing and the text searcher.
     */
    constructor(testData: TestTitleData) {
        this.classId = 21
        this.scopeRegistry = testData
        instanceRegistry = TestBookDrmManager(testData.mediaKey, testData.decryptionKey)
        // The ebook data store is read back as a PostPlayInfoTableHelper by every bookmark,
        // highlight, location, pagination and ebook-cache method.
        this.logger = Framework.instance.ebookDataStore
    }

    constructor(comicFileName: String) {
        // Backs getComic, getPage, logError and the comic location methods.
        classId = 20
        val instance: Framework = Framework.instance
        // The application context is later cast to App, both to show toasts and to read resources
        // in getCoverArtUrl.
        scopeRegistry = Framework.applicationContext
        val option = EvalEbookDrmManager()
        // The comic data store is read back as a ComicSQLiteOpenHelper by getComicLastLocation and
        // setLastLocation.
        instanceRegistry = instance.comicDataStore
        // The parser is built eagerly here, but getComic and getPage use it only when they are
        // called.
        logger = ComicParser(comicFileName, option, false)
    }

    constructor(webService: WebService?, analytics: BusinessAnalyticsService) {
        // logger stays null here until onActive supplies the fragment callback.
        this.classId = 16
        this.scopeRegistry = webService
        this.instanceRegistry = analytics
    }

    constructor(url: String, httpClient: HttpUrlConnectionClient) {
        this.classId = 23
        this.scopeRegistry = url
        this.instanceRegistry = httpClient
        // These header values depend on whether the app runs on a TV device. The version is a
        // fixed string.
        this.logger = mapOf(
            Pair(
                "apollographql-client-name",
                if (PlatformUtil.isTVPlatform()) "sample-android-tv" else "sample-android-google"
            ),
            Pair("apollographql-client-version", "4.86")
        )
    }

    /**
     * All three presenters use a thumbnail height of 0 when no kind is given. Only the series
     * presenter enables the series-carousel option.
     */
    constructor(carousel: DynamicTitleCarouselView, kind: Kind?) {
        // classId 22 matches no branch in getViewType or either getPresenter, so it always takes
        // their else branches. Those branches expect exactly this layout: title presenter in
        // scopeRegistry, series presenter in instanceRegistry, borrowed presenter in logger.
        this.classId = 22
        // The selection lambda casts to TitleListItem, so this presenter must only receive items
        // of that type.
        scopeRegistry = TitleListItemPresenter(
            carousel.fragmentHost,
            { carousel.onItemSelected((it as TitleListItem).carouselItemId) },
            Configuration(
                carousel.estEnabled,
                true,
                kind != null,
                if (kind != null) carousel.thumbnailHeight else 0,
                false,
                false
            )
        )
        // Only this presenter needs a context. Its lambda casts to SeriesListItem, which matches
        // the item type that getViewType sends to view type 0.
        instanceRegistry = SeriesTitleListItemPresenter(
            carousel.context,
            carousel.fragmentHost,
            { carousel.onItemSelected((it as SeriesListItem).carouselItemId) },
            Configuration(
                carousel.estEnabled,
                true,
                kind != null,
                if (kind != null) carousel.thumbnailHeight else 0,
                false,
                carousel.titleListCarousel is SeriesCarousel
            )
        )
        // Besides selection, the borrowed presenter gets a play callback that passes the title and
        // id of the item to the carousel.
        logger = BorrowedTitleListItemPresenter(
            carousel.fragmentHost,
            { carousel.onItemSelected((it as TitleListItem).carouselItemId) },
            { item: Any -> val t = item as TitleListItem; carousel.onPlaySelected(t.title, t.id) },
            Configuration(
                carousel.estEnabled,
                true,
                kind != null,
                if (kind != null) carousel.thumbnailHeight else 0,
                false,
                false
            )
        )
    }

    /**
     * classId 19 builds three presenters keyed by view type. Any other id keeps the delegate and
     * chooses between a borrowed presenter and a plain one.
     */
    constructor(delegate: BingePassTitleDetailsUiDelegate?, classId: Int) {
        this.classId = classId
        when (classId) {
            19 -> {
                // This builder is returned as the presenter for view type 0, which getViewType
                // gives to Header items.
                this.scopeRegistry = Parameters.Builder(23, delegate)
                // The spacer presenter handles view type 2, which covers Footer items and any
                // unrecognised item.
                this.instanceRegistry = SpacerRowPresenter(true)
                // The !! means this variant needs a non-null delegate. A null delegate throws
                // here, during construction.
                this.logger = BundledContentTitlesPresenter(delegate!!)
            }
            else -> {
                // getViewType and getPresenter read this delegate for classId 18, and they use its
                // title's circulation record to choose between the two presenters.
                this.logger = delegate
                // Both presenters share this Configuration and this one selection lambda, so a
                // selection reaches onTitleListItemSelected whichever presenter shows the item.
                val options = Configuration(false, true, false, 0, false, false)
                val lambda = { item: Any? -> delegate!!.onTitleListItemSelected(item as TitleListItem) }
                // Play requests from the borrowed presenter are cast to BundledTitleListItem and
                // passed to playBundledTitleListItem on the delegate.
                this.scopeRegistry = BorrowedTitleListItemPresenter(
                    lambda,
                    options,
                    { item: Any -> delegate!!.playBundledTitleListItem(item as BundledTitleListItem) }
                )
                this.instanceRegistry = TitleListItemPresenter(null, lambda, options)
            }
        }
    }

    companion object {
        @JvmStatic
        fun wrapMutation(query: String?): String {
            // The argument is put in as-is. For example, wrapMutation("a") gives
            // {"query":"mutation { a }"}, and a null argument is written as the text null.
            return "{\"query\":\"mutation { $query }\"}"
        }

        @JvmStatic
        fun wrapQuery(query: String?): String {
            // Built the same way as wrapMutation, but with the query keyword, so wrapQuery("b")
            // gives {"query":"query { b }"}.
            return "{\"query\":\"query { $query }\"}"
        }
    }

    /**
     * Ebook variant (21). The bookmark is stored under the test title's content id, and the same
     * object is returned unchanged.
     */
    override suspend fun addBookmark(bookmark: Bookmark): Bookmark {
        val contentId = (scopeRegistry as TestTitleData).contentId
        (logger as PostPlayInfoTableHelper).addBookmark(contentId, bookmark, false)
        return bookmark
    }

    override suspend fun addHighlight(highlight: Highlight): Highlight {
        val contentId = (scopeRegistry as TestTitleData).contentId
        (logger as PostPlayInfoTableHelper).addHighlight(contentId, highlight, false)
        return highlight
    }

    /**
     * The seconds field is sent only for values of 0 or more, so -1 means "not reported". The
     * timeout is always sent as "30". Any Throwable, including a failed cast of the fields,
     * becomes an ErrorResponse.
     */
    fun checkPlaybackSession(id: Long, seconds: Int, takeOverSession: Boolean): Response {
        return try {
            // All the field casts sit inside the try, so calling this on an instance of the wrong
            // variant gives an ErrorResponse instead of throwing.
            val httpClient = instanceRegistry as HttpUrlConnectionClient
            val method = Method.POST
            val buildUrl =
                "${(scopeRegistry as RestWebServiceUrlProviderImpl).baseUrl}/sessions/$id"
            // A LinkedHashMap keeps the insertion order, so the form fields go out as deviceId,
            // takeOverSession, timeout and then the optional seconds.
            val map = LinkedHashMap<String, String>()
            map["deviceId"] = logger as String
            map["takeOverSession"] = takeOverSession.toString()
            map["timeout"] = "30"
            // A value of 0 is sent as "0". Only negative values, such as -1, leave the field out.
            if (seconds > -1) {
                map["seconds"] = seconds.toString()
            }
            // The request is authenticated, and a successful body is turned into a playback
            // position by the JSON parser.
            httpClient.execute(
                Request(
                    method = method,
                    url = buildUrl,
                    formBody = map,
                    useAuthToken = true,
                    responseParser = { JSONResponseParser.jsonToPlaybackPosition(it.responseBody) }
                )
            )
        } catch (unused: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Clears pagination for every title, not just the current one. A database failure is
     * swallowed.
     */
    override fun clearPaginationInfo() {
        val helper = logger as PostPlayInfoTableHelper
        try {
            // A null where clause deletes every row of the table.
            helper.writableDatabase.delete("TABLE_PAGINATION", null, null)
        } catch (unused: Throwable) {
        }
    }

    /**
     * Returns immediately. The work runs in a coroutine on the main dispatcher.
     */
    fun fetchPostPlaySuggestion() {
        // Toast has to run on a thread with a Looper, so the call is posted to the main
        // dispatcher. This makes it safe to call from any thread.
        CoroutineScope(Dispatchers.Main).launch {
            // scopeRegistry holds the App, the Toast context. Duration 1 is LENGTH_LONG.
            Toast.makeText(scopeRegistry as App, "fetchPostPlaySuggestion()", Toast.LENGTH_LONG).show()
        }
    }

    override suspend fun getBookmarks(): List<Bookmark> {
        val contentId = (scopeRegistry as TestTitleData).contentId
        return (logger as PostPlayInfoTableHelper).getBookmarks(contentId)
    }

    fun getComic(): Comic? {
        // On a parse failure a long toast is shown and null is returned, so callers must handle a
        // missing comic.
        return try {
            (logger as ComicParser).comic
        } catch (th: Throwable) {
            // Unlike logError, this toast is shown directly on the calling thread, so getComic
            // must be called from a thread that can show toasts.
            Toast.makeText(
                (scopeRegistry as App?),
                "EvalComicDataSource.getComic() failed to parse comic",
                1
            ).show()
            null
        }
    }

    fun getCoverArtUrl(): String {
        val resources = (scopeRegistry as App).resources
        val androidResource = Uri.Builder().scheme("android.resource")
                .authority(resources.getResourcePackageName(R.drawable.hoopla_logo_r))
                .appendPath(resources.getResourceTypeName(R.drawable.hoopla_logo_r))
                .appendPath(resources.getResourceEntryName(R.drawable.hoopla_logo_r)).build()
        return androidResource.toString()
    }

    /**
     * Returns an empty array when reading or decryption throws. The stream is closed in every
     * case.
     */
    override fun getDecryptedFile(filename: String): ByteArray {
        var fileInputStream: FileInputStream? = null
        // The array starts empty, so an open, read or decrypt failure returns a zero-length array
        // instead of throwing.
        var bytes: ByteArray = ByteArray(0)
        try {
            fileInputStream = FileInputStream(File(filename))
            val cipher = instanceRegistry as TestBookDrmManager
            // The whole file is read into memory before decryption, and the decrypted result is
            // one array as well.
            val byteArray = IOUtils.toByteArray(fileInputStream)
            bytes = cipher.decrypt(byteArray)
        } catch (th: Throwable) {
        } finally {
            // closeQuietly accepts a null stream, which covers the case where the FileInputStream
            // constructor itself threw.
            IOUtils.closeQuietly(fileInputStream)
        }
        return bytes
    }

    override fun getDownloadLocation(): String {
        return (scopeRegistry as TestTitleData).downloadLocation
    }

    /**
     * The parsed book is cached per content id. Parsing runs only when nothing is cached, a parse
     * result of null is returned without being stored, and any Throwable also gives null.
     */
    override fun getEbook(): EBook? {
        val helper = logger as PostPlayInfoTableHelper
        val testData = scopeRegistry as TestTitleData
        var book: EBook? = null
        try {
            // The cache lookup comes first, so a book parsed once is read back from the helper on
            // later calls without parsing again.
            var ebook = helper.retrieveEbook(testData.contentId)
            if (ebook == null) {
                // Parsing uses the download location and the fixed-layout and read-along flags
                // from the test data, and decrypts through the shared DRM manager.
                ebook = EPUBParser(instanceRegistry as TestBookDrmManager).parse(
                    EpubInfo(testData.downloadLocation, testData.isFixedLayoutEbook, testData.isReadAlongEbook)
                )
                if (ebook == null) {
                    return book
                }
                // Storing the book here is what lets the lookup above succeed on the next call for
                // this content id.
                helper.createOrUpdateEbook(testData.contentId, ebook)
            }
            book = ebook
        } catch (th: Throwable) {
        }
        return book
    }

    override fun getEbookContentId(): Long = (scopeRegistry as TestTitleData).contentId

    override fun getEbookTitle(): String {
        // A fixed title is returned, whatever the test data contains.
        return "EVAL READER"
    }

    override suspend fun getHighlights(): List<Highlight> {
        val contentId = (scopeRegistry as TestTitleData).contentId
        return (logger as PostPlayInfoTableHelper).getHighlights(contentId)
    }

    override suspend fun getLastLocation(): LastLocation? {
        val contentId = (scopeRegistry as TestTitleData).contentId
        return (logger as PostPlayInfoTableHelper).getLastLocation(contentId)
    }

    fun getPage(page: Page): Bitmap? {
        // Only the page's filename is passed to the parser, which returns the decoded bitmap or
        // null.
        return (logger as ComicParser).getPage(page.filename)
    }

    override fun getPaginationInfo(): PaginationInfo {
        val contentId = (scopeRegistry as TestTitleData).contentId
        return (logger as PostPlayInfoTableHelper).getPaginationInfo(contentId)
    }

    /**
     * Picks the same presenter as getViewType followed by getPresenter(viewType), so both lookup
     * paths stay in step.
     */
    override fun getPresenter(item: Any): Presenter {
        return when (classId) {
            18 -> {
                // For classId 18 the item is ignored. Every item gets the same presenter, chosen
                // by whether the delegate's title has a circulation record.
                val content = (logger as BingePassTitleDetailsUiDelegate).title
                if (content.getCircRecord() != null) scopeRegistry as BorrowedTitleListItemPresenter
                else instanceRegistry as TitleListItemPresenter
            }
            // classId 19 resolves through the view type, so adding a new item class only needs a
            // change in getViewType.
            19 -> getPresenter(getViewType(item))
            else -> {
                // The order of the checks matches getViewType: borrowed first, then series, then
                // everything else as a plain title.
                if (item is HomeBorrowedTitleListItem) logger as BorrowedTitleListItemPresenter
                else if (item is SeriesListItem) instanceRegistry as SeriesTitleListItemPresenter
                else scopeRegistry as TitleListItemPresenter
            }
        }
    }

    @Throws(FileNotFoundException::class)
    override fun getRawFileStream(path: String): FileInputStream {
        // FileInputStream throws FileNotFoundException when the path is missing or cannot be
        // opened. The caller owns the stream and must close it.
        return FileInputStream(File(path))
    }

    override fun getTextSearcher(): EpubTextSearcher {
        // Each call builds a new searcher, but all of them share the DRM manager made in the
        // constructor.
        return EpubTextSearcher(instanceRegistry as TestBookDrmManager)
    }

    /**
     * View types must agree with getPresenter(viewType). For classId 18, 3 means a title with a
     * circulation record and 1 means one without. For classId 19, 0 is a header, 1 is bundled
     * titles, and 2 is a footer or anything else. For other ids, 2 is borrowed, 0 is series and 1
     * is any other item.
     */
    override fun getViewType(item: Any): Int {
        return when (classId) {
            18 -> {
                val content = (logger as BingePassTitleDetailsUiDelegate).title
                // As in getPresenter, the item is not inspected for classId 18.
                if (content.getCircRecord() != null) 3 else 1
            }
            19 -> {
                when (item) {
                    is BundledContentTitles -> 1
                    is Header -> 0
                    is Footer -> 2
                    else -> 2
                }
            }
            else -> {
                // Example: a HomeBorrowedTitleListItem gives 2, a SeriesListItem gives 0, and any
                // other item gives 1, which getPresenter(viewType) maps to the plain title
                // presenter.
                if (item is HomeBorrowedTitleListItem) 2 else if (item is SeriesListItem) 0 else 1
            }
        }
    }

    // Fetches the policy text: the terms of use (through the repository when terms registration
    // is on), the legacy terms, or the privacy policy.
    suspend fun invoke(policy: PolicyType?): Response {
        // A return inside this run block leaves invoke completely. Only the repository result
        // falls out of the block into the conversion below.
        val result = run {
            // A null policy maps to -1 and falls through to ErrorResponse, as does any mapped
            // value other than 1, 2 or 3.
            val i = when (policy) {
                PolicyType.TERMS_OF_USE -> 1
                PolicyType.LEGACY_TERMS_AND_CONDITIONS -> 2
                PolicyType.PRIVACY_POLICY -> 3
                null -> -1
            }
            val webService = logger as WebService?
            if (i != 1) {
                if (i != 2) {
                    if (i != 3) {
                        return ErrorResponse()
                    }
                    val restWebService: RestWebServiceImpl = (webService as WebServiceImpl).restWebService
                    return try {
                        val httpClient = restWebService.httpClient
                        val url = "${restWebService.urlProvider.baseUrl}/doc/ANDROID/PRIVACY"
                        // The response is cached under the key PRIVACY and parsed by a
                        // RestResponseMapper built with mode 3.
                        httpClient.execute(
                            Request(
                                method = Method.GET, url = url, useAuthToken = true, cacheResponseWithKey = "PRIVACY",
                                responseParser = RestResponseMapper(restWebService, 3)
                            )
                        )
                    } catch (e: Throwable) {
                        ErrorResponse()
                    }
                }
                // This is reached only for value 2. It requests TERMS with mode 0, the same
                // request that value 1 makes when terms registration is off.
                val restWebService: RestWebServiceImpl = (webService as WebServiceImpl).restWebService
                return try {
                    val httpClient = restWebService.httpClient
                    val url = "${restWebService.urlProvider.baseUrl}/doc/ANDROID/TERMS"
                    httpClient.execute(
                        Request(
                            method = Method.GET, url = url, useAuthToken = true, cacheResponseWithKey = "TERMS",
                            responseParser = RestResponseMapper(restWebService, 0)
                        )
                    )
                } catch (e: Throwable) {
                    ErrorResponse()
                }
            }
            // When terms registration is off, value 1 is served by the same plain TERMS request as
            // value 2, with no repository call.
            if (!(scopeRegistry as LaunchDarklyFeatureFlagService).isTermsRegistrationEnabled()) {
                val restWebService: RestWebServiceImpl = (webService as WebServiceImpl).restWebService
                return try {
                    val httpClient = restWebService.httpClient
                    val url = "${restWebService.urlProvider.baseUrl}/doc/ANDROID/TERMS"
                    httpClient.execute(
                        Request(
                            method = Method.GET, url = url, useAuthToken = true, cacheResponseWithKey = "TERMS",
                            responseParser = RestResponseMapper(restWebService, 0)
                        )
                    )
                } catch (e: Throwable) {
                    ErrorResponse()
                }
            }
            // Only value 1 with terms registration on gets here, and the repository's TermsResult
            // becomes the result of the block.
            val repository = instanceRegistry as TermsOfUseRepository
            repository.fetchTermsOfUse()
        }
        // The repository result ends here. Success becomes OkWithDataResponse
        // with its content, DefaultError becomes ErrorResponse, and any other value, null
        // included, throws NoWhenBranchMatchedException.
        val termsResult = result as TermsResult?
        return when (termsResult) {
            is Success -> OkWithDataResponse(termsResult.content)
            is DefaultError -> ErrorResponse()
            else -> throw NoWhenBranchMatchedException()
        }
    }

    override suspend fun isEbookLicenseStillValid(): Boolean {
        // This always reports the license as valid, without any check.
        return true
    }

    override fun isReadAlongEbook(): Boolean {
        return (scopeRegistry as TestTitleData).isReadAlongEbook
    }

    fun logError(type: ErrorType) {
        // As in fetchPostPlaySuggestion, the toast is posted to the main dispatcher, so logError
        // can be called from any thread.
        CoroutineScope(Dispatchers.Main).launch {
            Toast.makeText(scopeRegistry as App, "logError: " + type, Toast.LENGTH_LONG).show()
        }
    }

    override fun onActive(callback: LoadTitleController.Callback?) {
        // Null is accepted and clears the callback. A non-null callback of any type other than
        // TitleDetailsFragment throws ClassCastException.
        logger = callback as TitleDetailsFragment?
    }

    // classId 16: the load itself runs in the standalone controller, which reports to the fragment
    // held in logger.
    override fun loadTitleData(titleId: Long, deepLinkUrl: String) {
        // A new controller is made for each call, and it keeps the callback that is current at
        // call time. A later onInactive does not detach it from a load already started.
        val controller = LoadTitleControllerImpl()
        controller.callback = logger as LoadTitleController.Callback?
        controller.loadTitleData(titleId, deepLinkUrl)
    }

    override fun onPostPlayPositionReached() {
    }

    override suspend fun removeBookmark(bookmark: Bookmark) {
        // The bookmark is removed through internalModifyBookmark under the same content id it was
        // added with.
        val contentId = (scopeRegistry as TestTitleData).contentId
        (logger as PostPlayInfoTableHelper).internalModifyBookmark(
                contentId,
                bookmark,
                false,
                true
        )
    }

    override suspend fun removeHighlight(highlight: Highlight) {
        val contentId = (scopeRegistry as TestTitleData).contentId
        (logger as PostPlayInfoTableHelper).deleteHighlight(contentId, highlight, false)
    }

    override fun reportPlaybackError(error: String) {
    }

    /**
     * A null location is ignored and nothing is written.
     */
    override suspend fun setLastLocation(lastLocation: LastLocation?) {
        // A non-null location is stored under the content id, and getLastLocation reads it back
        // from the same helper.
        if (lastLocation != null) {
            val contentId = (scopeRegistry as TestTitleData).contentId
            (logger as PostPlayInfoTableHelper).storeLastLocation(contentId, lastLocation, false)
        }
    }

    override fun setPaginationInfo(paginationInfo: PaginationInfo) {
        // Pagination is written per content id, while clearPaginationInfo removes the rows for all
        // titles.
        val contentId = (scopeRegistry as TestTitleData).contentId
        (logger as PostPlayInfoTableHelper).updatePaginationInfo(contentId, paginationInfo)
    }

    override suspend fun updateHighlight(highlight: Highlight): Highlight {
        val contentId = (scopeRegistry as TestTitleData).contentId
        (logger as PostPlayInfoTableHelper).updateHighlight(contentId, highlight, false)
        // The highlight passed in is returned, not a copy re-read from the database.
        return highlight
    }

    /**
     * The comic position is always stored under key 1.
     */
    suspend fun getComicLastLocation(): ComicLocation {
        return (instanceRegistry as ComicSQLiteOpenHelper).getLastLocation(1L)
    }

    suspend fun setLastLocation(location: ComicLocation) {
        (instanceRegistry as ComicSQLiteOpenHelper).setLastLocation(1L, location, false)
    }

    override fun getPresenter(viewType: Int): Presenter {
        return when (classId) {
            // Any view type other than 3 gets the plain title presenter.
            18 -> if (viewType == 3) scopeRegistry as BorrowedTitleListItemPresenter else instanceRegistry as TitleListItemPresenter
            // For classId 19, view type 2 and any unknown type fall to the spacer presenter.
            19 -> when (viewType) {
                0 -> scopeRegistry as Parameters.Builder
                1 -> logger as BundledContentTitlesPresenter
                else -> instanceRegistry as SpacerRowPresenter
            }
            else -> when (viewType) {
                0 -> instanceRegistry as SeriesTitleListItemPresenter
                2 -> logger as BorrowedTitleListItemPresenter
                else -> scopeRegistry as TitleListItemPresenter
            }
        }
    }

    override fun onInactive() {
        // After this, loadTitleData passes a null callback to new controllers until onActive is
        // called again.
        logger = null
    }
}
