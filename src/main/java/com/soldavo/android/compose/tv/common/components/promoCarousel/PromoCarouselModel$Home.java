/*
 * Singleton marker value named Home, shared through INSTANCE. Any instance of the type equals any
 * other, and both the hash code and toString are constants.
 */
package com.soldavo.android.compose.tv.common.components.promoCarousel;

public final class PromoCarouselModel$Home {
    public static final PromoCarouselModel$Home INSTANCE = new PromoCarouselModel$Home();

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        return that instanceof PromoCarouselModel$Home;
    }

    @Override
    public int hashCode() {
        return 780410862;
    }

    @Override
    public String toString() {
        return "Home";
    }
}
