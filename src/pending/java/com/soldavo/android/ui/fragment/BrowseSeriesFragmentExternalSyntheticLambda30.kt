package com.soldavo.android.ui.fragment

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import androidx.compose.ui.node.DepthSortedSet
import com.soldavo.android.audio.AudiobookBookmarkSortType
import com.soldavo.android.bean.ArtistSummary
import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.bean.SeriesTitleListItem
import com.soldavo.android.controller.ArtistDetailsController
import com.soldavo.android.controller.ArtistDetailsControllerImpl
import com.soldavo.android.controller.BrowseImprintControllerImpl
import androidx.navigation.internal.NavGraphImpl
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.`BusinessAnalyticsServiceImpl$onArtistDetailsViewSimilarArtistsItemClicked$1`
import com.soldavo.android.analytics.`BusinessAnalyticsServiceImpl$onBrowseImprintCarouselItemClicked$1`
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.bean.v4.TitleListItem
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlinx.coroutines.BuildersKt
import kotlinx.coroutines.CoroutineScope

/**
 * Shared by unrelated screens. The selector fixes both how f$0 is cast and what type the argument
 * must be, so a mismatched pair throws ClassCastException on invoke.
 */
class BrowseSeriesFragmentExternalSyntheticLambda30(i: Int, obj: Any?) : Function1<Any?, Any?> {
    @JvmField
    val `$r8$classId`: Int = i
    @JvmField
    val `f$0`: Any? = obj

    override fun invoke(obj: Any?): Any? {
        val objectContainer: Any?
        when (`$r8$classId`) {
            0 -> {
                objectContainer = BrowseSeriesFragment.`$r8$lambda$0zy0O4F1TVtNdnRP6ssoYaZE0kc`(`f$0` as SeriesTitleListItem?, obj)
            }
            1 -> {
                // f$0 must be a DepthSortedSet whose set field holds the View to paint. A null
                // drawable argument throws.
                val drawable = obj as Drawable
                ((`f$0` as DepthSortedSet).set as View).setBackground(drawable)
                objectContainer = Unit.INSTANCE
            }
            2 -> {
                val artistSummary = obj as ArtistSummary
                val navGraphImpl = `f$0` as NavGraphImpl
                (navGraphImpl.nodes as FragmentHost).addFragment(FragmentFactory.newArtistDetailFragment(artistSummary.id))
                // Any ArtistDetailsController other than ArtistDetailsControllerImpl throws on
                // this cast.
                val artistDetailsControllerImpl = (navGraphImpl.startDestinationRoute as ArtistDetailsController) as ArtistDetailsControllerImpl
                val carouselItemId = artistSummary.carouselItemId
                val businessAnalyticsServiceImpl: BusinessAnalyticsServiceImpl = artistDetailsControllerImpl.businessAnalyticsWebService
                // Each click builds a new scope from the service's dispatcher alone, so the event
                // is not cancelled along with this screen.
                BuildersKt.launch$default(CoroutineScope(businessAnalyticsServiceImpl.dispatcher), null, null, `BusinessAnalyticsServiceImpl$onArtistDetailsViewSimilarArtistsItemClicked$1`(businessAnalyticsServiceImpl, carouselItemId, null), 3)
                objectContainer = Unit.INSTANCE
            }
            3 -> {
                val i = obj as Int
                val audiobookBookmarkListFragment = `f$0` as AudiobookBookmarkListFragment
                // The ordinal is saved before the callback check, so it is kept even when no
                // callback is attached.
                audiobookBookmarkListFragment.sortTypeOrdinal = i
                val audiobookBookmarkListCallback = audiobookBookmarkListFragment.callback
                if (audiobookBookmarkListCallback != null) {
                    // An out-of-range ordinal falls back to RECENT
                    val audiobookBookmarkSortType = try {
                        AudiobookBookmarkSortType.values()[i]
                    } catch (th: Throwable) {
                        AudiobookBookmarkSortType.RECENT
                    }
                    audiobookBookmarkListCallback.onSort(audiobookBookmarkSortType)
                }
                objectContainer = Unit.INSTANCE
            }
            4 -> {
                val drawable2 = obj as Drawable
                (`f$0` as View).setBackground(drawable2)
                objectContainer = Unit.INSTANCE
            }
            5 -> {
                val drawable3 = obj as Drawable
                val historyViewHolder = `f$0` as BorrowingHistoryFragment.HistoryViewHolder
                historyViewHolder.container.setBackground(drawable3)
                objectContainer = Unit.INSTANCE
            }
            6 -> {
                val browseFavoriteItemsFragment = `f$0` as BrowseFavoriteItemsFragment?
                objectContainer = BrowseFavoriteItemsFragment.`$r8$lambda$6Lzub6FEfnALo_adxsH78pvOds0`(browseFavoriteItemsFragment, obj as Activity?)
            }
            7 -> {
                val titleListItem = obj as TitleListItem
                // The presenter's controller must be BrowseImprintControllerImpl, or this cast
                // throws.
                val browseImprintControllerImpl = (`f$0` as BrowseImprintFragment.RecentTitlesPresenter).controller as BrowseImprintControllerImpl
                val carouselItemId: String = titleListItem.carouselItemId
                val businessAnalyticsServiceImpl2: BusinessAnalyticsServiceImpl = browseImprintControllerImpl.businessAnalyticsWebService
                BuildersKt.launch$default(CoroutineScope(businessAnalyticsServiceImpl2.dispatcher), null, null, `BusinessAnalyticsServiceImpl$onBrowseImprintCarouselItemClicked$1`(businessAnalyticsServiceImpl2, carouselItemId, null), 3)
                objectContainer = Unit.INSTANCE
            }
            8 -> {
                val browseMoreAIMLTitlesFragment = `f$0` as BrowseMoreAIMLTitlesFragment?
                objectContainer = BrowseMoreAIMLTitlesFragment.`$r8$lambda$OEKc0wXsLcjvLFEo2RDxTvrNedE`(browseMoreAIMLTitlesFragment, obj as Activity?)
            }
            9 -> {
                val browseMoreTrendingTitlesFragment = `f$0` as BrowseMoreTrendingTitlesFragment?
                objectContainer = BrowseMoreTrendingTitlesFragment.`$r8$lambda$STOWilZYllm3HfoSJqt2ZR8mcwI`(browseMoreTrendingTitlesFragment, obj as Activity?)
            }
            10 -> {
                val seriesListItem = obj as SeriesListItem
                val fragmentHost = (`f$0` as BrowsePublisherFragment).fragmentHost
                val seriesId: Number = seriesListItem.seriesId
                // toLong() accepts any Number, so Int and Long ids both work; a fractional id
                // would be truncated.
                fragmentHost.addFragment(FragmentFactory.newBrowseSeriesFragment(seriesId.toLong()))
                objectContainer = Unit.INSTANCE
            }
            11 -> {
                val browseSeriesFragment = `f$0` as BrowseSeriesFragment?
                objectContainer = BrowseSeriesFragment.`$r8$lambda$b9aQYaRhdjjTBbSrzAEwNsfyU94`(browseSeriesFragment, obj as Activity?)
            }
            else -> {
                // Covers 12 and every other selector. The argument reaches the target uncast.
                objectContainer = ChatAssistantFragment.`$r8$lambda$piWiXlVySbMzN0UVI5GF_ilrfjM`(`f$0` as ChatMessage?, obj)
            }
        }
        // Branches that only perform an action return Unit; branches that delegate return whatever
        // their target returns.
        return objectContainer
    }
}
