// The datatransport role merged into this class casts to that library's package-private backend registry, and the
// glide engine role builds glide's package-private EngineJob; no app caller uses those roles.
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "UNCHECKED_CAST")

package com.soldavo.android.ui.widget.tooltip

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.soldavo.android.ui.leanback.graphics.BoundsRule
import com.bumptech.glide.load.engine.Engine
import com.bumptech.glide.load.engine.EngineJob
import androidx.core.util.Pools
import android.os.Bundle
import com.soldavo.android.bean.v4.Collection
import org.koin.java.KoinJavaComponent
import com.soldavo.android.R
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.SearchSuggestion
import com.soldavo.android.bean.SearchSuggestionSet
import com.soldavo.android.controller.BrowseCollectionGroupController
import com.soldavo.android.controller.BrowseCollectionGroupControllerImpl.CollectionType
import com.soldavo.android.controller.SearchController
import com.soldavo.android.download.DownloadSqlOpenHelper
import com.soldavo.android.ui.fragment.BrowseCollectionGroupFragment
import com.soldavo.android.ui.fragment.SearchFragment
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.Executor
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import com.soldavo.android.image.coil.request.Parameters
import com.google.android.datatransport.runtime.time.UptimeClock
import com.google.android.datatransport.runtime.time.WallTimeClock
import com.bumptech.glide.load.engine.executor.GlideExecutor
import com.soldavo.android.image.glide.pool.FactoryPools
import com.google.android.datatransport.runtime.backends.MetadataBackendRegistry
import com.google.android.datatransport.runtime.dagger.internal.Factory
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.repository.LibraryBrandingRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.WebServiceResponseMapper
import com.soldavo.android.webservices.manager.QueryBuilder
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import javax.inject.Provider
import com.soldavo.android.ui.uiutils.UuidKt
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.soldavo.android.webservices.manager.GraphQLResponseMapper
import org.apache.commons.io.IOUtils
import org.jdom2.Element
import org.jdom2.input.SAXBuilder
import com.soldavo.android.di.koin.Koin

/**
 * Each instance plays one role, chosen by classId, and the untyped fields below hold different
 * objects in each role. For example, role 2 keeps its web service in mMessageView and its callback
 * in mLayoutParams, while the ebook check keeps the download directory in mContentView. Every
 * method casts these fields to the type its role expects, so calling a method on an instance built
 * for another role can throw a cast exception.
 */
class TooltipPopup : BrowseCollectionGroupController, SearchController, Factory<Any> {
    // Selects which of the merged roles this instance plays.
    @JvmField
    var classId: Int
    /**
     * Holds a dispatcher, Context, GlideExecutor, Parameters.Builder or the downloads data store,
     * depending on the constructor.
     */
    @JvmField
    var mContext: Any? = null
    @JvmField
    var mContentView: Any? = null
    @JvmField
    var mMessageView: Any? = null
    /**
     * In role 2 this holds the callback; in the ebook check it holds the package file's full path.
     */
    @JvmField
    var mLayoutParams: Any? = null
    /**
     * Holds a SearchFragment, the kind id in role 2, the manifest id-to-href map in the ebook
     * check, an executor provider or a Rect.
     */
    @JvmField
    var mTmpDisplayFrame: Any? = null
    /**
     * Holds the pending suggestion Job, the CollectionType in role 2, the spine idref list in the
     * ebook check, or a guard provider.
     */
    @JvmField
    var mTmpAnchorPos: Any? = null
    @JvmField
    var mTmpAppPos: Any? = null

