/*
 * Packs many unrelated callbacks into a single one-argument function. The variant fixed at
 * construction decides how target and the argument are cast and what runs. Depending on the
 * variant, it paints a background, matches list rows by id, opens a fragment through the host and
 * logs a carousel click on a coroutine, or forwards to a fragment method. Matchers return a
 * Boolean, work-only variants return Unit, and nullable-target variants return the fragment
 * method's result, or null when there is no target.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import com.soldavo.android.audio.AudiobookBookmarkSortType
import com.soldavo.android.bean.ArtistSummary
import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.bean.SeriesTitleListItem
import com.soldavo.android.controller.ArtistDetailsControllerImpl
import com.soldavo.android.controller.BrowseImprintControllerImpl
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.onArtistDetailsViewSimilarArtistsItemClicked
import com.soldavo.android.analytics.onBrowseImprintCarouselItemClicked
import com.soldavo.android.bean.ChatMessage.ResponseTitle
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.bean.v4.TitleListItem
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope

/**
 * Shared by unrelated screens. The selector fixes both how target is cast and what type the argument
 * must be, so a mismatched pair throws ClassCastException on invoke.
 */
class SharedFragmentFunction(variant: Int, target: Any?) : Function1<Any?, Any?> {
    /**
     * Values 0 to 11 have their own branches; all other values share the chat-row matcher.
     */
    @JvmField
    val variant: Int = variant
    /**
     * Typed Any? so that one class serves every variant; each branch casts it to the type it
     * needs.
     */
    @JvmField
    val target: Any? = target

    override fun invoke(obj: Any?): Any? {
        val result: Any?
        when (variant) {
            0 -> {
                // Matches a list row by the captured item's title id; any other row gives false.
                result = try {
                    (obj as SeriesTitleListItem).titleId == (target as SeriesTitleListItem).titleId
                } catch (ignored: Throwable) {
                    // Catching Throwable turns a null row, a wrong-type row or a wrong-type target
                    // into false instead of an exception.
                    false
                }
            }
            1 -> {
                // target must be the View to paint. A null drawable argument throws.
                val drawable = obj as Drawable
                (target as View).setBackground(drawable)
                result = Unit
            }
            2 -> {
                val artistSummary = obj as ArtistSummary
                val artistDetailsFragment = target as ArtistDetailsFragment
                // Navigation runs first, on the calling thread; the analytics call below runs
                // later on the service's dispatcher.
                artistDetailsFragment.fragmentHost.addFragment(FragmentFactory.newArtistDetailFragment(artistSummary.id))
                // If the controller is not the Impl class, this cast throws after navigation has
                // already happened, and the event is never sent.
                val artistDetailsControllerImpl = artistDetailsFragment.controller as ArtistDetailsControllerImpl
                val carouselItemId = artistSummary.carouselItemId
                val businessAnalyticsServiceImpl: BusinessAnalyticsServiceImpl = artistDetailsControllerImpl.businessAnalyticsWebService
                // A new scope is built for each click and is not stored, so the call is
                // fire-and-forget and the click returns Unit at once.
                CoroutineScope(businessAnalyticsServiceImpl.dispatcher).launch {
                    businessAnalyticsServiceImpl.onArtistDetailsViewSimilarArtistsItemClicked(carouselItemId)
                }
                result = Unit
            }
            3 -> {
                // The argument is the chosen sort position as a boxed Int; a null or non-Int
                // argument throws.
                val i = obj as Int
                val audiobookBookmarkListFragment = target as AudiobookBookmarkListFragment
                // Stored before the callback check, so the fragment keeps the choice even when no
                // callback is set.
                audiobookBookmarkListFragment.sortTypeOrdinal = i
                val audiobookBookmarkListCallback = audiobookBookmarkListFragment.callback
                if (audiobookBookmarkListCallback != null) {
                    // An out-of-range ordinal falls back to RECENT
                    val audiobookBookmarkSortType = try {
                        // A negative ordinal such as -1 also throws here and so falls back to
                        // RECENT.
                        AudiobookBookmarkSortType.values()[i]
                    } catch (th: Throwable) {
                        AudiobookBookmarkSortType.RECENT
                    }
                    audiobookBookmarkListCallback.onSort(audiobookBookmarkSortType)
                }
                result = Unit
            }
            // Behaves exactly like variant 1.
            4 -> {
                val drawable2 = obj as Drawable
                (target as View).setBackground(drawable2)
                result = Unit
            }
            5 -> {
                val drawable3 = obj as Drawable
                val historyViewHolder = target as BorrowingHistoryFragment.HistoryViewHolder
                historyViewHolder.container.setBackground(drawable3)
                result = Unit
            }
            6 -> {
                // The nullable cast means a null target skips the call and yields null; the
                // argument is ignored.
                val browseFavoriteItemsFragment = target as BrowseFavoriteItemsFragment?
                // Opens the favorites sort dialog, as the sort control does.
                result = browseFavoriteItemsFragment?.let { it.onSortClicked(it.requireView()) }
            }
            7 -> {
                val titleListItem = obj as TitleListItem
                // Two casts: target must be the RecentTitlesPresenter and its controller the
                // BrowseImprintControllerImpl, or ClassCastException is thrown before anything is
                // logged.
                val browseImprintControllerImpl = (target as BrowseImprintFragment.RecentTitlesPresenter).controller as BrowseImprintControllerImpl
                val carouselItemId: String = titleListItem.carouselItemId
                val businessAnalyticsServiceImpl2: BusinessAnalyticsServiceImpl = browseImprintControllerImpl.businessAnalyticsWebService
                // Unlike variant 2, this branch only logs the click and does no navigation itself.
                CoroutineScope(businessAnalyticsServiceImpl2.dispatcher).launch {
                    businessAnalyticsServiceImpl2.onBrowseImprintCarouselItemClicked(carouselItemId)
                }
                result = Unit
            }
            8 -> {
                // The argument is ignored; a null target gives null, and any other target gives
                // the result of onGenericFailure.
                val browseMoreAIMLTitlesFragment = target as BrowseMoreAIMLTitlesFragment?
                result = browseMoreAIMLTitlesFragment?.onGenericFailure()
            }
            9 -> {
                val browseMoreTrendingTitlesFragment = target as BrowseMoreTrendingTitlesFragment?
                result = browseMoreTrendingTitlesFragment?.onGenericFailure()
            }
            10 -> {
                val seriesListItem = obj as SeriesListItem
                val fragmentHost = (target as BrowsePublisherFragment).fragmentHost
                // Held as a Number and narrowed with toLong, so an Int id or a Long id both give
                // the same Long.
                val seriesId: Number = seriesListItem.seriesId
                fragmentHost.addFragment(FragmentFactory.newBrowseSeriesFragment(seriesId.toLong()))
                result = Unit
            }
            11 -> {
                // The argument is ignored; a null target gives null, and any other target gives
                // signup's result.
                val browseSeriesFragment = target as BrowseSeriesFragment?
                result = browseSeriesFragment?.signup()
            }
            else -> {
                // Covers 12 and every other selector: matches a chat row by the captured response
                // title's id; any other row gives false.
                result = try {
                    (obj as ResponseTitle).id == (target as ResponseTitle).id
                } catch (ignored: Throwable) {
                    false
                }
            }
        }
        return result
    }
}
