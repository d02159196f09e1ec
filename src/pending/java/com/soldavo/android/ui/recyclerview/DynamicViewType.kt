package com.soldavo.android.ui.recyclerview

import com.soldavo.android.bean.CarouselData
import com.soldavo.android.bean.Category
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.Publisher
import com.soldavo.android.bean.SearchCollection
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.v4.Promo
import com.soldavo.android.service.Framework

@Suppress("RemoveRedundantQualifierName")
sealed class DynamicViewType {

    /**
     * Subtypes whose callbacks take the carousel id. PublishersCarousel has the same shapes but
     * does not extend this, so it is not matched as a TitleListCarousel.
     */
    abstract class TitleListCarousel : DynamicViewType() {
        /**
         * Curried: the outer call binds the carousel id and a total, and the returned function
         * receives the loaded total.
         */
        abstract val onLoadEvent: (carouselId: String, total: Int) -> (total: Int) -> Unit
        abstract val onItemClickedEvent: (carouselId: String) -> (position: Int) -> Unit
        abstract val onSeeMoreClickedEvent: ((carouselId: String) -> Unit)?
    }

    /**
     * Each instance of every subtype gets a new id from the analytics service when it is built. It
     * lives outside the data-class constructors, so it is not part of equals/hashCode, and copy()
     * builds a new instance with a new id.
     */
    val carouselId = Framework.instance.businessAnalyticsService.createCarouselItemId()
    /**
     * -1 until the owner assigns a position. Like carouselId, it is left out of equality, and
     * copy() resets it to -1.
     */
    var ordinal = -1

    data class InterstitialCarousel(val promo: Promo) : DynamicViewType()

    data class ArtistCarousel(
        val dataSource: (callback: (carouselData: CarouselData?) -> Unit) -> Unit,
        val onLoadEvent: (total: Int) -> Unit,
        val onItemClickedEvent: (position: Int) -> Unit,
        val onSeeMoreClickedEvent: ((carouselId: String) -> Unit)
    ) : DynamicViewType()

    data class FavoriteCarousel(
        val kind: Kind,
        val label: String,
        val dataSource: (kind: Kind, callback: (titles: List<Title>?) -> Unit) -> Unit,
        override val onLoadEvent: (carouselId: String, total: Int) -> (total: Int) -> Unit,
        override val onItemClickedEvent: (carouselId: String) -> (position: Int) -> Unit,
        override val onSeeMoreClickedEvent: ((carouselId: String) -> Unit)?,
        val onPlayClicked: ((carouselId: String, position: Int) -> Unit)? = null
    ) : TitleListCarousel()

    data class PublishersCarousel(
        val kind: Kind,
        val label: String,
        val dataSource: (kind: Kind, callback: (publishers: List<Publisher>?) -> Unit) -> Unit,
        val onLoadEvent: (carouselId: String, total: Int) -> (total: Int) -> Unit,
        val onItemClickedEvent: (carouselId: String) -> (position: Int) -> Unit,
        val onSeeMoreClickedEvent: (carouselId: String) -> Unit
    ) : DynamicViewType()

    data class MarqueeCarousel(
        val dataSource: (callback: (carouselData: CarouselData?) -> Unit) -> Unit,
        val onLoadEvent: (total: Int) -> Unit,
        val onItemClickedEvent: (position: Int) -> Unit
    ) : DynamicViewType()

    data class SeriesCarousel(
        val label: String,
        val dataSource: (callback: (carouselData: CarouselData?) -> Unit) -> Unit,
        override val onLoadEvent: (carouselId: String, total: Int) -> (total: Int) -> Unit,
        override val onItemClickedEvent: (carouselId: String) -> (position: Int) -> Unit,
        override val onSeeMoreClickedEvent: ((carouselId: String) -> Unit)? = null,
        val onPlayClicked: ((carouselId: String, position: Int) -> Unit)? = null
    ) : TitleListCarousel()

    data class TitleCarousel(
        val label: String,
        val dataSource: (callback: (carouselData: CarouselData?) -> Unit) -> Unit,
        override val onLoadEvent: (carouselId: String, total: Int) -> (total: Int) -> Unit,
        override val onItemClickedEvent: (carouselId: String) -> (position: Int) -> Unit,
        override val onSeeMoreClickedEvent: ((carouselId: String) -> Unit)? = null,
        val onPlayClicked: ((carouselId: String, position: Int) -> Unit)? = null
    ) : TitleListCarousel()

    data class CollectionCarousel(
        val collection: SearchCollection,
        val dataSource: (searchFromIndex: Int, callback: (carouselData: CarouselData?) -> Unit) -> Unit,
        override val onLoadEvent: (carouselId: String, total: Int) -> (total: Int) -> Unit,
        override val onItemClickedEvent: (carouselId: String) -> (position: Int) -> Unit,
        override val onSeeMoreClickedEvent: (carouselId: String) -> Unit
    ) : TitleListCarousel()

    data class GenreCarousel(
        val kind: Kind?,
        val label: String,
        val dataSource: (callback: (carouselData: List<Category>?) -> Unit) -> Unit,
        val onLoadEvent: (total: Int) -> Unit,
        val onItemClickedEvent: (position: Int) -> Unit,
        val onSeeMoreClickedEvent: ((kind: Kind?) -> Unit)?
    ) : DynamicViewType()
}
