/*
 * Drives the home screen's data. The public entry points each start work on a fresh IO coroutine.
 * The sync path loads kinds, collections and promos, turns them into a list of carousel
 * descriptors and hands that list to the fragment on the main thread. It then checks terms, app
 * review and push consent, in that order. The terms actions and see-more handlers hold this
 * controller and read its services and its callback field, so that field is the mutable state they
 * all share. termsDoc is set by the sync path before the fragment is asked to prompt, while accept
 * and decline take their document as an argument.
 */
package com.soldavo.android.controller

import android.content.SharedPreferences
import com.soldavo.android.R
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.CarouselLoadTask
import com.soldavo.android.analytics.eventmodels.CarouselAnalytic
import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.bean.CarouselTitlesData
import com.soldavo.android.bean.HomeData
import com.soldavo.android.bean.HomeMenuItemType
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Library
import com.soldavo.android.bean.LoginHeader
import com.soldavo.android.bean.SearchCollection
import com.soldavo.android.bean.TermsStatusResult
import com.soldavo.android.bean.WebContent
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.v4.Promo
import com.soldavo.android.dao.AppLinkPrefsDao
import com.soldavo.android.dao.AppReviewPrefsDao
import com.soldavo.android.dao.NotificationPrefsDao
import com.soldavo.android.feature.termsofuse.AcceptTermsUseCase
import com.soldavo.android.feature.termsofuse.DeclineTermsUseCase
import com.soldavo.android.feature.termsofuse.TermsOfUseRepository
import com.soldavo.android.repository.BrowseKindCarouselRepository
import com.soldavo.android.repository.HomeCarouselRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.ui.fragment.HomeFragment
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.ui.recyclerview.SeeMoreViewType
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

data class Promos(
    val staticPromo1: Promo?,
    val staticPromo2: Promo?,
    val staticPromo3: Promo?
)

/**
 * Home screen controller: syncs the account, checks the terms of use, and builds the home
 * carousels for the kinds the library has enabled. Results go to the fragment on the main thread;
 * nothing is sent while callback is null.
 */
class HomeControllerImpl : HomeController, AcceptTermsUseCase.CallBack, DeclineTermsUseCase.CallBack {

    /**
     * Read afresh at every delivery, so the fragment can attach or detach at any time; a result
     * produced while it is null is dropped, not queued or replayed.
     */
    var callback: HomeFragment? = null
    val framework: Framework = Framework.instance
    val frameworkService: FrameworkService = FrameworkServiceFactory.getInstance()
    val webService: WebServiceImpl = framework.webService
    /**
     * Also used by the terms actions, the see-more handlers and the carousel lambdas, all of which
     * reach it through this controller.
     */
    val businessAnalytics: BusinessAnalyticsServiceImpl = framework.businessAnalyticsService
    val authenticationManager: AuthenticationManager = framework.authenticationManager
    /**
     * The accept and decline actions build their use cases from this repository.
     */
    val termsOfUseRepository: TermsOfUseRepository = framework.termsRepository
    val appReviewPrefsDao: AppReviewPrefsDao = AppReviewPrefsDao()

    /**
     * The document of the last terms check that asked for a prompt; null until then.
     */
    var termsDoc: WebContent? = null
    /**
     * Every launch here runs on IO, and the same dispatcher is handed to both carousel
     * repositories.
     */
    private val dispatcher = Dispatchers.IO

    fun sync() {
        // Each call builds a new scope that nothing keeps or cancels, so the job is not tied to
        // the fragment's lifetime, and two calls run side by side.
        CoroutineScope(dispatcher).launch { syncRoutine() }
    }

    fun reviewTermsOfUse() {
        CoroutineScope(dispatcher).launch { reviewTermsOfUseRoutine() }
    }

    fun acceptTermsOfUse(termsDoc: WebContent) {
        // The document passed in goes to the use case; the termsDoc field is not read or changed
        // here.
        CoroutineScope(dispatcher).launch { AcceptTermsOfUseAction(this@HomeControllerImpl, termsDoc)() }
    }

    fun declineTermsOfUse(termsDoc: WebContent) {
        CoroutineScope(dispatcher).launch { DeclineTermsOfUseAction(this@HomeControllerImpl, termsDoc)() }
    }

    /**
     * Records the yes answer to the prompt and tells the server the patron accepts notifications.
     */
    fun enablePushNotifications() {
        // The local answer is stored on the caller's thread, before the server request is even
        // launched.
        NotificationPrefsDao().setLastPromptResponse(true)
        CoroutineScope(dispatcher).launch { frameworkService.restWsManager.setConsentReceiveNotifications(true) }
    }

