/*
 * Describes each kind of carousel or promo row that a RecyclerView screen can show. Each variant
 * carries a suspend data source and callbacks for load, item click and see-more click.
 * TitleListCarousel groups the title-list variants so they share one load callback that receives
 * both the carousel and its loaded CarouselTitlesData. Other variants report loading through a
 * CarouselAnalytic instead.
 */
package com.soldavo.android.ui.recyclerview

import com.soldavo.android.analytics.eventmodels.CarouselAnalytic
import com.soldavo.android.bean.CarouselTitlesData
import com.soldavo.android.bean.GenreSummary
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.Publisher
import com.soldavo.android.bean.SearchCollection
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.v4.Promo
import com.soldavo.android.service.Framework

@Suppress("RemoveRedundantQualifierName")
sealed class DynamicViewType {

    /**
     * FavoriteCarousel, SeriesCarousel, TitleCarousel and CollectionCarousel implement these
     * callbacks as constructor overrides, so consumers can handle all four through this one type.
     */
    abstract class TitleListCarousel : DynamicViewType() {
        /**
         * Receives this carousel and the data it loaded.
         */
        abstract val onLoadEvent: (carousel: TitleListCarousel, data: CarouselTitlesData) -> Unit
        abstract val onItemClickedEvent: (carouselItemId: String) -> Unit
        /**
         * Null means the carousel has no see-more action; CollectionCarousel narrows this to a
         * non-null type, so it always has one.
         */
        abstract val onSeeMoreClickedEvent: ((carouselId: String) -> Unit)?
    }

    /**
     * Runs in the base initializer of every instance, so each object, including ones made by a
     * data class copy(), gets a fresh ID. Because it lies outside the primary constructors, it is
     * excluded from data class equals and hashCode, so two equal carousels can hold different IDs.
     */
    val carouselId = Framework.instance.businessAnalyticsService.createCarouselItemId()
    /**
     * Mutable and set to -1 until assigned. Like carouselId, it is ignored by equality.
     */
    var ordinal = -1

    /**
     * Holds only a promo, with no data source or callbacks.
     */
    data class InterstitialCarousel(val promo: Promo) : DynamicViewType()

    data class ArtistCarousel(
        val dataSource: suspend () -> CarouselTitlesData,
        val onLoadEvent: (carousel: CarouselAnalytic) -> Unit,
        val onItemClickedEvent: (carouselItemId: String) -> Unit,
        val onSeeMoreClickedEvent: ((carouselId: String) -> Unit)
    ) : DynamicViewType()

    /**
     * The data source is passed a Kind as its argument, not a no-argument loader as in most other
     * variants.
     */
    data class FavoriteCarousel(
        val kind: Kind,
        val label: String,
        val dataSource: suspend (kind: Kind) -> CarouselTitlesData,
        override val onLoadEvent: (carousel: TitleListCarousel, data: CarouselTitlesData) -> Unit,
        override val onItemClickedEvent: (carouselItemId: String) -> Unit,
        override val onSeeMoreClickedEvent: ((carouselId: String) -> Unit)?,
        val onPlayClicked: ((carouselId: String, position: Int) -> Unit)? = null
    ) : TitleListCarousel()

    /**
     * The data source takes a numeric kind ID rather than the Kind object.
     */
    data class PublishersCarousel(
        val kind: Kind,
        val label: String,
        val dataSource: suspend (kindId: Long) -> CarouselTitlesData,
        val onLoadEvent: (carousel: CarouselAnalytic) -> Unit,
        val onItemClickedEvent: (carouselItemId: String) -> Unit,
        val onSeeMoreClickedEvent: (carouselId: String) -> Unit
    ) : DynamicViewType()

    /**
     * The data source returns Any?, so the consumer must check the result's type.
     */
    data class MarqueeCarousel(
        val dataSource: suspend () -> Any?,
        val onLoadEvent: (carousel: CarouselAnalytic) -> Unit,
        val onItemClickedEvent: (carouselItemId: String) -> Unit
    ) : DynamicViewType()

    data class SeriesCarousel(
        val label: String,
        val dataSource: suspend () -> CarouselTitlesData,
        override val onLoadEvent: (carousel: TitleListCarousel, data: CarouselTitlesData) -> Unit,
        override val onItemClickedEvent: (carouselItemId: String) -> Unit,
        override val onSeeMoreClickedEvent: ((carouselId: String) -> Unit)? = null,
        val onPlayClicked: ((carouselId: String, position: Int) -> Unit)? = null
    ) : TitleListCarousel()

    /**
     * The data source returns Any?, yet onLoadEvent expects CarouselTitlesData, so the caller must
     * convert the result before reporting it.
     */
    data class TitleCarousel(
        val label: String,
        val dataSource: suspend () -> Any?,
        override val onLoadEvent: (carousel: TitleListCarousel, data: CarouselTitlesData) -> Unit,
        override val onItemClickedEvent: (carouselItemId: String) -> Unit,
        override val onSeeMoreClickedEvent: ((carouselId: String) -> Unit)? = null,
        val onPlayClicked: ((carouselId: String, position: Int) -> Unit)? = null
    ) : TitleListCarousel()

    data class CollectionCarousel(
        val collection: SearchCollection,
        val dataSource: suspend (collection: SearchCollection) -> CarouselTitlesData,
        override val onLoadEvent: (carousel: TitleListCarousel, data: CarouselTitlesData) -> Unit,
        override val onItemClickedEvent: (carouselItemId: String) -> Unit,
        override val onSeeMoreClickedEvent: (carouselId: String) -> Unit
    ) : TitleListCarousel()

    /**
     * Kind may be null here, and the item-click callback accepts a null ID.
     */
    data class GenreCarousel(
        val kind: Kind?,
        val label: String,
        val dataSource: suspend () -> CarouselTitlesData,
        val onLoadEvent: (carousel: CarouselAnalytic) -> Unit,
        val onItemClickedEvent: (carouselItemId: String?) -> Unit,
        val onSeeMoreClickedEvent: ((carouselId: String) -> Unit)?
    ) : DynamicViewType()
}
