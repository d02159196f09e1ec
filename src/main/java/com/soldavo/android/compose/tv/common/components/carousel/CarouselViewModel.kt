/*
 * Loads the titles for one carousel on a background thread as soon as the view model is created,
 * and publishes them through a state flow. The init block picks a loader from the CarouselModel
 * subtype and also picks a string resource label for it. Each loader calls the web service, turns
 * the returned title items into TitleListItemModel objects and returns them, and one Loaded state
 * is then emitted. Until that emit, and for good if an exception reaches the init block, observers
 * see Loading.
 */
package com.soldavo.android.compose.tv.common.components.carousel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.soldavo.android.R
import com.soldavo.android.bean.HomePopularResult
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.RecommendedTitlesData
import com.soldavo.android.bean.graphql.TrendingTitlesData
import com.soldavo.android.bean.v4.HomeBorrowedTitleListItem
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import com.soldavo.android.compose.tv.common.components.titleListItem.TitleListItemModel
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.WebServiceAudience
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CarouselViewModel(
    val framework: ComposeTvFrameworkImpl,
    val model: CarouselModel
) : ViewModel() {

    /**
     * Starts as Loading and changes at most once, to Loaded, because the init block emits only
     * once.
     */
    private val _stateFlow: MutableStateFlow<CarouselState> = MutableStateFlow(CarouselState.Loading)
    val stateFlow: StateFlow<CarouselState> = _stateFlow.asStateFlow()

    init {
        // Runs on Dispatchers.IO because every loader makes blocking web-service calls. It is tied
        // to viewModelScope, so the load is cancelled when the view model is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                var title = ""
                // Declared without a value; each branch of the when assigns it, and the else
                // branch throws, so the compiler sees it as set before the emit.
                val label: Int
                // Only Popular sets title, to the kind's plural; every other model keeps the empty
                // initial value.
                val items: ArrayList<TitleListItemModel> = when (model) {
                    is CarouselModel.Popular -> {
                        label = R.string.popular_kind_label
                        title = model.kind.plural
                        getPopular()
                    }
                    is CarouselModel.RecentlyBorrowed -> {
                        label = R.string.recently_borrowed_label
                        getRecentlyBorrowed()
                    }
                    is CarouselModel.Recommended -> {
                        label = R.string.recommend_for_you_label
                        getRecommended()
                    }
                    is CarouselModel.Trending -> {
                        label = R.string.trending_titles_label
                        getTrending()
                    }
                    else -> throw NoWhenBranchMatchedException()
                }

                // Reached only if the loader returned without throwing. An empty list still
                // produces Loaded, for example when the web service answered with an
                // ErrorResponse.
                _stateFlow.emit(CarouselState.Loaded(model, items, label, title))
            } catch (t: Throwable) {
                // on failure the carousel stays in the loading state
            }
        }
    }

    /**
     * Unlike the other loaders, this one keeps every returned title, whatever its kind, and puts
     * no cap on the count.
     */
    private fun getPopular(): ArrayList<TitleListItemModel> {
        // This method is only called from the Popular branch, so the cast holds there.
        val model = model as CarouselModel.Popular

        // A thrown call becomes an ErrorResponse, so the method returns an empty list instead of
        // aborting the whole load.
        val response: Response = try {
            (framework.webService as WebServiceImpl).getPopular(model.kind, LicenseType.PPU, Audience.ALL)
        } catch (t: Throwable) {
            ErrorResponse()
        }

        val items = ArrayList<TitleListItemModel>()

        if (response is OkWithDataResponse<*>) {
            ((response.data as HomePopularResult).titles as List<TitleListItem>).forEach {
                items.add(
                    TitleListItemModel(
                        id = it.id.toLong(),
                        thumbnail = it.thumbnail,
                        title = it.title,
                        primaryArtist = it.pa,
                        kindId = it.kindId.toLong(),
                        kindName = it.kindName.name
                    )
                )
            }
        }

        return items
    }

    /**
     * Takes up to 25 eligible titles from the borrowed list, then tops the list up from history.
     * For example, 10 eligible borrowed titles leave room for 15 history titles.
     */
    private fun getRecentlyBorrowed(): ArrayList<TitleListItemModel> {
        val response: Response = try {
            framework.webService.getHomeBorrowedTitles(Audience.ALL)
        } catch (t: Throwable) {
            ErrorResponse()
        }

        val items = ArrayList<TitleListItemModel>()

        if (response is OkWithDataResponse<*>) {
            for (item in response.data as List<HomeBorrowedTitleListItem>) {
                // Only music, audiobook, movie, television and bingepass titles are shown; any
                // other kind is skipped and does not count toward the 25.
                if (item.kindName == KindName.MUSIC ||
                    item.kindName == KindName.AUDIOBOOK ||
                    item.kindName == KindName.MOVIE ||
                    item.kindName == KindName.TELEVISION ||
                    item.kindName == KindName.BINGEPASS
                ) {
                    items.add(
                        TitleListItemModel(
                            id = item.id.toLong(),
                            thumbnail = item.thumbnail,
                            title = item.title,
                            primaryArtist = item.pa,
                            kindId = item.kindId.toLong(),
                            kindName = item.kindName.name
                        )
                    )

                    // Checked only after an add, so the loop stops exactly at 25 items.
                    if (items.size == 25) {
                        break
                    }
                }
            }

            // top up the list from the borrowing history
            if (items.size < 25) {
                // Asks for 75 history titles so that enough remain after the kind filter to fill
                // the gap. A failure here keeps the borrowed items gathered so far.
                val fallbackResponse: Response = try {
                    framework.webService.getHomeHistoryTitles(75, Audience.ALL)
                } catch (t: Throwable) {
                    ErrorResponse()
                }
                if (fallbackResponse is OkWithDataResponse<*>) {
                    for (item in fallbackResponse.data as List<TitleListItem>) {
                        if (item.kindName == KindName.MUSIC ||
                            item.kindName == KindName.AUDIOBOOK ||
                            item.kindName == KindName.MOVIE ||
                            item.kindName == KindName.TELEVISION ||
                            item.kindName == KindName.BINGEPASS
                        ) {
                            items.add(
                                TitleListItemModel(
                                    id = item.id.toLong(),
                                    thumbnail = item.thumbnail,
                                    title = item.title,
                                    primaryArtist = item.pa,
                                    kindId = item.kindId.toLong(),
                                    kindName = item.kindName.name
                                )
                            )
                        }

                        // This check sits outside the kind filter, so it runs after every history
                        // item; the list still stops at 25.
                        if (items.size == 25) {
                            break
                        }
                    }
                }
            }
        }

        return items
    }

    /**
     * Requests 75 recommendations available now, with 1 as the last argument. It keeps eligible
     * kinds up to 25, and a failed call becomes an empty list.
     */
    private fun getRecommended(): ArrayList<TitleListItemModel> {
        val response: Response = try {
            (framework.webService as WebServiceImpl).getRecommended(WebServiceAudience.ANY, AvailabilityType.AVAILABLE_NOW, 75, 1)
        } catch (t: Throwable) {
            ErrorResponse()
        }

        val items = ArrayList<TitleListItemModel>()

        if (response is OkWithDataResponse<*>) {
            // The data is treated as RecommendedTitlesData; a different shape throws a
            // ClassCastException, which the init block's catch absorbs, leaving the state at
            // Loading.
            for (item in (response.data as RecommendedTitlesData).titles as List<TitleListItem>) {
                if (item.kindName == KindName.MUSIC ||
                    item.kindName == KindName.AUDIOBOOK ||
                    item.kindName == KindName.MOVIE ||
                    item.kindName == KindName.TELEVISION ||
                    item.kindName == KindName.BINGEPASS
                ) {
                    items.add(
                        TitleListItemModel(
                            id = item.id.toLong(),
                            thumbnail = item.thumbnail,
                            title = item.title,
                            primaryArtist = item.pa,
                            kindId = item.kindId.toLong(),
                            kindName = item.kindName.name
                        )
                    )

                    if (items.size == 25) {
                        break
                    }
                }
            }
        }

        return items
    }

    /**
     * Applies the same kind filter and 25-item cap to up to 75 trending titles.
     */
    private fun getTrending(): ArrayList<TitleListItemModel> {
        // This call has no local try/catch. An exception goes to the init block's catch, so the
        // carousel stays in Loading instead of showing an empty list.
        val response: Response = (framework.webService as WebServiceImpl).getTrendingTitles(Audience.ALL, null, 0, 75)

        val items = ArrayList<TitleListItemModel>()

        if (response is OkWithDataResponse<*>) {
            for (item in (response.data as TrendingTitlesData).titles as List<TitleListItem>) {
                if (item.kindName == KindName.MUSIC ||
                    item.kindName == KindName.AUDIOBOOK ||
                    item.kindName == KindName.MOVIE ||
                    item.kindName == KindName.TELEVISION ||
                    item.kindName == KindName.BINGEPASS
                ) {
                    items.add(
                        TitleListItemModel(
                            id = item.id.toLong(),
                            thumbnail = item.thumbnail,
                            title = item.title,
                            primaryArtist = item.pa,
                            kindId = item.kindId.toLong(),
                            kindName = item.kindName.name
                        )
                    )

                    if (items.size == 25) {
                        break
                    }
                }
            }
        }

        return items
    }
}