    /**
     * Runs on the sync coroutine once the token is accepted. Any failure ends in the sync error.
     */
    suspend fun onAuthTokenValid() {
        try {
            val userPreferences = framework.userPreferencesDataStore
            val kidsMode = userPreferences.internalGetBooleanValueForColumn("kids_mode")
            val estEnabled = userPreferences.internalGetBooleanValueForColumn("est_enabled")
            // For example, kids_mode true gives CHILDREN, which then filters every request below,
            // including the carousel repositories.
            val audience = if (kidsMode) Audience.CHILDREN else Audience.ALL
            // Flex rows need both flags; ppu_enabled true with est_enabled false gives one plain
            // popular row per kind.
            val items = createHomeItems(loadHomeData(audience), audience, userPreferences.internalGetBooleanValueForColumn("ppu_enabled") && estEnabled)
            // Home rows reach the fragment before any terms check, so the screen fills even when a
            // terms prompt or lock follows.
            withContext(Dispatchers.Main) { notifyDataLoaded(items, estEnabled) }

            if (framework.featureFlagService.isTermsPromptEnabled()) {
                val termsStatus = termsOfUseRepository.isTermsOfUsePromptRequired()
                // The lock is tested first, so a locked account never gets the prompt even if a
                // prompt is also required.
                if (termsStatus.isAccountLocked()) {
                    withContext(Dispatchers.Main) { reviewTermsOfUseAccountLocked() }
                } else if (termsStatus.isPromptRequired()) {
                    // If the status that needs a prompt is not a Success, this cast throws and the
                    // catch reports a sync error. The stored document is only written here, before
                    // the prompt is shown.
                    termsDoc = (termsStatus as TermsStatusResult.Success).toWebContent()
                    withContext(Dispatchers.Main) { callback?.onPromptForTermsOfUse(kidsMode) }
                }
            }
            // Only a response of type OkWithDataResponse whose data is exactly true leads to the
            // prompt; any other response type or value skips it.
            if ((webService.checkShouldPromptForAppReview() as? OkWithDataResponse<*>)?.data == true) {
                withContext(Dispatchers.Main, HomeControllerImplPromptForAppStoreReview(this))
            }
            // Patrons without push consent are asked until they have answered the prompt once.
            if (!userPreferences.isReceivePushNotificationEnabled &&
                !(AppLinkPrefsDao(3).level as SharedPreferences).contains("app_notification.KEY_RESPONSE_VERSION")) {
                withContext(Dispatchers.Main, HomeControllerImplPromptToEnablePushNotifications(this))
            }
        } catch (t: Throwable) {
            withContext(Dispatchers.Main, HomeControllerImplNotifySyncError(this))
        }
    }

    /**
     * Runs on the sync coroutine for a visitor (no valid user), in place of the account sync: home's
     * rows under the login header, for the library whose network the device is on, else the stored
     * user's library, whose settings are kept as a patron's are. Any failure ends in the sync error.
     */
    suspend fun onUnauthenticatedBrowse() {
        try {
            val userPreferences = framework.userPreferencesDataStore
            // The first IP-authenticated library wins. If that call fails or returns an empty
            // list, the stored user's library is fetched, and any result that is not a Library
            // leaves this null.
            val library = (((webService.getIPAuthenticatedLibraries() as? OkWithDataResponse<*>)?.data as? List<*>)?.firstOrNull()
                ?: (webService.getLibrary(framework.user.libraryId) as? OkWithDataResponse<*>)?.data) as? Library
            // With no library found, the stored PPU and EST settings stay as they were.
            library?.let { userPreferences.ppuEnabled = it.isPpuEnabled; userPreferences.estEnabled = it.isEstEnabled }
            val estEnabled = userPreferences.estEnabled
            val audience = if (userPreferences.internalGetBooleanValueForColumn("kids_mode")) Audience.CHILDREN else Audience.ALL
            val items = createHomeItems(loadHomeData(audience), audience, userPreferences.ppuEnabled && estEnabled)
            // The header is inserted after createHomeItems returns, so it sits above every
            // carousel and interstitial.
            items.add(0, LoginHeader())
            withContext(Dispatchers.Main, HomeControllerImplNotifyBrowseDataLoaded(this, items, estEnabled))
        } catch (t: Throwable) {
            withContext(Dispatchers.Main, HomeControllerImplNotifySyncError(this))
        }
    }

