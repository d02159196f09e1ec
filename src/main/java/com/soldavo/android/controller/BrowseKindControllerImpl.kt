/*
 * Builds the ordered list of rows for a browse-by-kind screen and hands it to a fragment. loadData
 * reads the kind from the bundle, creates a carousel repository and runs generateBrowseKindData,
 * which fetches the first data in parallel. It then assembles the rows. The BINGEPASS kind gets
 * headers and a plain title grid. Other kinds get headers, carousels, a genres row and
 * interstitial promos. Most carousels get repository function references rather than data, so each
 * row loads its own titles later. Results reach the fragment on the main dispatcher through
 * callback, which onActive sets. The lateinit fields are set by loadData, so
 * loadMoreBingePassTitles and the carousel callbacks rely on it having run first.
 */
package com.soldavo.android.controller

import android.os.Bundle
import com.soldavo.android.ui.ebook.ContextDelegateImpl
import com.soldavo.android.R
import com.soldavo.android.analytics.eventmodels.CarouselAnalytic
import com.soldavo.android.bean.BingePassEmptyState
import com.soldavo.android.bean.BingePassHeader
import com.soldavo.android.bean.BrowseKindData
import com.soldavo.android.bean.CarouselTitlesData
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.LoginHeader
import com.soldavo.android.bean.MangaHeader
import com.soldavo.android.bean.SearchCollection
import com.soldavo.android.ui.fragment.BrowseKindFragment
import com.launchdarkly.sdk.android.LDClient
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.SearchCriteria
import com.soldavo.android.bean.graphql.SearchPagination
import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.bean.v4.Promo
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.repository.BrowseKindCarouselRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.ui.recyclerview.SeeMoreViewType
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.fragment.BundleUtil.extractKindFromBundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Turns fetched data into row models and analytics events; the ContextDelegateImpl only resolves
 * the string resources used as carousel labels.
 */
