/*
 * Holds the home controller's suspend loaders, one per carousel, plus two helpers that pass
 * analytics events to the business analytics service. Most loaders return the repository's held
 * value when it is non-null and otherwise suspend on the matching fetch-and-cache call. All
 * results are typed Any?, so callers must cast them.
 */
package com.soldavo.android.controller

import com.soldavo.android.analytics.eventmodels.CarouselAnalytic
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.onHomeMarqueeCarouselLoaded
import com.soldavo.android.repository.BrowseKindCarouselRepository
import com.soldavo.android.repository.HomeCarouselRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Because of the elvis, a held value that is still null starts a new fetch on every call, and a
 * fetch that returns null makes the loader return null.
 */
suspend fun loadMarqueePromos(homeCarouselRepository: HomeCarouselRepository): Any? {
    return homeCarouselRepository.marqueePromos ?: homeCarouselRepository.fetchAndCachePromos()
}

internal suspend fun loadRecommendedTitles(homeCarouselRepository: HomeCarouselRepository): Any? {
    return homeCarouselRepository.recommendedTitles ?: homeCarouselRepository.fetchAndCacheRecommendedTitles()
}

internal suspend fun loadRecentlyBorrowedTitles(homeCarouselRepository: HomeCarouselRepository): Any? {
    return homeCarouselRepository.recentlyBorrowedTitles ?: homeCarouselRepository.fetchAndCacheRecentlyBorrowedTitles()
}

internal suspend fun loadRecentFavoriteTitles(homeCarouselRepository: HomeCarouselRepository): Any? {
    return homeCarouselRepository.recentFavoriteTitles ?: homeCarouselRepository.fetchAndCacheRecentFavoriteTitles()
}

internal suspend fun loadTrendingTitles(homeCarouselRepository: HomeCarouselRepository): Any? {
    return homeCarouselRepository.tendingTitles ?: homeCarouselRepository.fetchAndCacheTrendingTitles()
}

internal suspend fun loadPopularTitles(
    kindCarouselRepository: BrowseKindCarouselRepository
): Any? {
    // Unlike the other loaders, this one checks no held property, so any reuse of earlier results
    // is left to getPopularTitles.
    return kindCarouselRepository.getPopularTitles()
}

internal suspend fun loadPopularInstantTitles(
    kindCarouselRepository: BrowseKindCarouselRepository
): Any? {
    return kindCarouselRepository.popularInstantTitles ?: kindCarouselRepository.fetchAndCachePopularInstantTitles()
}

internal fun reportCarouselItemClicked(businessAnalyticsService: BusinessAnalyticsServiceImpl, contentId: String) {
    businessAnalyticsService.onHomeCarouselItemClicked(contentId)
}

internal fun BusinessAnalyticsServiceImpl.reportMarqueeCarouselLoaded(event: CarouselAnalytic) {
    // Launching in a new scope on the service's dispatcher lets this return at once, so the caller
    // does not wait for the event to be reported.
    CoroutineScope(dispatcher).launch {
        onHomeMarqueeCarouselLoaded(this@reportMarqueeCarouselLoaded, event)
    }
}
