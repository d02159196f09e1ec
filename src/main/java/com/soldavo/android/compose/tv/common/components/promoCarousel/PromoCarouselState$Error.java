/*
 * The error state of the promo carousel, which carries no data of its own.
 */
package com.soldavo.android.compose.tv.common.components.promoCarousel;

public final class PromoCarouselState$Error extends PromoCarouselState {
}
