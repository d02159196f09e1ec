/*
 * The loading state of the promo carousel, kept as one shared instance. Any object of this class
 * is equal to it, the hash is a fixed constant, and toString returns the plain label Loading.
 */
package o.com.soldavo.android.compose.tv.common.components.promoCarousel;

public final class PromoCarouselState$Loading extends PromoCarouselState {
    public static final PromoCarouselState$Loading INSTANCE = new PromoCarouselState$Loading();

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PromoCarouselState$Loading)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return 901482805;
    }

    @Override
    public final String toString() {
        return "Loading";
    }
}
