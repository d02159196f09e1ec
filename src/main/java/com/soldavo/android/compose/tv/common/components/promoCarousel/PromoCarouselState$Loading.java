/*
 * Singleton Loading state of the promo carousel. Any instance of this type equals any other, and
 * hashCode and toString return constants.
 */
package com.soldavo.android.compose.tv.common.components.promoCarousel;

public final class PromoCarouselState$Loading extends PromoCarouselState {
    public static final PromoCarouselState$Loading INSTANCE = new PromoCarouselState$Loading();

    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        return that instanceof PromoCarouselState$Loading;
    }

    public int hashCode() {
        return 901482805;
    }

    public String toString() {
        return "Loading";
    }
}
