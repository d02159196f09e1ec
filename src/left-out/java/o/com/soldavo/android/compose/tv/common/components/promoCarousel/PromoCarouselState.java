/*
 * An empty base type shared by the Loaded and Loading carousel states.
 */
package o.com.soldavo.android.compose.tv.common.components.promoCarousel;

public abstract class PromoCarouselState {
}