    private suspend fun loadHomeData(audience: Audience): HomeData {
        // The kinds list is later filtered to Kind, so any other entries in it are ignored.
        val kinds = coroutineScope(HomeControllerImplLoadOrderedKinds(this)) as List<*>
        val collections = (webService.getHomeSearchCollection(audience) as? OkWithDataResponse<*>)?.data as? List<*>
        val promos = (webService.getHomeStaticPromos(audience) as? OkWithDataResponse<*>)?.data as? List<*>
        // A failed collections call falls back to an empty list. Promos past the third are
        // ignored, and missing or non-Promo entries become null; for example, a two-item promo
        // list leaves the third slot null.
        return HomeData(
            kinds, collections ?: emptyList<Any>(),
            promos?.getOrNull(0) as? Promo, promos?.getOrNull(1) as? Promo, promos?.getOrNull(2) as? Promo
        )
    }

    /**
     * Marquee, recently borrowed, recommended, favorites and trending carousels, then the popular
     * carousels of the ebook and audiobook kinds (flex and instant when PPU and EST are both on, else one
     * popular carousel), then one carousel per home collection. The static promos go after every
     * third row, as on the browse-kind page; promos past the end of the list are dropped.
     */
    private suspend fun createHomeItems(homeData: HomeData, audience: Audience, flexEnabled: Boolean): ArrayList<Any> {
        // One repository backs the marquee, the four fixed title carousels and every collection
        // carousel.
        val homeCarouselRepository = HomeCarouselRepository(dispatcher, audience)
        val items = ArrayList<Any>()
        // Each loader is passed as a lambda that is not called here, so no titles are fetched
        // while the list is built.
        items += DynamicViewType.MarqueeCarousel(
            { loadMarqueePromos(homeCarouselRepository) },
            businessAnalytics::reportMarqueeCarouselLoaded,
            businessAnalytics::onHomeCarouselItemClicked
        )
        items += DynamicViewType.TitleCarousel(
            framework.context.getString(R.string.recently_borrowed_label),
            { loadRecentlyBorrowedTitles(homeCarouselRepository) },
            ::createAndSendCarouselLoadAnalytic,
            businessAnalytics::onHomeCarouselItemClicked
        )
        items += DynamicViewType.TitleCarousel(
            framework.context.getString(R.string.recommend_for_you_label),
            { loadRecommendedTitles(homeCarouselRepository) },
            ::createAndSendCarouselLoadAnalytic,
            businessAnalytics::onHomeCarouselItemClicked
        )
        items += DynamicViewType.TitleCarousel(
            framework.context.getString(R.string.tab_favorites),
            { loadRecentFavoriteTitles(homeCarouselRepository) },
            ::createAndSendCarouselLoadAnalytic,
            businessAnalytics::onHomeCarouselItemClicked,
            HomeSeeMoreFavoritesOrRecent(this, 0)
        )
        items += DynamicViewType.TitleCarousel(
            framework.context.getString(R.string.trending_titles_label),
            { loadTrendingTitles(homeCarouselRepository) },
            ::createAndSendCarouselLoadAnalytic,
            businessAnalytics::onHomeCarouselItemClicked,
            HomeSeeMoreFavoritesOrRecent(this, 1)
        )
        // A throwing flag client counts as false, which gives ALL_TITLES; the chosen value feeds
        // only the flex row and its see-more.
        val flexAvailabilityType = if (runCatching {
                framework.featureFlagService.client.boolVariation("release-merchandize-only-available-flex", false)
            }.getOrDefault(false)) AvailabilityType.AVAILABLE_NOW else AvailabilityType.ALL_TITLES
        for (kind in homeData.enabledKinds.filterIsInstance<Kind>()) {
            val kindName = KindName.fromString(kind.name)
            // Only ebook and audiobook kinds get popular rows, in the order of enabledKinds.
            if (kindName != KindName.EBOOK && kindName != KindName.AUDIOBOOK) continue
            val repository = BrowseKindCarouselRepository(dispatcher, kind, audience, webService)
            if (flexEnabled) {
                items += DynamicViewType.TitleCarousel(
                    framework.context.getString(R.string.popular_kind_flex_label, kind.plural),
                    HomeControllerImplPopularFlexTitlesLoader(repository, flexAvailabilityType),
                    ::createAndSendCarouselLoadAnalytic,
                    businessAnalytics::onHomeCarouselItemClicked,
                    HomeSeeMorePopularEst(this, kind, flexAvailabilityType, 0)
                )
                items += DynamicViewType.TitleCarousel(
                    framework.context.getString(R.string.popular_kind_instant_label, kind.plural),
                    { loadPopularInstantTitles(repository) },
                    ::createAndSendCarouselLoadAnalytic,
                    businessAnalytics::onHomeCarouselItemClicked,
                    HomeSeeMorePopular(this, kind, 2)
                )
            } else {
                items += DynamicViewType.TitleCarousel(
                    framework.context.getString(R.string.popular_label, kind.plural),
                    { loadPopularTitles(repository) },
                    ::createAndSendCarouselLoadAnalytic,
                    businessAnalytics::onHomeCarouselItemClicked,
                    HomeSeeMorePopular(this, kind, 0)
                )
            }
        }
        for (collection in homeData.collections.filterIsInstance<SearchCollection>()) {
            items += DynamicViewType.CollectionCarousel(
                collection,
                homeCarouselRepository::fetchAndCacheCollectionTitles,
                ::createAndSendCarouselLoadAnalytic,
                businessAnalytics::onHomeCarouselItemClicked,
                { seeMoreLabel ->
                    businessAnalytics.onHomeSeeMoreClicked(seeMoreLabel)
                    // The collection is captured per loop pass, so each row opens its own
                    // collection id.
                    callback?.onNavigateToView(SeeMoreViewType.Collection(collection.id))
                }
            )
        }
        // The list always holds at least five rows by now, so the first promo is always inserted
        // at index 3.
        var promoIndex = 3
        for (promo in listOfNotNull(homeData.staticPromo1, homeData.staticPromo2, homeData.staticPromo3)) {
            if (promoIndex < items.size) {
                // Insertion grows the list, so with exactly five rows the first promo lands at
                // index 3, the size becomes 6, and the second promo's index 6 is not below 6, so
                // it is skipped.
                items.add(promoIndex, DynamicViewType.InterstitialCarousel(promo))
            }
            // The index advances even when a promo is skipped, and null promos were removed
            // beforehand, so a missing first promo moves the second one up to index 3.
            promoIndex += 3
        }
        // Ordinals are mapped after every item is in, so they match the final positions.
        businessAnalytics.mapOrdinals(items)
        return items
    }