    /**
     * Runs synchronously on the caller's thread; initialize and fetchMore call it inside a
     * coroutine on mContext's dispatcher. Each cache key embeds the kind, the page and the fixed
     * page size of 30. For example, kind 7, page 2 in the featured branch gives
     * COLLECTIONS-FEATURED-7-2-30, so every page is cached separately.
     */
    fun fetchCollections(start: Int) {
        // The branch below is chosen by this ordinal, not by the bundle code that initialize read.
        val collectionType = (mTmpAnchorPos as CollectionType).ordinal
        val webService = mMessageView as WebServiceImpl
        // Stays -1 until initialize stores the kind from the bundle.
        val kindId = mTmpDisplayFrame as Long
        val graphQLWebService = webService.graphQLWebService
        // 0: library collections, 1: featured collections, otherwise all public collections
        val response: Response = when (collectionType) {
            // Any exception while building or executing the request becomes an ErrorResponse here
            // instead of propagating.
            0 -> try {
                val requestExecutor = graphQLWebService.httpClient
                val url = graphQLWebService.url
                val query = Koin.wrapQuery(
                    QueryBuilder.queryForCollections(
                        kindId = kindId, type = QueryBuilder.CollectionType.PRIVATE, audience = Audience.ALL, page = start,
                        pageSize = 30
                    )
                )
                val cacheKey = "COLLECTIONS-LIBRARY-$kindId-$start-30"
                requestExecutor.execute(
                    Request(
                        method = Method.POST, url = url, headers = graphQLWebService.defaultHeaders, jsonBody = query,
                        useAuthToken = true, cacheResponseWithKey = cacheKey,
                        responseParser = GraphQLResponseMapper(graphQLWebService, 27)
                    )
                )
            } catch (e: Throwable) {
                ErrorResponse()
            }
            1 -> try {
                val requestExecutor = graphQLWebService.httpClient
                val url = graphQLWebService.url
                val query = Koin.wrapQuery(
                    QueryBuilder.queryForCollections(
                        kindId = kindId, type = QueryBuilder.CollectionType.FEATURED, audience = Audience.ALL, page = start,
                        pageSize = 30
                    )
                )
                val cacheKey = "COLLECTIONS-FEATURED-$kindId-$start-30"
                requestExecutor.execute(
                    Request(
                        method = Method.POST, url = url, headers = graphQLWebService.defaultHeaders, jsonBody = query,
                        useAuthToken = true, cacheResponseWithKey = cacheKey,
                        responseParser = GraphQLResponseMapper(graphQLWebService, 27)
                    )
                )
            } catch (e: Throwable) {
                ErrorResponse()
            }
            else -> try {
                val requestExecutor = graphQLWebService.httpClient
                val url = graphQLWebService.url
                val query = Koin.wrapQuery(
                    QueryBuilder.queryForCollections(
                        kindId = kindId, type = QueryBuilder.CollectionType.PUBLIC, audience = Audience.ALL, page = start,
                        pageSize = 30
                    )
                )
                val cacheKey = "COLLECTIONS-ALL-$kindId-$start-30"
                requestExecutor.execute(
                    Request(
                        method = Method.POST, url = url, headers = graphQLWebService.defaultHeaders, jsonBody = query,
                        useAuthToken = true, cacheResponseWithKey = cacheKey,
                        responseParser = WebServiceResponseMapper(22)
                    )
                )
            } catch (e: Throwable) {
                ErrorResponse()
            }
        }
        // Any response that is not an OkWithDataResponse makes this cast throw. Callers catch that
        // and report onError, so a failed request never reaches onCollectionsFetched.
        val data = (response as OkWithDataResponse<*>).data as List<*>
        // Results are delivered on the main dispatcher with the label kept in mTmpAppPos; with no
        // callback set, they are dropped.
        CoroutineScope(Dispatchers.Main).launch {
            (mLayoutParams as BrowseCollectionGroupController.Callback?)?.onCollectionsFetched(mTmpAppPos as String, data as List<Collection>)
        }
    }

    /**
     * Role 2 keeps its callback in mLayoutParams, where fetchCollections delivers the results.
     */
    override fun setCallback(callback: BrowseCollectionGroupController.Callback?) {
        // onActive and onInactive also write this field for role 2, so whichever call came last
        // decides where results go.
        mLayoutParams = callback
    }

