/*
 * Drives a browse screen that lists titles for one publisher, collection, genre, tag or subject,
 * chosen from the Bundle passed to initialize. initialize reads user preferences and filter labels
 * on an IO coroutine, resolves the screen title and id for the first source the Bundle matches,
 * then loads page 1 with default filters. refine loads later pages or filter changes through the
 * same fetchTitles path. fetchTitles builds search criteria from the ids that initialize stored,
 * so refine depends on a successful initialize. Results and errors go back to callback on the main
 * dispatcher, and each non-empty page is also reported to the analytics service.
 */
package com.soldavo.android.controller

import android.os.Bundle
import com.soldavo.android.R
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Publisher
import com.soldavo.android.bean.Subject
import com.soldavo.android.bean.Tag
import com.soldavo.android.ui.fragment.GenericBrowseFragment
import com.soldavo.android.util.AESCryptoUtil
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.bean.graphql.v2.FilterLabels
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.bean.graphql.v2.SearchResult
import com.soldavo.android.bean.v4.Collection
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.GraphQLResponseMapper
import com.soldavo.android.webservices.manager.QueryBuilder
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.soldavo.android.di.koin.Koin
import com.soldavo.android.ui.fragment.BundleUtil

class GenericBrowseControllerImpl(private val webService: WebService) : GenericBrowseController {

    /**
     * initialize and refine each launch on a fresh CoroutineScope built on this dispatcher, and
     * nothing in this class cancels those jobs.
     */
    val dispatcher: CoroutineDispatcher = Dispatchers.IO

    private val framework: Framework = Framework.instance
    /**
     * Every delivery to the UI goes through a safe call, so results that arrive while callback is
     * null are dropped.
     */
    var callback: GenericBrowseFragment? = null

    /**
     * This is set only inside a non-null initialize. fetchTitles reads it for analytics, so a
     * refine before that point throws there, and refine's catch turns it into onError.
     */
    private lateinit var arguments: Bundle

    val businessAnalyticsWebService: BusinessAnalyticsServiceImpl = framework.businessAnalyticsService
    /**
     * Used as the page size for every search request.
     */
    private val infiniteScrollLimit = Framework.deviceConfiguration.infiniteScrollLimit

    /**
     * Each branch of initialize that does not throw sets this to ALL_TITLES before fetchTitles
     * reads it.
     */
    private lateinit var defaultAvailabilityType: AvailabilityType

    /**
     * -1 and the empty string mean the value is not set. Initialize fills only the id for the
     * matched source, but all of them are passed to toSearchCriteria.
     */
    private var publisherId: Long = -1
    private var collectionId: Long = -1
    private var genreId: Long = -1
    private var tagId: Long = -1
    private var kindId: Long = -1
    private var subjectId: String = ""
    private var screenTitle: String = ""
    /**
     * Never reassigned, so onResults always receives EBOOK.
     */
    private val kindName: KindName = KindName.EBOOK
    private var sort: Sort = Sort.NONE
    private var isSingleKind = false

    /**
     * Starts empty and keeps its previous value when fetching labels fails.
     */
    private var filterLabels = FilterLabels()

    private var ppuEnabled = false
    private var estEnabled = false
    private var requestsEnabled = false
    private var kidsModeEnabled = false

    /**
     * Example: estEnabled false and requestsEnabled true gives true, and the value is only set
     * once initialize has started.
     */
    override var availabilityFilterVisible = false

    override fun onInactive() {
        throw NullPointerException()
    }

