/*
 * Describes each kind of carousel row as a sealed set of data classes that carry a data source and
 * event callbacks as plain function values. Every instance gets an id from the analytics service
 * when it is built, plus a mutable position. The TitleListCarousel subtype lets code use one set
 * of callbacks for four of these kinds.
 */
package o.com.soldavo.android.ui.recyclerview

import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.SearchCollection

import o.com.soldavo.android.bean.v4.Promo
import o.com.soldavo.android.service.Framework
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

sealed class DynamicViewType {
    /**
     * This is declared in the body, not the data-class constructors, so it is left out of equals,
     * hashCode and toString. Calling copy() runs the constructor again and so requests a fresh id.
     */
    val carouselId: String = Framework.instance.businessAnalyticsService.createCarouselItemId()
    /**
     * Stays at -1 until some caller assigns it, and it is also ignored by data-class equality.
     */
    var ordinal = -1

    data class MarqueeCarousel(
        val dataSource: Function1<Any?, Any?>,
        val onLoadEvent: Function1<Any?, Unit?>,
        val onItemClickedEvent: Function1<Any?, Unit?>
    ): DynamicViewType()

    /**
     * Its data source is a one-argument function that returns a value, unlike FavoriteCarousel,
     * whose two-argument source returns Unit.
     */
    data class TitleCarousel(
        val label: String,
        val dataSource: Function1<Any?, Any?>,
        override val onLoadEvent: Function2<Any?, Any?, Unit?>,
        override val onItemClickedEvent: Function1<Any?, Unit?>,
        override val onSeeMoreClickedEvent: Function1<Any?, Unit?>? = null,
        val onPlayClicked: Function2<Any?, Any?, Unit?>? = null
    ): TitleListCarousel()

    data class FavoriteCarousel(
        val kind: Kind,
        val label: String,
        val dataSource: Function2<Any?, Any?, Unit?>,
        override val onLoadEvent: Function2<Any?, Any?, Unit?>,
        override val onItemClickedEvent: Function1<Any?, Unit?>,
        override val onSeeMoreClickedEvent: Function1<Any?, Unit?>?,
        val onPlayClicked: Function2<Any?, Any?, Unit?>? = null
    ): TitleListCarousel()

    data class ArtistCarousel(
        val dataSource: Function1<Any?, Any?>,
        val onLoadEvent: Function1<Any?, Unit?>,
        val onItemClickedEvent: Function1<Any?, Unit?>,
        val onSeeMoreClickedEvent: Function1<Any?, Unit?>
    ): DynamicViewType()

    data class PublishersCarousel(
        val kind: Kind,
        val label: String,
        val dataSource: Function2<Any?, Any?, Unit?>,
        val onLoadEvent: Function1<Any?, Unit?>,
        val onItemClickedEvent: Function1<Any?, Unit?>,
        val onSeeMoreClickedEvent: Function1<Any?, Unit?>
    ): DynamicViewType()

    /**
     * This narrows onSeeMoreClickedEvent to a non-null type, which a covariant override allows.
     */
    data class CollectionCarousel(
        val collection: SearchCollection,
        val dataSource: Function2<Any?, Any?, Unit?>,
        override val onLoadEvent: Function2<Any?, Any?, Unit?>,
        override val onItemClickedEvent: Function1<Any?, Unit?>,
        override val onSeeMoreClickedEvent: Function1<Any?, Unit?>
    ): TitleListCarousel()

    data class GenreCarousel(
        val kind: Kind?,
        val label: String,
        val dataSource: Function1<Any?, Any?>,
        val onLoadEvent: Function1<Any?, Unit?>,
        val onItemClickedEvent: Function1<Any?, Unit?>,
        val onSeeMoreClickedEvent: Function1<Any?, Unit?>?
    ): DynamicViewType()

    data class SeriesCarousel(
        val label: String,
        val dataSource: Function1<Any?, Any?>,
        override val onLoadEvent: Function2<Any?, Any?, Unit?>,
        override val onItemClickedEvent: Function1<Any?, Unit?>,
        override val onSeeMoreClickedEvent: Function1<Any?, Unit?>? = null,
        val onPlayClicked: Function2<Any?, Any?, Unit?>? = null
    ) : TitleListCarousel()

    /**
     * Carries only a promo, with no data source or callbacks.
     */
    data class InterstitialCarousel(
        val promo: Promo
    ): DynamicViewType()

    /**
     * Groups the carousels whose load callback takes two arguments, so callers can invoke their
     * events without checking the concrete subclass.
     */
    abstract class TitleListCarousel : DynamicViewType() {
        abstract val onLoadEvent: Function2<Any?, Any?, Unit?>
        abstract val onItemClickedEvent: Function1<Any?, Unit?>
        // Nullable here, so callers must handle a missing see-more action.
        abstract val onSeeMoreClickedEvent: Function1<Any?, Unit?>?
    }
}