    /**
     * Role 2: reads the kind and collection type from the bundle, sets the label, then loads the
     * first page. A missing or unknown type is reported through onError.
     */
    override fun initialize(bundle: Bundle?) {
        // Work runs on the dispatcher in mContext, which the single-WebService constructor sets to
        // Dispatchers.IO.
        CoroutineScope(mContext as CoroutineDispatcher).launch {
            try {
                mTmpDisplayFrame = com.soldavo.android.ui.fragment.BundleUtil.extractKindIdFromBundle(bundle)
                // A null bundle or a missing key gives -1, which falls to the else branch, throws,
                // and ends in onError. Bundle code 0 maps to ALL, 1 to LIBRARY and 2 to FEATURED.
                when (bundle?.getInt("EXTRA_COLLECTION_TYPE", -1) ?: -1) {
                    0 -> { mTmpAnchorPos = CollectionType.ALL; mTmpAppPos = Framework.getString(R.string.all_collections_label) }
                    1 -> { mTmpAnchorPos = CollectionType.LIBRARY; mTmpAppPos = Framework.getString(R.string.library_collections_label) }
                    2 -> { mTmpAnchorPos = CollectionType.FEATURED; mTmpAppPos = Framework.getString(R.string.featured_collections_label) }
                    else -> throw Exception()
                }
                // Pages start at 1 here; fetchMore passes later page numbers straight through.
                fetchCollections(1)
            } catch (e: Throwable) {
                CoroutineScope(Dispatchers.Main).launch { (mLayoutParams as BrowseCollectionGroupController.Callback?)?.onError() }
            }
        }
    }

    /**
     * Role 2: loads the given page with the kind, type and label kept by initialize.
     */
    override fun fetchMore(page: Int) {
        // No state is reset here. Without an earlier initialize, the constructor defaults apply:
        // kind -1, type ALL and an empty label.
        CoroutineScope(mContext as CoroutineDispatcher).launch {
            try {
                fetchCollections(page)
            } catch (e: Throwable) {
                CoroutineScope(Dispatchers.Main).launch { (mLayoutParams as BrowseCollectionGroupController.Callback?)?.onError() }
            }
        }
    }

