/*
 * Loads the TV home screen's data once, when the view model is created, and publishes it as a
 * single HomeState through a StateFlow. The state is first switched to Loaded with every section
 * marked Loading. A promo carousel, three title carousels and the list of enabled kinds are then
 * fetched in parallel on the IO dispatcher inside a supervisorScope. One collector coroutine per
 * fetch awaits its result and replaces only its own section through MutableStateFlow.update, or
 * writes an Error state for that section if the await throws. When the enabled kinds arrive,
 * Popular carousels for the TELEVISION and MOVIE kinds are added to the carousel map and filled by
 * further coroutines.
 */
package o.com.soldavo.android.compose.tv.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.soldavo.android.R
import com.soldavo.android.bean.HomePopularResult
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.RecommendedTitlesData
import com.soldavo.android.bean.graphql.TrendingTitlesData
import com.soldavo.android.bean.v4.HomeBorrowedTitleListItem
import com.soldavo.android.bean.v4.Promo
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import com.soldavo.android.compose.tv.common.components.carousel.CarouselModel
import com.soldavo.android.compose.tv.common.components.carousel.CarouselState
import com.soldavo.android.compose.tv.common.components.promo.PromoModel
import com.soldavo.android.compose.tv.common.components.promoCarousel.PromoCarouselState
import com.soldavo.android.compose.tv.common.components.titleListItem.TitleListItemModel
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.WebServiceAudience
import com.soldavo.android.webservices.manager.`GraphQLWebServiceImpl$$ExternalSyntheticLambda3`
import com.soldavo.android.webservices.manager.Query.ObjectQueryParameter
import com.soldavo.android.webservices.manager.Query.QueryBlock
import com.soldavo.android.webservices.manager.QueryBuilder
import com.soldavo.android.webservices.manager.WebServiceImpl
import com.squareup.picasso.LruCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import kotlinx.serialization.`SerializersCacheKt$$ExternalSyntheticLambda0`
import com.soldavo.android.di.koin.Koin
import kotlin.collections.listOf

/**
 * Has no methods besides init, so constructing the view model starts the home requests. framework
 * supplies webService, which most fetches below cast to WebServiceImpl to reach its
 * graphQLWebService.
 */
