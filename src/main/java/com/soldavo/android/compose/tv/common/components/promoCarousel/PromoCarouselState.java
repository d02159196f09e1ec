/*
 * Empty base type extended by the promo carousel Loading and Loaded states.
 */
package com.soldavo.android.compose.tv.common.components.promoCarousel;

public abstract class PromoCarouselState {
}