    /**
     * Loads up to 10 trending terms and hands them to the SearchFragment kept in mTmpDisplayFrame.
     * On any error nothing is delivered.
     */
    override fun fetchTrendingSearches() {
        // Any failure, including a bad cast or a non-OK response, is swallowed, so the fragment is
        // never notified.
        CoroutineScope(mContext as CoroutineDispatcher).launch {
            try {
                val restWebService = (mContentView as WebServiceImpl).restWebService
                // Asks for 10 entries through the limit form field, sends the kids-mode header,
                // and caches the result under a fixed key independent of the user's input.
                val response: Response = restWebService.httpClient.execute(
                    Request(
                        url = restWebService.urlProvider.baseUrl + "/trendingsearch",
                        formBody = mapOf("limit" to "10"),
                        useAuthToken = true,
                        cacheResponseWithKey = "TRENDING-SEARCHES-10",
                        useKidsModeHeader = true,
                        responseParser = { restWebService.parseTrendingSearches(it) }
                    )
                )
                val trendingSearches = (response as OkWithDataResponse<List<String>>).data
                // The fragment is read when the main coroutine runs, so after onInactive has
                // cleared it the list is dropped.
                CoroutineScope(Dispatchers.Main).launch {
                    (mTmpDisplayFrame as SearchFragment?)?.onTrendingSearches(trendingSearches)
                }
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Builds one flat display list in the order series, then titles, then artists, putting a
     * HEADER item with a localized label before each non-empty group. For example, 2 series, no
     * titles and 3 artists give 7 items: header, 2 series, header, 3 artists. Any failure yields
     * an empty list, so the fragment cannot tell an error from no matches.
     */
    private fun internalFetchSuggestions(search: String): List<SearchSuggestion> {
        return try {
            val response = (mContentView as WebServiceImpl).getSearchSuggestions(search)
            val data = (response as OkWithDataResponse<*>).data as SearchSuggestionSet
            val suggestions = ArrayList<SearchSuggestion>()
            val series = data.series
            val artists = data.artists
            val titles = data.titles
            if (series.isNotEmpty()) {
                val label = Framework.getString(R.string.series_label)
                val header = SearchSuggestion()
                header.label = label
                header.type = SearchSuggestion.Type.HEADER
                suggestions.add(header)
                suggestions.addAll(data.series as List<SearchSuggestion>)
            }
            if (titles.isNotEmpty()) {
                val label = Framework.getString(R.string.titles_heading)
                val header = SearchSuggestion()
                header.label = label
                header.type = SearchSuggestion.Type.HEADER
                suggestions.add(header)
                suggestions.addAll(titles as List<SearchSuggestion>)
            }
            if (artists.isNotEmpty()) {
                val label = Framework.getString(R.string.artists_label)
                val header = SearchSuggestion()
                header.label = label
                header.type = SearchSuggestion.Type.HEADER
                suggestions.add(header)
                suggestions.addAll(artists as List<SearchSuggestion>)
            }
            suggestions
        } catch (e: Throwable) {
            emptyList()
        }
    }

    /**
     * A fragment of the wrong type for the role makes the cast throw.
     */
    override fun onActive(data: Any?) {
        when (classId) {
            2 -> {
                mLayoutParams = data as BrowseCollectionGroupFragment?
            }
            else -> mTmpDisplayFrame = data as SearchFragment?

        }

    }


    /**
     * Must run after parseContainerXMLChildren, which sets the package path in mLayoutParams that
     * is joined to the base directory here. The whole file is read into memory, decrypted by the
     * BoundsRule in mTmpAppPos, parsed, and walked by listOPFChildren to fill the manifest map and
     * the spine list.
     */
    @Throws(Exception::class)
    fun parseOPF() {
        var `is`: ByteArrayInputStream? = null
        var fis: FileInputStream? = null
        try {
            fis = FileInputStream(
                File(
                    mContentView.toString() + "/" + mLayoutParams.toString()
                )
            )
            // isDownloadForContentValid sets this BoundsRule before the parse, so the error only
            // arises when this is called some other way.
            val drmManager = mTmpAppPos as BoundsRule?
                ?: throw UninitializedPropertyAccessException("lateinit property drmManager has not been initialized")
            `is` = ByteArrayInputStream(drmManager.decrypt(IOUtils.toByteArray(fis)))
            val builder = SAXBuilder()
            val document = builder.build(`is`)
            val root = document.rootElement
            listOPFChildren(root)
        } finally {
            // Both streams are closed even when parsing throws, each in its own guard so a failure
            // closing one still closes the other.
            try {
                IOUtils.closeQuietly(fis)
            } catch (e: Throwable) {
            }
            try {
                IOUtils.closeQuietly(`is`)
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Order matters: container.xml gives the package path and its directory, parseOPF fills the
     * manifest and spine, and only then are the spine files checked on disk. Any failure
     * propagates to the caller.
     */
    fun determineOPFPath() {
        var `is`: ByteArrayInputStream? = null
        var fis: FileInputStream? = null
        try {
            fis = FileInputStream(
                File(
                    mContentView.toString() + "/META-INF/container.xml"
                )
            )
            val drmManager = mTmpAppPos as BoundsRule?
                ?: throw UninitializedPropertyAccessException("lateinit property drmManager has not been initialized")
            `is` = ByteArrayInputStream(drmManager.decrypt(IOUtils.toByteArray(fis)))

            val builder = SAXBuilder()
            val document = builder.build(`is`)
            val root = document.rootElement
            parseContainerXMLChildren(root)

            parseOPF()
            // Count spine entries whose files are missing on disk.
            val files = mTmpAnchorPos as ArrayList<String>
            var invalid = 0
            // Each spine idref is resolved through the manifest map. An idref with no href or a
            // blank one is not counted as missing, yet it still counts in the total below.
            for (ref in files) {
                val realHref = (mTmpDisplayFrame as LinkedHashMap<String, String?>)[ref]
                if (realHref != null && realHref.isNotBlank()) {
                    // The path is base directory plus content directory plus href. For example,
                    // base /d, mMessageView /OEBPS/ and href ch1.html give /d/OEBPS/ch1.html.
                    val htmlFile =
                        File(mContentView as String, mMessageView as String + realHref)
                    if (!htmlFile.exists()) {
                        invalid++
                    }
                }

            }
            // For example, 3 missing of 5 gives 0.6 and throws, while exactly half passes. With an
            // empty spine, 0/0 is NaN and NaN > 0.5 is false, so the check passes.
            val pct = invalid.toFloat() / files.toTypedArray().size
            if (pct > 0.5) {

                // This exception makes isDownloadForContentValid return false.
                throw (Exception("TOO MANY MISSING FILES!!"))
            }
        } finally {
            try {
                IOUtils.closeQuietly(fis)
            } catch (e: Throwable) {
            }
            try {
                IOUtils.closeQuietly(`is`)
            } catch (e: Throwable) {
            }
        }


    }

    /**
     * Cancels the previously launched suggestion job before starting a new one. A value that is
     * not a Job makes the cast throw, which is ignored.
     */
    override fun fetchSearchSuggestions(search: String) {
        try {
            (mTmpAnchorPos as Job?)?.cancel()
        } catch (e: Throwable) {
        }
        mTmpAnchorPos = null
        mTmpAnchorPos = CoroutineScope(mContext as CoroutineDispatcher).launch {
            val suggestions = internalFetchSuggestions(search)
            // Suggestions reach the fragment on the main dispatcher; after onInactive the fragment
            // is null and they are dropped.
            CoroutineScope(Dispatchers.Main).launch { (mTmpDisplayFrame as SearchFragment?)?.onSearchSuggestions(suggestions) }
        }
    }

    /**
     * Returns true only for an ebook that the download manager reports as downloaded and whose
     * files pass determineOPFPath. Any other kind, or any exception while reading, decrypting or
     * checking, gives false.
     */
    suspend fun isDownloadForContentValid(content: PlayableContent): Boolean {
        try {
            if (content.kindName == KindName.EBOOK) {
                if (Framework.instance.downloadManager.isTitleDownloaded(content.contentId)) {

                    // State left by a previous title is cleared first, so its manifest entries and
                    // spine refs cannot mix with this one's.
                    mContentView = ""
                    mMessageView = ""
                    mLayoutParams = ""
                    (mTmpDisplayFrame as LinkedHashMap<String, String>).clear()
                    (mTmpAnchorPos as ArrayList<String>).clear()

                    // mContext here is the downloads data store set by the Int constructor, cast
                    // to DownloadSqlOpenHelper.
                    mContentView =
                        (mContext as DownloadSqlOpenHelper).getDownloadMetaData(content.contentId).downloadBaseLocation
                    // A new BoundsRule is built for each content item and used for every decrypt
                    // in this check.
                    mTmpAppPos = BoundsRule(content)
                    determineOPFPath()
                    return true
                }
            }
        } catch (e: Throwable) {
        }
        return false
    }

    /**
     * Walks the tree recursively, stopping at leaves and at manifest and spine elements. Manifest
     * children add id-to-href pairs; a repeated id overwrites the href but keeps the key's first
     * position in the LinkedHashMap. Spine children append their idref in document order, which
     * fixes the order of checks in determineOPFPath.
     */
    fun listOPFChildren(element: Element) {
        val children = element.children
        if (children.size == 0) {
            return
        }
        if (element.name.equals("manifest", ignoreCase = true)) {
            for (opfChild in element.children) {
                val id = opfChild.getAttributeValue("id")
                val href = opfChild.getAttributeValue("href")
                (mTmpDisplayFrame as LinkedHashMap<String, String>)[id] = href
            }
            return
        }
        if (element.name.equals("spine", ignoreCase = true)) {
            for (opfChild in element.children) {
                val idref = opfChild.getAttributeValue("idref")
                (mTmpAnchorPos as ArrayList<String>).add(idref)
            }
            return
        }
        for (opfChild in element.children) {
            listOPFChildren(opfChild)
        }
    }

    /**
     * Role 2 only drops its callback. Other roles drop the fragment and cancel the pending
     * suggestion job; a value that is not a Job makes the cast throw, which is ignored, and the
     * field is cleared either way.
     */
    override fun onInactive() {
        when (classId) {
            2
            -> mLayoutParams = null
            else -> {
                mTmpDisplayFrame = null
                try {
                    (mTmpAnchorPos as Job?)?.cancel()
                } catch (e: Throwable) {
                }
                mTmpAnchorPos = null
            }
        }

    }

    /**
     * Finds the first rootfile under container/rootfiles whose media-type matches the package
     * type, ignoring case, and stops there. A missing media-type attribute does not match. Without
     * a match both fields keep their earlier values, which isDownloadForContentValid resets to
     * empty strings.
     */
    fun parseContainerXMLChildren(ele: Element) {
        val children = ele.children
        if (children.size == 0) {
            return
        }
        if (ele.name.equals("container", ignoreCase = true)) {
            for (opfChild in ele.children) {
                if (opfChild.name.equals("rootfiles", ignoreCase = true)) {
                    for (gOpfChild in opfChild.children) {
                        if (gOpfChild.name.equals(
                                "rootfile",
                                ignoreCase = true
                            ) && gOpfChild.getAttributeValue("media-type").equals(
                                "application/oebps-package+xml", ignoreCase = true
                            )
                        ) {
                            mLayoutParams = gOpfChild.getAttributeValue("full-path")
                            // Keeps the directory with a slash on both ends. For example,
                            // OEBPS/content.opf gives /OEBPS/, and a bare content.opf gives /.
                            if ((mLayoutParams as String).contains("/")) {
                                mMessageView =
                                    "/" + (mLayoutParams as String).substring(0, (mLayoutParams as String).lastIndexOf("/")) + "/"
                            } else {
                                mMessageView = "/"
                            }
                            return
                        }
                    }
                }
            }
            return
        }
        for (opfChild in ele.children) {
            parseContainerXMLChildren(opfChild)
        }
    }


    /**
     * For every id but 5, prepares the ebook check: the downloads data store, empty path strings,
     * an empty manifest map and an empty spine list. With 5, all fields stay null.
     */
    constructor(classId: Int) {
        this.classId = classId
        if (classId != 5) {
            mContext = Framework.instance.downloadsDataStore
            mContentView = ""
            mMessageView = ""
            mLayoutParams = ""
            mTmpDisplayFrame = LinkedHashMap<String, String>()
            mTmpAnchorPos = ArrayList<String>()
        }
    }

    /**
     * The web service in mContentView serves trending searches and suggestions. mTmpDisplayFrame
     * and mTmpAnchorPos start null, and later hold the fragment and the suggestion job.
     */
    constructor(
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
        messagesWebService: WebService?,
        libraryBrandingRepository: LibraryBrandingRepository =
            KoinJavaComponent.get<LibraryBrandingRepository>(LibraryBrandingRepository::class.java) as LibraryBrandingRepository
    ) {
        classId = 3
        this.mContext = dispatcher
        mContentView = messagesWebService
        mMessageView = libraryBrandingRepository
        mLayoutParams = Framework.instance.userPreferencesDataStore
        mTmpAppPos = Framework.instance.businessAnalyticsService

    }


    /**
     * Builds layout params for a wrap-content, translucent sub-panel window. The focusable and
     * touchable flags are cleared, so the window neither takes focus nor receives touches. The two
     * IntArray(2) fields have room for an x,y pair each.
     */
    constructor(context: Context) {
        classId = 0
        val params = WindowManager.LayoutParams()
        mLayoutParams = params
        mTmpDisplayFrame = Rect()
        mTmpAnchorPos = IntArray(2)
        mTmpAppPos = IntArray(2)
        this.mContext = context
        mContentView = LayoutInflater.from(context).inflate(R.layout.abc_tooltip, null)
        mMessageView = (mContentView as View).findViewById<View>(R.id.message) as TextView
        params.title = "TooltipPopup"
        params.packageName = context.packageName

        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.format = PixelFormat.TRANSLUCENT
        params.windowAnimations = R.style.Animation_AppCompat_Tooltip
        params.flags =
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
    }

    /**
     * Starts with kind -1, type ALL and an empty label; initialize replaces all three.
     */
    constructor(messagesWebService: WebService?) {
        classId = 2
        mContext = (Dispatchers.IO)
        mContentView = (Framework.instance.businessAnalyticsService)
        mMessageView = messagesWebService

        mTmpDisplayFrame = -1L
        mTmpAnchorPos = CollectionType.ALL
        mTmpAppPos = ""
    }

    /**
     * Stores each provider in the field that get reads it from, in the same order as Uploader's
     * constructor arguments.
     */
    constructor(
        contextProvider: Parameters.Builder?,
        backendRegistryProvider: Provider<*>?,
        eventStoreProvider: Provider<*>?,
        schedulerProvider: Provider<*>?,
        executorProvider: Provider<*>?,
        guardProvider: Provider<*>?,
        clientHealthMetricsStoreProvider: Provider<*>?

    ) {
        classId = 6
        this.mContext = contextProvider

        this.mContentView = backendRegistryProvider
        this.mMessageView = eventStoreProvider
        this.mLayoutParams = schedulerProvider
        this.mTmpDisplayFrame = executorProvider
        this.mTmpAnchorPos = guardProvider
        this.mTmpAppPos = clientHealthMetricsStoreProvider
    }

    constructor(
        firstExecutor: GlideExecutor?,
        secondExecutor: GlideExecutor?,
        thirdExecutor: GlideExecutor?,
        fourthExecutor: GlideExecutor?,
        firstEngine: Engine?,
        secondEngine: Engine?
    ) {
        classId = 1
        // The factory reads mTmpAppPos only when it creates a job, after this assignment has
        // finished, so each EngineJob receives the pool that created it. The pool is created with
        // 150 as its size.
        mTmpAppPos = FactoryPools.threadSafe(150, com.bumptech.glide.util.pool.FactoryPools.Factory<EngineJob<*>> {
            EngineJob<Any>(firstExecutor, secondExecutor, thirdExecutor, fourthExecutor, firstEngine, secondEngine,
                mTmpAppPos as Pools.Pool<EngineJob<*>>)
        })
        this.mContext = firstExecutor
        this.mContentView = secondExecutor
        this.mMessageView = thirdExecutor
        this.mLayoutParams = fourthExecutor
        this.mTmpDisplayFrame = firstEngine
        this.mTmpAnchorPos = secondEngine
    }

    /**
     * Builds a new Uploader on every call and resolves each provider at that moment. The Context
     * is the entries value of the stored Parameters.Builder, and both clocks are new instances
     * each time.
     */
    override fun get(): Any {
        return Uploader(
            ((mContext as Parameters.Builder).entries as Context),
            ((mContentView as Provider<*>).get() as MetadataBackendRegistry),
            ((mMessageView as Provider<*>).get() as EventStore),
            ((mLayoutParams as Provider<*>).get() as JobInfoScheduler),
            ((mTmpDisplayFrame as Provider<*>).get() as Executor),
            ((mTmpAnchorPos as Provider<*>).get() as SynchronizationGuard),
            WallTimeClock(),
            UptimeClock(),
            ((mTmpAppPos as Provider<*>).get() as ClientHealthMetricsStore)
        )
    }

}