    /**
     * The enabled kinds in home-menu order; kinds the menu does not name are dropped.
     */
    fun getOrderedKindsList(kinds: List<Kind>): List<Kind> =
        HomeMenuItemType.values().mapNotNull { type -> kinds.firstOrNull { it.name.equals(type.name, ignoreCase = true) } }

    /**
     * The label cast throws for any TitleListCarousel that is not a TitleCarousel; a null
     * algorithm is sent as an empty string.
     */
    fun createAndSendCarouselLoadAnalytic(carousel: DynamicViewType.TitleListCarousel, data: CarouselTitlesData) {
        val analytic = CarouselAnalytic(
            carousel.carouselId,
            (carousel as DynamicViewType.TitleCarousel).label,
            carousel.ordinal,
            data.titles,
            data.algorithm ?: ""
        )
        // classId 0 reports the carousel for the home view.
        CoroutineScope(businessAnalytics.dispatcher).launch { CarouselLoadTask(businessAnalytics, analytic, 0)() }
    }

    fun onAuthError() {
        // This moves to the main thread itself before calling the fragment.
        CoroutineScope(Dispatchers.Main).launch { callback?.onAuthenticationError() }
    }

    fun onAppVersionErrorRoutine(message: String) {
        // There is no thread switch here, so the fragment is called on whatever thread runs this.
        callback?.onAppVersionError(message)
    }

    /**
     * Each of these runs its notifier inside coroutineScope, so the caller suspends until it
     * finishes.
     */
    suspend fun onNetworkErrorRoutine(): Unit? = coroutineScope(HomeControllerImplNotifyNetworkError(this))

    suspend fun reviewTermsOfUseAccountLocked(): Unit? = coroutineScope(HomeControllerImplNotifyAccountLocked(this))

    suspend fun reviewTermsOfUsePrompt(termsDoc: WebContent): Unit? =
        coroutineScope(HomeControllerImplDisplayTermsOfUse(this, termsDoc))

    suspend fun reviewTermsOfUseFailure(): Unit? = coroutineScope(HomeControllerImplNotifyTermsReviewFailure(this))

    suspend fun reviewTermsOfUseAlreadyAccepted(): Unit? = coroutineScope(HomeControllerImplNotifyTermsAlreadyAccepted(this))

    override fun onSuccessfullyAccepted() {
        // Called by the accept use case. The dialog is hidden only while a fragment is attached.
        callback?.hideTermsDialog()
    }

    override fun onUserDeclinedTerms() {
        callback?.onUserAccountLocked()
    }

    override fun onTermsOfUseAlreadyAccepted() {
        callback?.hideTermsDialog()
        // The dialog is hidden before the fragment is told, so both calls reach the same attached
        // fragment in that order.
        callback?.onTermsOfUseAlreadyAccepted()
    }

    override fun onError() {
        callback?.onGenericError(true)
    }
}
