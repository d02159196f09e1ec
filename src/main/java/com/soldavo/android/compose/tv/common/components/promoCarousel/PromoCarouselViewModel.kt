/*
 * Loads the home carousel's promos once, when the view model is created, and exposes them as a
 * state flow that starts in Loading. The init block sends a GraphQL POST on the IO dispatcher
 * through the global Framework instance's web service. It maps each returned Promo into a
 * PromoModel and emits one Loaded state holding the list. A thrown error, or any response other
 * than OkWithDataResponse, leaves the list empty, so collectors still move to Loaded and never to
 * an error state.
 */
package com.soldavo.android.compose.tv.common.components.promoCarousel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope


import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.v4.Promo
import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import com.soldavo.android.compose.tv.common.components.promo.PromoModel
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.manager.GraphQLResponseMapper
import com.soldavo.android.webservices.manager.GraphQLWebServiceImpl
import com.soldavo.android.webservices.manager.QueryBuilder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PromoCarouselViewModel(
    private val framework: ComposeTvFrameworkImpl
) : ViewModel() {

    /**
     * Fixed to the home variant, which selects the query branch in init.
     */
    private val model = `PromoCarouselModel$Home`.INSTANCE

    /**
     * Private mutable source behind the read-only stateFlow; it holds Loading until the fetch
     * finishes.
     */
    private val _stateFlow: MutableStateFlow<PromoCarouselState> = MutableStateFlow(`PromoCarouselState$Loading`.INSTANCE)
    val stateFlow: StateFlow<PromoCarouselState> = _stateFlow.asStateFlow()

    init {
        viewModelScope.launch(Dispatchers.IO) {
            val response: Response = when (model) {
                is `PromoCarouselModel$Home` -> {
                    val webService = Framework.instance.webService
                    val audience = Audience.ALL
                    val graphQLService = webService.graphQLWebService
                    // Any Throwable from building or executing the request becomes an
                    // ErrorResponse, so the coroutine does not fail and still reaches the emit
                    // below.
                    try {
                        // The promo query gets a marquee alias and is passed to wrapQuery to form
                        // the JSON body.
                        val query = GraphQLWebServiceImpl.wrapQuery(
                            "marquee: " + QueryBuilder.queryForPromo(0L, true, true, audience)
                        )
                        graphQLService.httpClient.execute(
                            Request(
                                method = Method.POST,
                                url = graphQLService.url,
                                headers = graphQLService.defaultHeaders,
                                jsonBody = query,
                                useAuthToken = true,
                                cacheResponseWithKey = "MARQUEE-PROMOS-FOR-HOME",
                                responseParser = GraphQLResponseMapper(graphQLService, 1)
                            )
                        )
                    } catch (e: Throwable) {
                        ErrorResponse()
                    }
                }
                else -> throw NoWhenBranchMatchedException()
            }
            // Stays empty unless the response carries data; for example, a network failure yields
            // Loaded with zero promos.
            val promoList = arrayListOf<PromoModel>()
            if (response is OkWithDataResponse<*>) {
                val dataArray = response.data as List<Promo>
                dataArray.forEach { promo ->
                    promoList.add(
                        PromoModel(
                            id = promo.id,
                            type = promo.type,
                            imageUrl = promo.image,
                            overlayText = promo.overlayText,
                            overlayColor = promo.overlayColor,
                            carouselItemId = promo.carouselItemId,
                            externalUrl = promo.externalUrl,
                        )
                    )
                }
            }
            // This is the only emission after the initial Loading, and it runs whether or not any
            // promos were found.
            _stateFlow.emit(`PromoCarouselState$Loaded`(promoList))
        }
    }

}