class BrowseKindControllerImpl(private val contextDelegate: ContextDelegateImpl,
                               private val webService: WebService)
  : BrowseKindController {

  companion object {
    /**
     * Gives the plural name of the kind in the bundle, used to fill the label placeholders. It
     * returns an empty string when there is no kind, no plural or the extraction throws.
     */
    @JvmStatic
    fun getLabel(bundle: Bundle): String {
      return try {
        extractKindFromBundle(bundle)?.plural ?: ""
      } catch (t: Throwable) {
        ""
      }
    }
  }

  /**
   * Used both by the carousel repository and by the parallel fetch jobs in generateBrowseKindData.
   */
  private val dispatcher = Dispatchers.IO
  private val framework = Framework.instance
  val businessAnalytics = framework.businessAnalyticsService
  /**
   * Set by onActive. Every call through it uses ?., so results and errors produced while it is
   * null are dropped.
   */
  var callback: BrowseKindFragment? = null
  private val featureFlagService = framework.featureFlagService
  /**
   * Set in loadData before generateBrowseKindData, which branches on it.
   */
  private lateinit var kindName: KindName
  /**
   * One-based page counter for the BINGEPASS grid. Page 1 comes from generateBrowseKindData, and
   * loadMoreBingePassTitles moves it forward.
   */
  private var bingePassPage = 1
  /**
   * Stays -1 until loadData runs, and is also -1 when the kind has no id. It is passed to every
   * web request here.
   */
  var kindId = -1L

  private lateinit var kind: Kind
  private lateinit var carouselRepository: BrowseKindCarouselRepository

  /**
   * The cast throws ClassCastException for anything other than a BrowseKindFragment.
   */
  override fun onActive(localCallback: Any) {
    callback = localCallback as BrowseKindFragment
  }

  /**
   * The label is read through a cast to TitleCarousel, so the carousel passed in must be one. A
   * null algorithm is sent as an empty string. It reads kind, so loadData must already have set
   * it.
   */
  private fun createAndSendTitleCarouselLoadAnalytic(
    carousel: DynamicViewType.TitleListCarousel,
    data: CarouselTitlesData
  ) {
    val analytic = CarouselAnalytic(
      carousel.carouselId,
      (carousel as DynamicViewType.TitleCarousel).label,
      carousel.ordinal,
      data.titles,
      data.algorithm ?: "",
      kind
    )
    businessAnalytics.onBrowseKindTitleCarouselLoaded(analytic)
  }

  /**
   * Returns null when the response is not an OkWithDataResponse. The data is cast to the list type
   * without a check.
   */
  private fun fetchTitles(
    kindId: Long,
    page: Int
  ): List<TitleListItem>? {
    // all audiences, unsorted, 25 titles per page
    val response = webService.getTitles(kindId, page, Audience.ALL, Sort.NONE)

    return (response as? OkWithDataResponse<*>)?.data as List<TitleListItem>?
  }

  /**
   * Any throwable in this method, including a missing kind, ends in the generic error message on
   * the fragment. A null result from generateBrowseKindData ends it silently.
   */
  suspend fun loadData(bundle: Bundle) {
    try {
      // These two preference flags decide whether ebooks and audiobooks get separate flex and
      // instant popular carousels instead of one.
      val userPrefs = framework.userPreferencesDataStore
      val ppuEnabled = userPrefs.internalGetBooleanValueForColumn("ppu_enabled")
      val estEnabled = userPrefs.internalGetBooleanValueForColumn("est_enabled")

      // A bundle without a kind throws here, which leads to the generic error path below.
      kind = extractKindFromBundle(bundle) ?: throw Exception()
      kindName = KindName.fromString(kind.name)
      kindId = kind.id ?: -1L
      // A new repository is made on each load for the current kind and all audiences. The function
      // references handed to the carousels below point at this instance.
      carouselRepository = BrowseKindCarouselRepository(
        dispatcher = dispatcher,
        kind = kind,
        audience = Audience.ALL,
        webService = webService
      )

      businessAnalytics.onBrowseKindViewLoaded()

      // When the initial fetch returns null, the `?: return` at the end leaves without calling the
      // fragment.
      generateBrowseKindData()?.let { initialFetch ->
        val authenticated = initialFetch.authenticated
        // filterIsInstance keeps only elements of the expected type, since those lists were filled
        // through unchecked casts.
        val promos = initialFetch.staticPromos.filterIsInstance<Promo>()
        val browseCollections = initialFetch.collections.filterIsInstance<SearchCollection>()
        val bingePassTitles = initialFetch.bingePassTitles

        val items = mutableListOf<Any>()

        // BINGEPASS rows, in order: a login header for signed-out users, the marquee, the
        // BingePass header, then either the empty state or the titles themselves as rows.
        if (kindName == KindName.BINGEPASS) {
          if (!authenticated) {
            items += LoginHeader()
          }

          items += DynamicViewType.MarqueeCarousel(
            dataSource = carouselRepository::fetchAndCachePromos,
            onItemClickedEvent = businessAnalytics::onBrowseKindCarouselItemClicked,
            onLoadEvent = businessAnalytics::onBrowseKindMarqueeCarouselLoaded
          )

          items += BingePassHeader()

          if (bingePassTitles.isEmpty()) {
            items += BingePassEmptyState()
          } else {
            items.addAll(bingePassTitles)

            // This criteria object only feeds the grid-view analytic. On the first load it
            // describes page 1 with 25 titles.
            val criteria = SearchCriteria(
              kindId = kindId,
              pagination = SearchPagination(bingePassPage, 25)
            )

            businessAnalytics.onGridViewLoaded(
              BusinessAnalyticsViewName.BROWSE_KIND,
              criteria.kindId.toString(),
              bingePassTitles,
              criteria,
              ""
            )
          }
        } else {
          // Other kinds start with a login header for signed-out users and, for COMIC, a manga
          // header before the marquee.
          if (!authenticated) {
            items += LoginHeader()
          }

          if (kindName == KindName.COMIC) {
            items += MangaHeader()
          }

          items += DynamicViewType.MarqueeCarousel(
            dataSource = carouselRepository::fetchAndCachePromos,
            onItemClickedEvent = businessAnalytics::onBrowseKindCarouselItemClicked,
            onLoadEvent = businessAnalytics::onBrowseKindMarqueeCarouselLoaded
          )

          // Both preference flags must be true and the kind must be EBOOK or AUDIOBOOK. Otherwise
          // the single popular carousel in the else branch is used.
          if (ppuEnabled && estEnabled && (kindName == KindName.EBOOK || kindName == KindName.AUDIOBOOK)) {
            // A flag that is off, or a failing lookup, gives false, which means ALL_TITLES.
            val popularTargetAvailability = try {
              featureFlagService.client.boolVariation("release-merchandize-only-available-flex", false)
            } catch (t: Throwable) {
              false
            }

            val flexAvailabilityType = if (popularTargetAvailability) {
              AvailabilityType.AVAILABLE_NOW
            } else {
              AvailabilityType.ALL_TITLES
            }

            // See more for this carousel opens the EST popular list with the same availability
            // type its titles were fetched with.
            val title = contextDelegate.getString(R.string.popular_kind_flex_label, getLabel(bundle))
            items += DynamicViewType.TitleCarousel(
              title,
              { carouselRepository.getPopularFlexTitles(flexAvailabilityType) },
              ::createAndSendTitleCarouselLoadAnalytic,
              businessAnalytics::onBrowseKindCarouselItemClicked,
              { seeMoreLabel ->
                businessAnalytics.onBrowseKindSeeMoreClicked(seeMoreLabel)
                callback?.onNavigateToView(
                  SeeMoreViewType.Popular(
                    kind = kind,
                    licenseType = LicenseType.EST,
                    availabilityType = flexAvailabilityType
                  )
                )
              }
            )

            // The instant carousel's See more opens the PPU popular list for all titles.
            val popularInstantTitle = contextDelegate.getString(R.string.popular_kind_instant_label, getLabel(bundle))
            items += DynamicViewType.TitleCarousel(
              popularInstantTitle,
              carouselRepository::fetchAndCachePopularInstantTitles,
              ::createAndSendTitleCarouselLoadAnalytic,
              businessAnalytics::onBrowseKindCarouselItemClicked,
              { seeMoreLabel ->
                businessAnalytics.onBrowseKindSeeMoreClicked(seeMoreLabel)
                callback?.onNavigateToView(
                  SeeMoreViewType.Popular(
                    kind = kind, licenseType = LicenseType.PPU,
                    availabilityType = AvailabilityType.ALL_TITLES
                  )
                )
              }
            )
          } else {
            // The single popular carousel opens a popular list with license type NONE.
            val title = contextDelegate.getString(R.string.popular_label, getLabel(bundle))
            items += DynamicViewType.TitleCarousel(
              title,
              carouselRepository::getPopularTitles,
              ::createAndSendTitleCarouselLoadAnalytic,
              businessAnalytics::onBrowseKindCarouselItemClicked,
              { seeMoreLabel ->
                businessAnalytics.onBrowseKindSeeMoreClicked(seeMoreLabel)
                callback?.onNavigateToView(
                  SeeMoreViewType.Popular(kind = kind,
                  licenseType = LicenseType.NONE,
                  availabilityType = AvailabilityType.ALL_TITLES)
                )
              })
          }

          // Featured, trending, recommended and recent carousels each open a Recent list with
          // their own class id when See more is tapped.
          val featuredTitle = contextDelegate.getString(R.string.featured, getLabel(bundle))
          items += DynamicViewType.TitleCarousel(
            featuredTitle,
            carouselRepository::fetchAndCacheFeaturedTitles,
            ::createAndSendTitleCarouselLoadAnalytic,
            businessAnalytics::onBrowseKindCarouselItemClicked,
            { seeMoreLabel ->
              businessAnalytics.onBrowseKindSeeMoreClicked(seeMoreLabel)
              callback?.onNavigateToView(SeeMoreViewType.Recent(kind = kind, classId = 2))
            }
          )

          val trendingTitle = contextDelegate.getString(R.string.trending_titles_label, getLabel(bundle))
          items += DynamicViewType.TitleCarousel(
            trendingTitle,
            carouselRepository::fetchAndCacheTrendingTitles,
            ::createAndSendTitleCarouselLoadAnalytic,
            businessAnalytics::onBrowseKindCarouselItemClicked,
            { seeMoreLabel ->
              businessAnalytics.onBrowseKindSeeMoreClicked(seeMoreLabel)
              callback?.onNavigateToView(SeeMoreViewType.Recent(kind, 4, false))
            }
          )

          // The AI/ML carousel needs the feature flag, a signed-in user and an EBOOK or AUDIOBOOK
          // kind.
          if (isAIMLCarouselEnabled()
              && initialFetch.authenticated
              && (kindName == KindName.EBOOK || kindName == KindName.AUDIOBOOK)) {
            // Uses the repository's cached collection when present; otherwise it fetches now,
            // suspending loadData, only to learn the row's title. The carousel itself loads
            // through fetchAndCacheAIMLCarouselTitles.
            val aiCollection = carouselRepository.aIMLTitles
              ?: carouselRepository.fetchAndCacheAIMLCarouselTitles()
            val aiTitle = aiCollection.collectionTitle
            items += DynamicViewType.TitleCarousel(
              aiTitle,
              carouselRepository::fetchAndCacheAIMLCarouselTitles,
              ::createAndSendTitleCarouselLoadAnalytic,
              businessAnalytics::onBrowseKindCarouselItemClicked,
              { seeMoreLabel ->
                businessAnalytics.onBrowseKindSeeMoreClicked(seeMoreLabel)
                callback?.onNavigateToView(
                  SeeMoreViewType.AIML(
                    kind = kind,
                    label = aiCollection.collectionTitle
                  )
                )
              }
            )
          }

          val recommendedTitle = contextDelegate.getString(R.string.recommended_label, getLabel(bundle))
          items += DynamicViewType.TitleCarousel(
            recommendedTitle,
            carouselRepository::fetchAndCacheRecommendedTitles,
            ::createAndSendTitleCarouselLoadAnalytic,
            businessAnalytics::onBrowseKindCarouselItemClicked,
            { seeMoreLabel ->
              businessAnalytics.onBrowseKindSeeMoreClicked(seeMoreLabel)
              callback?.onNavigateToView(SeeMoreViewType.Recent(kind = kind, classId = 3))
            }
          )

          if (kindName == KindName.COMIC) {
            val recentTitle = contextDelegate.getString(R.string.recent_label, getLabel(bundle))
            items += DynamicViewType.TitleCarousel(
              recentTitle,
              carouselRepository::fetchAndCacheRecentTitles,
              ::createAndSendTitleCarouselLoadAnalytic,
              businessAnalytics::onBrowseKindCarouselItemClicked,
              { seeMoreLabel ->
                businessAnalytics.onBrowseKindSeeMoreClicked(seeMoreLabel)
                callback?.onNavigateToView(SeeMoreViewType.Recent(kind = kind, classId = 0))
              }
            )

            val publisherTitle = contextDelegate.getString(R.string.publishers_label, getLabel(bundle))
            // Publisher and genre item taps go through onCarouselItemClicked instead of the shared
            // click handler.
            items += DynamicViewType.PublishersCarousel(
              kind,
              publisherTitle,
              carouselRepository::fetchAndCachePublishers,
              businessAnalytics::onBrowseKindPublishersCarouselLoaded,
              { title -> onCarouselItemClicked(title) },
              { seeMoreLabel -> businessAnalytics.onBrowseKindSeeMoreClicked(seeMoreLabel) }
            )
          }

          // Adds one carousel per collection, in the order the server returned them. These
          // carousels send no See more analytic, only the navigation.
          browseCollections.forEach { collection ->
            items += DynamicViewType.CollectionCarousel(
              collection,
              carouselRepository::fetchAndCacheCollectionTitles,
              ::createAndSendTitleCarouselLoadAnalytic,
              businessAnalytics::onBrowseKindCarouselItemClicked,
              { callback?.onNavigateToView(
                SeeMoreViewType.Collection(
                  collectionId = collection.id))}
            )
          }

          // genres row goes two rows below the first carousel
          val firstRowIndex = items.indexOfFirst { it is DynamicViewType }.coerceAtLeast(0)
          // Example: if the first carousel is at index 1, genres go in at 3. If there is no
          // carousel, -1 is raised to 0. The upper bound keeps add from going past the end of the
          // list.
          val collectionsHeaderIndex = (firstRowIndex + 2).coerceAtMost(items.size)
          items.add(collectionsHeaderIndex, DynamicViewType.GenreCarousel(
            kind = kind,
            label = contextDelegate.getString(R.string.genres_and_collections_label),
            dataSource = carouselRepository::fetchAndCacheGenres,
            onLoadEvent = businessAnalytics::onBrowseKindGenreCarouselLoaded,
            onItemClickedEvent = { label -> onCarouselItemClicked(label.orEmpty()) },
            onSeeMoreClickedEvent = { businessAnalytics.onBrowseKindSeeMoreClicked(contextDelegate.getString(R.string.genres_and_collections_label)) }
          ))

          // a promo after every third row following the genres row
          var promoIndex = collectionsHeaderIndex + 3
          // Example: with genres at 3, promos go in at 6, 9, 12. Each insert shifts the later rows
          // by one, so two original rows sit between promos. A promo is never appended at the end.
          // Once one index falls past the end, every later promo is skipped too.
          for (i in 0 until promos.size) {
            if (promoIndex < items.size) {
              val promo = promos[i]
              items.add(promoIndex, DynamicViewType.InterstitialCarousel(promo))
            }
            promoIndex += 3
          }
        }

        // Runs once every row, promos included, is in its final place, and before the interstitial
        // events below read each carousel's ordinal.
        businessAnalytics.mapOrdinals(items)

        items.filterIsInstance<DynamicViewType.InterstitialCarousel>().forEach { carousel ->
          businessAnalytics.onBrowseKindInterstitialCarouselLoaded(carousel.promo, carousel.ordinal, kind)
        }

        // The fragment is updated on the main dispatcher in a new scope that is not tied to any
        // lifecycle.
        CoroutineScope(Dispatchers.Main).launch {
          callback?.onDataLoaded(items, estEnabled)
        }

      } ?: return
    } catch (t: Throwable) {
      // The error message is posted on the main dispatcher in the same way as the data.
      CoroutineScope(Dispatchers.Main).launch {
        callback?.onError(Framework.getString(R.string.generic_error))
      }
    }
  }

  /**
   * Uses kindId and bingePassPage from the first load, so loadData must run first.
   */
  suspend fun loadMoreBingePassTitles() {
    try {
      // Requests the page after the last one loaded; the counter advances only once it arrives.
      // An empty page sends nothing to the fragment.
      fetchTitles(kindId, bingePassPage + 1)?.let { titles ->
        bingePassPage++
        if (titles.isNotEmpty()) {
          CoroutineScope(Dispatchers.Main).launch { callback?.onMoreBingePassTitlesLoaded(titles) }
        }
      }
    } catch (t: Throwable) {
      // A failed page request is dropped: no error reaches the fragment and the page counter stays
      // put.
      return
    }
  }

  /**
   * The flag is off when the lookup throws.
   */
  fun isAIMLCarouselEnabled(): Boolean {
    return try {
      featureFlagService.client.boolVariation("release-ai-ml-flex-carousels", false)
    } catch (t: Throwable) {
      false
    }
  }

  /**
   * Does nothing. callback keeps its fragment reference after this call.
   */
  override fun onInactive() {}

  /**
   * Only reports the tap to analytics; it does not navigate.
   */
  fun onCarouselItemClicked(itemId: String) {
    businessAnalytics.onBrowseKindCarouselItemClicked(itemId)
  }

  /**
   * Starts the fetches for the kind on the IO dispatcher in parallel. Each job writes its result
   * into a local variable and swallows its own errors, so a failed fetch leaves its list empty
   * rather than failing the load. Null is returned only when something outside the jobs throws.
   */
  private suspend fun generateBrowseKindData(): BrowseKindData? {
    try {
      var isLoggedIn: Boolean
      var staticPromos = emptyList<Promo>()
      var browseCollections = emptyList<SearchCollection>()
      var bingePassTitles = emptyList<TitleListItem>()
      val deferredJobs = mutableListOf<Deferred<Unit?>>()

      if (kindName == KindName.BINGEPASS) {
        // BINGEPASS fetches only its first page of titles. Promos and collections stay empty for
        // it.
        deferredJobs += CoroutineScope(dispatcher).async {
          try {
            fetchTitles(kindId, bingePassPage)?.let { bingePassTitles = it }
          } catch (t: Throwable) {}
        }
      } else {
        deferredJobs += CoroutineScope(dispatcher).async {
          try {
            // A response that is not an OkWithDataResponse gives null here, which keeps the empty
            // default.
            val promo = (webService.getStaticPromosForKind(kindId) as? OkWithDataResponse<*>)?.data as List<Promo>?
            if (promo != null) {
              staticPromos = promo
            }
          } catch (t: Throwable) {}
        }

        deferredJobs += CoroutineScope(dispatcher).async {
          try {
            // This cast is not checked first. A different response type throws, the catch swallows
            // it and the collections stay empty.
            browseCollections = (webService.getSearchCollections(kindId, Audience.ALL)
              as OkWithDataResponse<List<SearchCollection>>).data
          } catch (t: Throwable) {}
        }
      }

      // Every job is awaited before the variables they write are read below. Awaiting in list
      // order still lets them run at the same time.
      deferredJobs.forEach { job ->
        try {
          job.await()
        } catch (t: Throwable) {
        }
      }

      // Signed-in is judged only by a non-blank auth token.
      isLoggedIn = framework.user.authToken.isNotBlank()

      return BrowseKindData(isLoggedIn, staticPromos, browseCollections, bingePassTitles)
    } catch (t: Throwable) {
      return null
    }
  }
}
