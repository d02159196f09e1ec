/*
 * The loaded state of the promo carousel, which holds the content list exactly as it was given,
 * with no copy made.
 */
package o.com.soldavo.android.compose.tv.common.components.promoCarousel;

import java.util.ArrayList;

public final class PromoCarouselState$Loaded extends PromoCarouselState {
    public final ArrayList content;

    public PromoCarouselState$Loaded(ArrayList arrayList) {
        this.content = arrayList;
    }
}
