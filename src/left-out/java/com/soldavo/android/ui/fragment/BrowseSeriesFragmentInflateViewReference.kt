/*
 * Routes one Function1 object to any of thirty actions, chosen by classId. invoke casts the stored
 * receiver to the fragment type that id expects, then does one of two things: it forwards the
 * argument to that fragment's handler, or it builds a view holder from the passed View. Handler
 * branches return Unit, while holder branches return the new holder, so each caller must know
 * which kind of result its id yields. Of the data passed to the superclass, invoke reads only
 * receiver.
 */
package com.soldavo.android.ui.fragment

import android.view.View

import com.soldavo.android.bean.PublisherSort

import kotlin.jvm.internal.FunctionReferenceImpl

import com.soldavo.android.bean.graphql.FavoritesSort
import com.soldavo.android.bean.v4.Promo
import com.soldavo.android.ui.recyclerview.ArtistSummaryViewHolder
import com.soldavo.android.ui.recyclerview.SeriesListItemViewHolder
import com.soldavo.android.ui.recyclerview.TitleListItemViewHolder
import kotlin.Unit
import kotlin.jvm.functions.Function1

// The filter map's key and value types are fixed by each fragment's handler.
@Suppress("UNCHECKED_CAST")
private fun <T : Map<*, *>> Any.asFilterMap(): T = this as T

/**
 * The arity, owner, name, signature and flags go straight to FunctionReferenceImpl. receiver must
 * be an instance of the class that classId expects, or the cast in invoke throws
 * ClassCastException.
 */
class BrowseSeriesFragmentInflateViewReference(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    // Selects which bound function this reference stands for.
    private val classId: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Function1<Any, Any> {

    /**
     * Example: classId 2 with a PublisherSort calls BrowseAllPublishersFragment.onUpdatedSort and
     * returns Unit. classId 6 with a View returns a new SeriesListItemViewHolder and never touches
     * receiver.
     */
    override fun invoke(p0: Any): Any = when (classId) {
        0 -> {
            (receiver as BrowseSeriesFragment).onFiltersModified(p0.asFilterMap())
            Unit
        }
        1 -> {
            (receiver as ArtistDetailsFragment).onFiltersModified(p0.asFilterMap())
            Unit
        }
        2 -> {
            (receiver as BrowseAllPublishersFragment).onUpdatedSort(p0 as PublisherSort)
            Unit
        }
        3 -> {
            (receiver as BrowseComicTitlesFragment).onFiltersModified(p0.asFilterMap())
            Unit
        }
        // Ids 4 to 7, 11, 12 and 26 to 28 ignore receiver and build the holder straight from the
        // View. Each adjacent pair of these ids does the same thing.
        4 -> ArtistSummaryViewHolder(p0 as View)
        5 -> ArtistSummaryViewHolder(p0 as View)
        6 -> SeriesListItemViewHolder(p0 as View)
        7 -> SeriesListItemViewHolder(p0 as View)
        // Ids 8 and 9 both pass the argument to onItemClicked without any cast.
        8 -> {
            (receiver as BrowseFavoriteItemsFragment).onItemClicked(p0)
            Unit
        }
        9 -> {
            (receiver as BrowseFavoriteItemsFragment).onItemClicked(p0)
            Unit
        }
        10 -> {
            (receiver as BrowseFavoriteItemsFragment).onUpdatedSort(p0 as FavoritesSort)
            Unit
        }
        11 -> TitleListItemViewHolder(p0 as View)
        12 -> TitleListItemViewHolder(p0 as View)
        13 -> {
            (receiver as BrowseFavoriteTitlesFragment).onFiltersModified(p0.asFilterMap())
            Unit
        }
        // Ids 14 to 22 all target BrowseKindFragment. The holder-creating ones return whatever
        // that fragment's factory returns instead of Unit.
        14 -> (receiver as BrowseKindFragment).createTitleListItemViewHolder(p0 as View)
        15 -> {
            (receiver as BrowseKindFragment).onPromoClicked(p0 as Promo)
            Unit
        }
        16 -> (receiver as BrowseKindFragment).createTitleListItemViewHolder(p0 as View)
        17 -> (receiver as BrowseKindFragment).createViewHolder(p0 as View)
        18 -> (receiver as BrowseKindFragment).createViewHolder(p0 as View)
        19 -> {
            (receiver as BrowseKindFragment).onPromoClicked(p0 as Promo)
            Unit
        }
        20 -> (receiver as BrowseKindFragment).createViewHolder(p0 as View)
        21 -> (receiver as BrowseKindFragment).createViewHolder(p0 as View)
        22 -> {
            (receiver as BrowseKindFragment).onPromoClicked(p0 as Promo)
            Unit
        }
        23 -> {
            (receiver as BrowseKindMoreTitlesFragment).onFiltersModified(p0.asFilterMap())
            Unit
        }
        24 -> {
            (receiver as BrowseMoreBingePassBundleFragment).onFiltersModified(p0.asFilterMap())
            Unit
        }
        25 -> {
            (receiver as BrowsePublisherFragment).onFiltersModified(p0.asFilterMap())
            Unit
        }
        26 -> BrowseSeriesFragment.SeriesItemViewHolder(p0 as View)
        27 -> BrowseSeriesFragment.SeriesItemViewHolder(p0 as View)
        // Any classId not matched above, including negatives or values over 28, reaches else. That
        // branch casts receiver to CategoriesSearchResultsFragment and passes the argument uncast
        // to onCategoryItemClicked.
        28 -> BrowseSeriesFragment.ComicCarouselViewHolder(p0 as View)
        else -> {
            (receiver as CategoriesSearchResultsFragment).onCategoryItemClicked(p0)
            Unit
        }
    }
}