    /**
     * The whole setup runs on dispatcher. A null Bundle skips preferences and goes straight to the
     * error path, because the && short-circuits before the lambda runs.
     */
    override fun initialize(arguments: Bundle?) {
        CoroutineScope(dispatcher).launch {
            // The immediately invoked lambda returns true only when every step succeeds. Any throw
            // inside it, including the deliberate "FAILED TO INITIALIZE!" exceptions, becomes
            // false and routes to onError.
            if (!(arguments != null && {
                    try {
                        // The Bundle is stored first so fetchTitles can later re-read it for
                        // analytics.
                        this@GenericBrowseControllerImpl.arguments = arguments

                        var preferences = framework.userPreferencesDataStore
                        ppuEnabled =
                                preferences.internalGetBooleanValueForColumn("ppu_enabled")
                        estEnabled =
                                preferences.internalGetBooleanValueForColumn("est_enabled")
                        requestsEnabled =
                                preferences.internalGetBooleanValueForColumn("requests_enabled")
                        kidsModeEnabled =
                                preferences.internalGetBooleanValueForColumn("kids_mode")

                        availabilityFilterVisible = estEnabled || requestsEnabled

                        // A response that is not an OkWithDataResponse fails the cast, and the
                        // catch keeps the current labels.
                        filterLabels = try {
                            (webService.getFilterLabels() as OkWithDataResponse<FilterLabels>).data
                        } catch (th: Throwable) {
                            filterLabels
                        }

                        // These are read before the branch below. The genre branch can later
                        // replace kindId with the genre's own kind.
                        sort = BundleUtil.extractSort(arguments)
                        publisherId = BundleUtil.extractPublisherId(arguments)
                        kindId = BundleUtil.extractKindIdFromBundle(arguments)
                        isSingleKind = arguments.getBoolean("EXTRA_IS_SINGLE_KIND", false)

                        // The branch order decides precedence: a Bundle with both a publisher id
                        // and collection data is treated as a publisher screen. fetchTitles
                        // repeats this order so its analytics view matches.
                        if (BundleUtil.extractPublisherId(arguments) != -1L) {
                            // The publisher is queried directly through the GraphQL client. The
                            // cast to WebServiceImpl or a failed request makes the catch return
                            // null.
                            val response: Response? = try {
                                val graphQLWebService = (webService as WebServiceImpl).graphQLWebService
                                graphQLWebService.httpClient.execute(
                                    Request(
                                        method = Method.POST,
                                        url = graphQLWebService.url,
                                        headers = graphQLWebService.defaultHeaders,
                                        jsonBody = Koin.wrapQuery(
                                            QueryBuilder.queryForPublisher(
                                                publisherId,
                                                "id name imageFileName",
                                                Audience.ALL
                                            )
                                        ),
                                        useAuthToken = true,
                                        responseParser = GraphQLResponseMapper(graphQLWebService, 12)
                                    )
                                )
                            } catch (th: Throwable) {
                                null
                            }

                            // A null or non-OK response fails the cast, so data becomes null.
                            val data = try {
                                (response as OkWithDataResponse<Publisher>).data
                            } catch (th: Throwable) {
                                null
                            }

                            // Unlike the other branches, a missing publisher does not fail
                            // initialization. The title keeps its previous value, which is empty
                            // on the first call, and browsing continues with publisherId.
                            screenTitle = data?.name ?: screenTitle

                            defaultAvailabilityType = AvailabilityType.ALL_TITLES
                        } else if (BundleUtil.hasCollectionData(arguments)) {
                            // A Collection object in the Bundle is used when present. Only without
                            // one is it fetched by EXTRA_COLLECTION_ID, which defaults to -1.
                            val data = try {
                                BundleUtil.extractCollection(arguments)
                                    ?: (webService.legacyGetCollection(
                                            arguments.getLong(
                                                    "EXTRA_COLLECTION_ID",
                                                    -1
                                            )
                                    ) as OkWithDataResponse<Collection?>).data
                            } catch (th: Throwable) {
                                null
                            }

                            // A collection that could not be resolved aborts initialization
                            // through the outer catch.
                            if (data == null) {
                                throw Exception("FAILED TO INITIALIZE!")
                            }

                            screenTitle = data.label
                            collectionId = data.id

                            defaultAvailabilityType = AvailabilityType.ALL_TITLES
                        } else if (BundleUtil.hasGenreData(arguments)) {
                            val data = try {
                                // as? yields null when the extra is missing or of another type,
                                // and the genre is then fetched by id.
                                arguments.getSerializable("EXTRA_GENRE") as? Genre
                                    ?: (webService.legacyGetGenre(BundleUtil.extractGenreId(arguments)) as OkWithDataResponse<Genre?>).data
                            } catch (th: Throwable) {
                                null
                            }

                            if (data == null) {
                                throw Exception("FAILED TO INITIALIZE!")
                            }

                            screenTitle = data.label
                            genreId = data.id

                            // The genre's kind overrides the kind read from the Bundle, so the
                            // default kind filter follows the genre.
                            kindId = data.kindId

                            defaultAvailabilityType = AvailabilityType.ALL_TITLES
                        } else if (arguments.getLong("EXTRA_TAG_ID", -1) != -1L) {
                            val data = try {
                                (webService.legacyGetTag(
                                        arguments.getLong(
                                                "EXTRA_TAG_ID",
                                                -1
                                        )
                                ) as OkWithDataResponse<Tag?>).data
                            } catch (th: Throwable) {
                                null
                            }

                            if (data == null) {
                                throw Exception("FAILED TO INITIALIZE!")
                            }

                            screenTitle = data.label
                            tagId = data.id

                            defaultAvailabilityType = AvailabilityType.ALL_TITLES
                        } else if (arguments.containsKey("EXTRA_SUBJECT_ID")) {
                            screenTitle = arguments.getString("EXTRA_LABEL", "") ?: ""
                            subjectId = arguments.getString("EXTRA_SUBJECT_ID", "") ?: ""

                            if (subjectId.isBlank()) {
                                throw Exception("FAILED TO INITIALIZE!")
                            }

                            defaultAvailabilityType = AvailabilityType.ALL_TITLES
                        } else {
                            throw Exception("FAILED TO INITIALIZE!")
                        }

                        true
                    } catch (t: Throwable) {
                        false
                    }
                }.invoke())) {

                // This runs on the IO coroutine, so the error is posted to the main dispatcher
                // before touching callback.
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onError(
                            Framework.getString(R.string.generic_error)
                    )
                }
            } else {
                try {
                    // The first load always requests page 1. The negated isSingleKind flag is
                    // passed through to the default-filter builder unchanged.
                    fetchTitles(
                        1,
                        AESCryptoUtil.getDefaultSelectedFiltersForGenericBrowse(
                            filterLabels,
                            kindId,
                            defaultAvailabilityType,
                            sort,
                            !isSingleKind,
                            ppuEnabled,
                            estEnabled,
                            requestsEnabled
                        )
                    )
                } catch (t: Throwable) {
                    CoroutineScope(Dispatchers.Main).launch {
                        callback?.onError(Framework.getString(R.string.generic_error))
                    }
                }
            }
        }
    }

    /**
     * The caller picks the page number and filters. Failures are handled the same way as the
     * initial load.
     */
    override fun refine(page: Int, selectedFilters: Map<FilterType, Filter>) {
        CoroutineScope(dispatcher).launch {
            try {
                fetchTitles(
                    page,
                    selectedFilters
                )
            } catch (t: Throwable) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onError(Framework.getString(R.string.generic_error))
                }
            }
        }
    }

    /**
     * Runs on the caller's IO coroutine. A non-OK search makes the cast below throw, and that
     * exception propagates to the caller's catch, which posts onError.
     */
    @Throws(Exception::class)
    private fun fetchTitles(pageNumber: Int, selectedFilters: Map<FilterType, Filter>) {
        // The tag id is not a parameter of this call, so it is added to the result with copy.
        val searchCriteria = AESCryptoUtil.toSearchCriteria(
            kidsModeEnabled,
            selectedFilters,
            collectionId = collectionId,
            genreId = genreId,
            publisherId = publisherId,
            subjectId = subjectId,
            pageSize = infiniteScrollLimit,
            selectedPage = pageNumber
        ).copy(tagId = tagId)
        val response = (webService as WebServiceImpl).search(searchCriteria) as OkWithDataResponse<SearchResult>
        val data = response.data
        var searchAggregate = data.aggregations

        // update the filters with new counts
        val newFilters = AESCryptoUtil.generateNewFilters(
            selectedFilters,
            searchAggregate,
            filterLabels,
            defaultAvailabilityType,
            ppuEnabled,
            estEnabled,
            requestsEnabled,
            kidsModeEnabled
        )

        // On single-kind screens the caller's KIND filter replaces the regenerated one. If
        // selectedFilters has no KIND entry, the !! throws and is swallowed, leaving the generated
        // filter.
        try {
            if (isSingleKind) {
                val filterType: FilterType = FilterType.KIND
                newFilters[filterType] = selectedFilters[filterType]!!
            }
        } catch (ignored: Throwable) {
        }

        // Results are queued to the main dispatcher before analytics runs. An exception thrown in
        // the analytics step therefore reaches the caller's catch after the results are already
        // posted.
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onResults(
                screenTitle,
                pageNumber,
                kindName,
                estEnabled,
                (data.hits ?: emptyList<TitleListItem>()) as List<TitleListItem>,
                newFilters
            )
        }

        // Analytics fires for every non-empty page, including pages loaded through refine.
        data.hits?.let {
            if (it.isNotEmpty()) {
                // The stored Bundle is checked in the same order as in initialize to pick the view
                // name and id.
                val arguments = arguments
                var view: BusinessAnalyticsViewName = BusinessAnalyticsViewName.UNKNOWN
                // The id is sent as id.toString(). It stays "-1" when no branch sets it, for
                // example on a subject screen whose EXTRA_SUBJECT is not a Subject. If a
                // collection comes from an object without an id, it becomes "null". A collection
                // Bundle with EXTRA_COLLECTION_ID 42 gives "42".
                var id: Any? = -1L
                try {
                    if (BundleUtil.extractPublisherId(arguments) != -1L) {
                        view = BusinessAnalyticsViewName.BROWSE_COMIC_PUBLISHER
                        id = BundleUtil.extractPublisherId(arguments)
                    } else if (BundleUtil.hasCollectionData(arguments)) {
                        id = if (arguments.getLong("EXTRA_COLLECTION_ID", -1) != -1L) {
                            arguments.getLong("EXTRA_COLLECTION_ID", -1)
                        } else {
                            BundleUtil.extractCollection(arguments)?.id
                        }
                        view = BusinessAnalyticsViewName.BROWSE_KIND_COLLECTIONS
                    } else if (BundleUtil.hasGenreData(arguments)) {
                        id = BundleUtil.extractGenreId(arguments)
                        view = BusinessAnalyticsViewName.BROWSE_GENRE
                    } else if (arguments.getLong("EXTRA_TAG_ID", -1) != -1L) {
                        view = BusinessAnalyticsViewName.BROWSE_TAG
                        id = arguments.getLong("EXTRA_TAG_ID", -1)
                    } else if (arguments.containsKey("EXTRA_SUBJECT_ID")) {
                        view = BusinessAnalyticsViewName.BROWSE_SUBJECT
                        (arguments.getSerializable("EXTRA_SUBJECT") as? Subject)?.let { subject ->
                            id = subject.id
                        }
                    }
                } catch (ignored: Throwable) {
                }
                businessAnalyticsWebService.onGridViewLoaded(
                    view,
                    id.toString(),
                    data.hits,
                    searchCriteria,
                    data.algorithm
                )
            }
        }
    }

    /**
     * Commands carry the parameters for initialize and refine. Refine types its filter values as
     * Any, so they must be cast to Filter before they can be passed to refine.
     */
    sealed class ControllerCommand : Controller.ControllerCommand {
        class Initialize(@JvmField val arguments: Bundle?) : ControllerCommand()
        class Refine(@JvmField val page: Int, @JvmField val selectedFilters: Map<FilterType, Any>) : ControllerCommand()
    }
}