class HomeViewModel(
    val framework: ComposeTvFrameworkImpl
) : ViewModel() {

    /**
     * This flow is public and mutable, so other code can also write to it. Each update block below
     * changes only a Loaded state and passes any other state through untouched. The flow starts as
     * Loading, but init replaces it with Loaded before any request begins.
     */
    val _stateFlow = MutableStateFlow<HomeState>(HomeState.Loading)
    /**
     * This is a read-only view of the same flow. StateFlow conflates values, so a slow collector
     * may see only the latest of several quick section updates, and a value equal to the current
     * one is not emitted again.
     */
    val stateFlow = _stateFlow.asStateFlow()

    init {
        // viewModelScope is cancelled when the view model is cleared. Every async and launch below
        // is a child of this coroutine, so all of them are cancelled with it.
        viewModelScope.launch {
            // The isLoading flag goes false at once, and each section carries its own Loading
            // state instead. mapOf keeps insertion order and the later toMutableMap copies keep it
            // too, so Recommended, RecentlyBorrowed and Trending stay first and Popular entries
            // are appended after them.
            _stateFlow.emit(
                HomeState.Loaded(
                    model = HomeModel(
                        isLoading = false,
                        promoCarouselState = PromoCarouselState.Loading,
                        carouselMap = mapOf(
                            CarouselModel.Recommended to CarouselState.Loading,
                            CarouselModel.RecentlyBorrowed to CarouselState.Loading,
                            CarouselModel.Trending to CarouselState.Loading
                        )
                    )
                )
            )

            // In a supervisorScope a failing child cancels neither its siblings nor the scope, so
            // one failed request does not stop the other sections. The failure surfaces only when
            // its Deferred is awaited in the collectors below. The scope returns once every child
            // has finished, including the nested Popular launches.
            supervisorScope {
                // Runs on Dispatchers.IO so the request does not run on the main dispatcher that
                // viewModelScope uses by default.
                val promoCarouselDeferred = async(Dispatchers.IO) {
                    val audience = Audience.ALL
                    // This cast sits outside the try below. If webService is not a WebServiceImpl,
                    // the exception fails the Deferred and the promo collector writes
                    // PromoCarouselState.Error.
                    val graphQLWebService = (framework.webService as WebServiceImpl).graphQLWebService
                    // Any Throwable from building or executing the request becomes an
                    // ErrorResponse, which fails the OkWithDataResponse check below. This includes
                    // the casts of instanceRegistry, scopeRegistry and logger. A network failure
                    // therefore yields an empty Loaded carousel rather than Error.
                    val response = try {
                        (graphQLWebService.instanceRegistry as HttpUrlConnectionClient).execute(
                            Request(
                                Method.POST,
                                graphQLWebService.scopeRegistry as String,
                                graphQLWebService.logger as Map<String, String>,
                                null,
                                Koin.wrapQuery(
                                    "marquee: " + QueryBuilder.queryForPromo(
                                        isMarquee = true,
                                        isActive = true,
                                        audience = audience
                                    )
                                ),
                                true,
                                "MARQUEE-PROMOS-FOR-HOME",
                                false,
                                0,
                                null,
                                `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(graphQLWebService, 1),
                                null
                            )
                        )
                    } catch (e: Throwable) {
                        ErrorResponse()
                    }
                    // Promos are mapped one to one, in response order, with no filtering and no
                    // size limit.
                    val models = mutableListOf<PromoModel>()
                    // Only an OK response adds promos. Its data is cast to List<Promo> outside the
                    // try, so a payload of another type fails the Deferred and the collector shows
                    // Error.
                    if (response is OkWithDataResponse) {
                        (response.data as List<Promo>).forEach { promo ->
                            models.add(
                                PromoModel(
                                    imageUrl = promo.image,
                                    id = promo.id,
                                    type = promo.type,
                                    overlayText = promo.overlayText,
                                    overlayColor = promo.overlayColor,
                                    carouselItemId = promo.carouselItemId,
                                    externalUrl = promo.externalUrl
                                )
                            )
                        }
                    }

                    // A non-OK response still produces Loaded, with an empty list. Only an
                    // exception escaping this block leads to the Error state.
                    PromoCarouselState.Loaded(models)
                }

                // Follows the same request pattern as the promo fetch, but the titles are then
                // filtered by kind and capped at 25.
                val recommendedDeferred = async(Dispatchers.IO) {
                    val audience = WebServiceAudience.ANY
                    val availability = AvailabilityType.AVAILABLE_NOW
                    val graphQLWebService = (framework.webService as WebServiceImpl).graphQLWebService
                    // As with the promo fetch, a failure inside this try becomes an ErrorResponse
                    // and ends as an empty Loaded carousel. The value 75 is passed to
                    // queryForRecommended as it stands.
                    val response = try {
                        (graphQLWebService.instanceRegistry as HttpUrlConnectionClient).execute(
                            Request(
                                Method.POST,
                                graphQLWebService.scopeRegistry as String,
                                graphQLWebService.logger as Map<String, String>,
                                null,
                                Koin.wrapQuery(QueryBuilder.queryForRecommended(audience, availability, 75)),
                                true,
                                null,
                                false,
                                0,
                                null,
                                `SerializersCacheKt$$ExternalSyntheticLambda0`(graphQLWebService, 18),
                                null
                            )
                        )
                    } catch (e: Throwable) {
                        ErrorResponse()
                    }

                    val models = mutableListOf<TitleListItemModel>()
                    if (response is OkWithDataResponse) {
                        // data is cast to RecommendedTitlesData and its titles to
                        // List<TitleListItem>. Both casts are outside the try, so a mismatch fails
                        // the Deferred. The loop is labelled so the cap inside the when can leave
                        // it.
                        loop@ for (item in (response.data as RecommendedTitlesData).titles as List<TitleListItem>) {
                            // Only MUSIC, AUDIOBOOK, MOVIE, TELEVISION and BINGEPASS titles are
                            // kept. Every other KindName hits the empty else branch and is skipped
                            // without counting toward the cap.
                            when (item.kindName) {
                                KindName.MUSIC,
                                KindName.AUDIOBOOK,
                                KindName.MOVIE,
                                KindName.TELEVISION,
                                KindName.BINGEPASS -> {
                                    models.add(
                                        TitleListItemModel(
                                            id = item.id,
                                            thumbnail = item.thumbnail,
                                            title = item.title,
                                            primaryArtist = item.pa,
                                            kindId = item.kindId,
                                            kindName = item.kindName.name
                                        )
                                    )
                                    // Stops at 25 kept titles. For example, if the response holds
                                    // 60 titles of which 40 match the kinds above, the loop ends
                                    // right after adding the 25th match, and the other 15 matches
                                    // and any later titles are never read.
                                    if (models.size == 25) {
                                        break@loop
                                    }
                                }
                                else -> {}
                            }
                        }
                    }

                    // The label resource goes with the models, and an empty list is still a Loaded
                    // state.
                    CarouselState.Loaded(R.string.recommend_for_you_label, models)
                }

                // Fills the recently borrowed row from two queries: titles currently borrowed
                // first, then history titles to top the list up to 25.
                val recentlyBorrowedDeferred = async(Dispatchers.IO) {
                    val audience = Audience.ALL
                    val graphQLWebService = (framework.webService as WebServiceImpl).graphQLWebService
                    val response = try {
                        // parameters is an LruCache(25) whose cache is treated as a
                        // LinkedHashMap<String, Any>. The block's query parameters are stored in
                        // it under the key criteria.
                        val parameters = LruCache(25)
                        val criteria = ObjectQueryParameter()
                        // Adds the pagination values 1 and 75 before any audience criterion. The
                        // history query below does the reverse and adds the audience first.
                        QueryBuilder.addPagination(criteria, 1, 75)
                        // The audience criterion is added only for CHILDREN. With audience set to
                        // ALL above, criteria carries only pagination here.
                        if (audience == Audience.CHILDREN) {
                            QueryBuilder.addAudience(criteria, audience)
                        }
                        (parameters.cache as LinkedHashMap<String, Any>)["criteria"] = criteria
                        // joinToString over a one-element list returns only that QueryBlock mapped
                        // through the transform, so the separator never appears. The
                        // currentlyBorrowed field list includes percentComplete and bingePassType,
                        // which the history block below does not request.
                        val query = Koin.wrapQuery(
                            listOf(
                                QueryBlock(
                                    "currentlyBorrowed",
                                    parameters,
                                    "id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } percentComplete bingePassType"
                                )
                            ).joinToString(" ", transform = `SerializersCacheKt$$ExternalSyntheticLambda0`(26))
                        )
                        (graphQLWebService.instanceRegistry as HttpUrlConnectionClient).execute(
                            Request(
                                Method.POST,
                                graphQLWebService.scopeRegistry as String,
                                graphQLWebService.logger as Map<String, String>,
                                null,
                                query,
                                true,
                                null,
                                false,
                                0,
                                null,
                                `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(graphQLWebService, 9),
                                null
                            )
                        )
                    } catch (e: Throwable) {
                        // Like the other fetches, any failure in building the query or executing
                        // it lands here as an ErrorResponse.
                        ErrorResponse()
                    }

                    val models = mutableListOf<TitleListItemModel>()
                    if (response is OkWithDataResponse) {
                        // data is cast directly to List<HomeBorrowedTitleListItem>, not to a
                        // wrapper with titles as in the recommended and trending rows. This loop
                        // does not check ids, so a duplicate id from the server is kept twice.
                        loop@ for (item in response.data as List<HomeBorrowedTitleListItem>) {
                            when (item.kindName) {
                                KindName.MUSIC,
                                KindName.AUDIOBOOK,
                                KindName.MOVIE,
                                KindName.TELEVISION,
                                KindName.BINGEPASS -> {
                                    models.add(
                                        TitleListItemModel(
                                            id = item.id,
                                            thumbnail = item.thumbnail,
                                            title = item.title,
                                            primaryArtist = item.pa,
                                            kindId = item.kindId,
                                            kindName = item.kindName.name
                                        )
                                    )
                                    // Reaching 25 here leaves models full, so the history check
                                    // below is skipped.
                                    if (models.size == 25) {
                                        break@loop
                                    }
                                }
                                else -> {}
                            }
                        }

                        // History is fetched only when the currently-borrowed response was OK and
                        // gave fewer than 25 matching titles. If 10 borrowed titles match, history
                        // can add at most 15 more. History titles whose id is already in models are
                        // skipped, so one title appears only once.
                        if (models.size < 25) {
                            // The history request uses its own local names, but it reaches the
                            // same graphQLWebService through framework.webService.
                            val historyAudience = Audience.ALL
                            val historyGraphQLWebService =
                                (framework.webService as WebServiceImpl).graphQLWebService
                            val historyResponse = try {
                                val parameters = LruCache(25)
                                val criteria = ObjectQueryParameter()
                                // Here the audience criterion is added unconditionally, ahead of
                                // pagination with the same values 1 and 75.
                                QueryBuilder.addAudience(criteria, historyAudience)
                                QueryBuilder.addPagination(criteria, 1, 75)
                                (parameters.cache as LinkedHashMap<String, Any>)["criteria"] = criteria
                                // Asks for history entries through a nested title field that
                                // carries the same fields as the borrowed query, minus
                                // percentComplete and bingePassType.
                                val query = Koin.wrapQuery(
                                    listOf(
                                        QueryBlock(
                                            "history",
                                            parameters,
                                            "title { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } }"
                                        )
                                    ).joinToString(" ", transform = `SerializersCacheKt$$ExternalSyntheticLambda0`(26))
                                )
                                (historyGraphQLWebService.instanceRegistry as HttpUrlConnectionClient).execute(
                                    Request(
                                        Method.POST,
                                        historyGraphQLWebService.scopeRegistry as String,
                                        historyGraphQLWebService.logger as Map<String, String>,
                                        null,
                                        query,
                                        true,
                                        null,
                                        false,
                                        0,
                                        null,
                                        `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(historyGraphQLWebService, 3),
                                        null
                                    )
                                )
                            } catch (e: Throwable) {
                                // A failed history request leaves the borrowed titles already in
                                // models as the row's content.
                                ErrorResponse()
                            }

                            // Only an OK history response adds titles. Its data is cast to
                            // List<TitleListItem> outside the try, so a failed cast fails the
                            // whole Deferred, drops the borrowed titles too, and shows Error.
                            if (historyResponse is OkWithDataResponse) {
                                loop@ for (item in historyResponse.data as List<TitleListItem>) {
                                    when (item.kindName) {
                                        KindName.MUSIC,
                                        KindName.AUDIOBOOK,
                                        KindName.MOVIE,
                                        KindName.TELEVISION,
                                        KindName.BINGEPASS -> {
                                            // The id check scans the whole list, including history
                                            // titles added earlier in this loop. A title repeated
                                            // within history is therefore added only once as well.
                                            if (models.any { it.id == item.id }) {
                                                continue@loop
                                            }
                                            models.add(
                                                TitleListItemModel(
                                                    id = item.id,
                                                    thumbnail = item.thumbnail,
                                                    title = item.title,
                                                    primaryArtist = item.pa,
                                                    kindId = item.kindId,
                                                    kindName = item.kindName.name
                                                )
                                            )
                                            // The cap of 25 counts borrowed and history titles
                                            // together. For example, 10 borrowed titles plus 20
                                            // new history matches stop after the 15th history
                                            // title.
                                            if (models.size == 25) {
                                                break@loop
                                            }
                                        }
                                        else -> {}
                                    }
                                }
                            }
                        }
                    }

                    // Even when both queries yield nothing, the row is Loaded with an empty list
                    // rather than Error.
                    CarouselState.Loaded(R.string.recently_borrowed_label, models)
                }

                // Unlike the other rows, this one calls getTrendingTitles on framework.webService
                // without a try. Any exception it throws fails the Deferred, and the collector
                // writes CarouselState.Error for Trending.
                val trendingDeferred = async(Dispatchers.IO) {
                    val audience = Audience.ALL
                    // The arguments ALL, null, 0 and 75 are passed as they stand.
                    val response = framework.webService.getTrendingTitles(audience, null, 0, 75)

                    val models = mutableListOf<TitleListItemModel>()
                    if (response is OkWithDataResponse) {
                        // Uses the same kind filter and cap of 25 as the recommended row. data is
                        // cast to TrendingTitlesData outside any try.
                        loop@ for (item in (response.data as TrendingTitlesData).titles as List<TitleListItem>) {
                            when (item.kindName) {
                                KindName.MUSIC,
                                KindName.AUDIOBOOK,
                                KindName.MOVIE,
                                KindName.TELEVISION,
                                KindName.BINGEPASS -> {
                                    models.add(
                                        TitleListItemModel(
                                            id = item.id,
                                            thumbnail = item.thumbnail,
                                            title = item.title,
                                            primaryArtist = item.pa,
                                            kindId = item.kindId,
                                            kindName = item.kindName.name
                                        )
                                    )
                                    if (models.size == 25) {
                                        break@loop
                                    }
                                }
                                else -> {}
                            }
                        }
                    }

                    // A non-OK response gives a Loaded row with an empty list.
                    CarouselState.Loaded(R.string.trending_titles_label, models)
                }

                // Fetches the enabled kinds, which decide which Popular rows appear at all.
                val enabledKindsDeferred = async(Dispatchers.IO) {
                    val response = framework.webService.getEnabledKinds()
                    if (response is OkWithDataResponse) {
                        // data is returned without a cast; its elements are later matched by name
                        // and read as kinds through find.
                        response.data
                    } else {
                        // An empty list means neither find below matches, so no Popular row is
                        // added.
                        emptyList<Kind>()
                    }
                }

                // There is one collector per Deferred, each in its own launch. Sections are
                // therefore written in the order their requests finish, not the order they were
                // started.
                launch {
                    try {
                        val promoCarouselState = promoCarouselDeferred.await()
                        // update retries its lambda if another collector changed the value in
                        // between, so concurrent section writes do not overwrite each other. The
                        // lambda must stay free of side effects because it may run more than once.
                        _stateFlow.update {
                            if (it is HomeState.Loaded) {
                                // Only promoCarouselState changes; copy keeps carouselMap and
                                // isLoading from the current state.
                                HomeState.Loaded(it.model.copy(promoCarouselState = promoCarouselState))
                            } else {
                                it
                            }
                        }
                    } catch (e: Exception) {
                        // Reached only when the Deferred failed, for example from the webService
                        // cast or a data cast outside the inner try. CancellationException is also
                        // an Exception, so a cancelled await lands here too.
                        _stateFlow.update {
                            if (it is HomeState.Loaded) {
                                HomeState.Loaded(it.model.copy(promoCarouselState = PromoCarouselState.Error()))
                            } else {
                                it
                            }
                        }
                    }
                }

                launch {
                    try {
                        val recommendedCarouselState = recommendedDeferred.await()
                        _stateFlow.update {
                            if (it is HomeState.Loaded) {
                                // toMutableMap builds a new map with the same order, so the
                                // previous state's map is never changed. If the old map were
                                // changed in place, the old and new states could compare equal and
                                // StateFlow would skip the emission.
                                HomeState.Loaded(
                                    model = it.model.copy(
                                        carouselMap = it.model.carouselMap.toMutableMap().apply {
                                            this[CarouselModel.Recommended] = recommendedCarouselState
                                        }
                                    )
                                )
                            } else {
                                it
                            }
                        }
                    } catch (e: Exception) {
                        // Only the Recommended entry becomes Error; every other entry is copied as
                        // it is.
                        _stateFlow.update {
                            if (it is HomeState.Loaded) {
                                HomeState.Loaded(
                                    model = it.model.copy(
                                        carouselMap = it.model.carouselMap
                                            .toMutableMap()
                                            .apply {
                                                this[CarouselModel.Recommended] = CarouselState.Error()
                                            }
                                    )
                                )
                            } else {
                                it
                            }
                        }
                    }
                }

                launch {
                    try {
                        // Follows the same pattern as the Recommended collector, for the
                        // RecentlyBorrowed key.
                        val recentlyBorrowedCarouselState = recentlyBorrowedDeferred.await()
                        _stateFlow.update {
                            if (it is HomeState.Loaded) {
                                HomeState.Loaded(
                                    model = it.model.copy(
                                        carouselMap = it.model.carouselMap.toMutableMap().apply {
                                            this[CarouselModel.RecentlyBorrowed] = recentlyBorrowedCarouselState
                                        }
                                    )
                                )
                            } else {
                                it
                            }
                        }
                    } catch (e: Exception) {
                        // Reached when the webService cast or a borrowed or history data cast
                        // threw outside the inner try blocks.
                        _stateFlow.update {
                            if (it is HomeState.Loaded) {
                                HomeState.Loaded(
                                    model = it.model.copy(
                                        carouselMap = it.model.carouselMap
                                            .toMutableMap()
                                            .apply {
                                                this[CarouselModel.RecentlyBorrowed] = CarouselState.Error()
                                            }
                                    )
                                )
                            } else {
                                it
                            }
                        }
                    }
                }

                launch {
                    try {
                        // Follows the same pattern for Trending. This is the path an exception
                        // thrown by getTrendingTitles takes to CarouselState.Error.
                        val trendingCarouselState = trendingDeferred.await()
                        _stateFlow.update { state ->
                            if (state is HomeState.Loaded) {
                                HomeState.Loaded(
                                    model = state.model.copy(
                                        carouselMap = state.model.carouselMap.toMutableMap().apply {
                                            this[CarouselModel.Trending] = trendingCarouselState
                                        }
                                    )
                                )
                            } else {
                                state
                            }
                        }
                    } catch (e: Exception) {
                        // Only the Trending entry becomes Error. The Popular entries, if already
                        // added, are kept.
                        _stateFlow.update { state ->
                            if (state is HomeState.Loaded) {
                                HomeState.Loaded(
                                    model = state.model.copy(
                                        carouselMap = state.model.carouselMap
                                            .toMutableMap()
                                            .apply {
                                                this[CarouselModel.Trending] = CarouselState.Error()
                                            }
                                    )
                                )
                            } else {
                                state
                            }
                        }
                    }
                }

                // Adds the Popular rows. This runs alongside the other collectors and waits only
                // for the enabled kinds.
                launch {
                    val enabledKinds = try {
                        enabledKindsDeferred.await()
                    } catch (e: Exception) {
                        // return@launch exits only this coroutine. No Popular entry has been added
                        // yet, so the map keeps only the three initial rows.
                        return@launch
                    }

                    // The outer try catches exceptions from the setup code of both branches, such
                    // as from find, toLong or the key construction. An exception in the TELEVISION
                    // setup also skips the MOVIE branch. Errors inside the nested launches are
                    // handled there, not here.
                    try {
                        // tv
                        val tvKind = enabledKinds.find { it.name == "TELEVISION" }

                        // Kinds are matched by exact name. A missing kind adds no row at all,
                        // rather than an empty one.
                        if (tvKind != null) {
                            // The id is converted with toLong for the key; for example, a
                            // TELEVISION kind with id 12 gives Popular(12, "TELEVISION"). The same
                            // key holds the Loading entry and later the result.
                            val carouselKey = CarouselModel.Popular(tvKind.id.toLong(), tvKind.name)

                            // The key is inserted as Loading right away, before the request
                            // starts. TELEVISION is checked before MOVIE, so a TELEVISION row
                            // lands in the map ahead of a MOVIE row.
                            _stateFlow.update { state ->
                                if (state is HomeState.Loaded) {
                                    HomeState.Loaded(
                                        model = state.model.copy(
                                            carouselMap = state.model.carouselMap
                                                .toMutableMap()
                                                .apply {
                                                    this[carouselKey] = CarouselState.Loading
                                                }
                                        )
                                    )
                                } else {
                                    state
                                }
                            }

                            // This child launch lets the MOVIE branch start without waiting for
                            // this request. It is still a descendant of the supervisorScope, which
                            // waits for it before returning.
                            launch {
                                try {
                                    // withContext runs the block on IO and returns its last value,
                                    // the CarouselState.Loaded, to this coroutine.
                                    val carouselState = withContext(Dispatchers.IO) {
                                        val audience = Audience.ALL
                                        // The PPU license type and the ALL audience are passed to
                                        // queryForHomePopularTitles and also used in the request's
                                        // tag string.
                                        val downloadFormat = LicenseType.PPU
                                        val graphQLWebService =
                                            (framework.webService as WebServiceImpl).graphQLWebService
                                        // As in the other fetches, failures here become an
                                        // ErrorResponse. The tag string passed after the query is
                                        // built from the kind id, the download format name and the
                                        // audience name, so the TELEVISION and MOVIE requests
                                        // differ in it.
                                        val response = try {
                                            (graphQLWebService.instanceRegistry as HttpUrlConnectionClient).execute(
                                                Request(
                                                    Method.POST,
                                                    graphQLWebService.scopeRegistry as String,
                                                    graphQLWebService.logger as Map<String, String>,
                                                    null,
                                                    Koin.wrapQuery(
                                                        QueryBuilder.queryForHomePopularTitles(
                                                            tvKind,
                                                            downloadFormat,
                                                            audience
                                                        )
                                                    ),
                                                    true,
                                                    "HOME-POPULAR-${tvKind.id}-${downloadFormat.name}-${audience.name}",
                                                    false,
                                                    0,
                                                    null,
                                                    `SerializersCacheKt$$ExternalSyntheticLambda0`(19),
                                                    null
                                                )
                                            )
                                        } catch (e: Throwable) {
                                            ErrorResponse()
                                        }

                                        // Popular titles are neither filtered by kind nor capped,
                                        // unlike the other title rows. Every returned title is
                                        // kept in response order.
                                        val models = mutableListOf<TitleListItemModel>()
                                        if (response is OkWithDataResponse) {
                                            for (item in (response.data as HomePopularResult).titles as List<TitleListItem>) {
                                                models.add(
                                                    TitleListItemModel(
                                                        id = item.id,
                                                        thumbnail = item.thumbnail,
                                                        title = item.title,
                                                        primaryArtist = item.pa,
                                                        kindId = item.kindId,
                                                        kindName = item.kindName.name
                                                    )
                                                )
                                            }
                                        }

                                        // The label is popular_kind_label with the kind's plural
                                        // as its value, while the other rows pass only a label.
                                        CarouselState.Loaded(
                                            labelResId = R.string.popular_kind_label,
                                            value = tvKind.plural,
                                            models = models
                                        )
                                    }

                                    // Replaces the Loading entry under carouselKey. If the state
                                    // is no longer Loaded, the result is dropped.
                                    _stateFlow.update { state ->
                                        if (state is HomeState.Loaded) {
                                            HomeState.Loaded(
                                                model = state.model.copy(
                                                    carouselMap = state.model.carouselMap
                                                        .toMutableMap()
                                                        .apply {
                                                            this[carouselKey] = carouselState
                                                        }
                                                )
                                            )
                                        } else {
                                            state
                                        }
                                    }
                                } catch (e: Exception) {
                                    // Reached if the webService cast or the response data cast
                                    // throws inside withContext. The key is rebuilt from tvKind
                                    // with the same values as carouselKey.
                                    _stateFlow.update { state ->
                                        if (state is HomeState.Loaded) {
                                            HomeState.Loaded(
                                                model = state.model.copy(
                                                    carouselMap = state.model.carouselMap
                                                        .toMutableMap()
                                                        .apply {
                                                            this[CarouselModel.Popular(tvKind.id.toLong(), tvKind.name)] =
                                                                CarouselState.Error()
                                                        }
                                                )
                                            )
                                        } else {
                                            state
                                        }
                                    }
                                }
                            }
                        }

                        // movie
                        val movieKind = enabledKinds.find { it.name == "MOVIE" }

                        // The MOVIE branch repeats the TELEVISION steps with movieKind. It runs
                        // only if the TELEVISION setup did not throw, since both share the outer
                        // try.
                        if (movieKind != null) {
                            val carouselKey = CarouselModel.Popular(movieKind.id.toLong(), movieKind.name)

                            _stateFlow.update { state ->
                                if (state is HomeState.Loaded) {
                                    HomeState.Loaded(
                                        model = state.model.copy(
                                            carouselMap = state.model.carouselMap
                                                .toMutableMap()
                                                .apply {
                                                    this[carouselKey] = CarouselState.Loading
                                                }
                                        )
                                    )
                                } else {
                                    state
                                }
                            }

                            // Like the TELEVISION launch, this runs concurrently with any
                            // still-running request, so either Popular row may finish first.
                            launch {
                                try {
                                    val carouselState = withContext(Dispatchers.IO) {
                                        val audience = Audience.ALL
                                        val downloadFormat = LicenseType.PPU
                                        val graphQLWebService =
                                            (framework.webService as WebServiceImpl).graphQLWebService
                                        val response = try {
                                            (graphQLWebService.instanceRegistry as HttpUrlConnectionClient).execute(
                                                Request(
                                                    Method.POST,
                                                    graphQLWebService.scopeRegistry as String,
                                                    graphQLWebService.logger as Map<String, String>,
                                                    null,
                                                    Koin.wrapQuery(
                                                        QueryBuilder.queryForHomePopularTitles(
                                                            movieKind,
                                                            downloadFormat,
                                                            audience
                                                        )
                                                    ),
                                                    true,
                                                    "HOME-POPULAR-${movieKind.id}-${downloadFormat.name}-${audience.name}",
                                                    false,
                                                    0,
                                                    null,
                                                    `SerializersCacheKt$$ExternalSyntheticLambda0`(19),
                                                    null
                                                )
                                            )
                                        } catch (e: Throwable) {
                                            ErrorResponse()
                                        }

                                        val models = mutableListOf<TitleListItemModel>()
                                        if (response is OkWithDataResponse) {
                                            for (item in (response.data as HomePopularResult).titles as List<TitleListItem>) {
                                                models.add(
                                                    TitleListItemModel(
                                                        id = item.id,
                                                        thumbnail = item.thumbnail,
                                                        title = item.title,
                                                        primaryArtist = item.pa,
                                                        kindId = item.kindId,
                                                        kindName = item.kindName.name
                                                    )
                                                )
                                            }
                                        }

                                        // The value is movieKind.plural, so the shared
                                        // popular_kind_label is filled per kind.
                                        CarouselState.Loaded(
                                            labelResId = R.string.popular_kind_label,
                                            value = movieKind.plural,
                                            models = models
                                        )
                                    }

                                    _stateFlow.update { state ->
                                        if (state is HomeState.Loaded) {
                                            HomeState.Loaded(
                                                model = state.model.copy(
                                                    carouselMap = state.model.carouselMap
                                                        .toMutableMap()
                                                        .apply {
                                                            this[carouselKey] = carouselState
                                                        }
                                                )
                                            )
                                        } else {
                                            state
                                        }
                                    }
                                } catch (e: Exception) {
                                    _stateFlow.update { state ->
                                        if (state is HomeState.Loaded) {
                                            HomeState.Loaded(
                                                model = state.model.copy(
                                                    carouselMap = state.model.carouselMap
                                                        .toMutableMap()
                                                        .apply {
                                                            // The key is rebuilt from movieKind with the same
                                                            // values as carouselKey, so the Loading entry for
                                                            // MOVIE is replaced by Error.
                                                            this[CarouselModel.Popular(movieKind.id.toLong(), movieKind.name)] =
                                                                CarouselState.Error()
                                                        }
                                                )
                                            )
                                        } else {
                                            state
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // failed, do nothing
                    }
                }
            }
        }
    }
}
