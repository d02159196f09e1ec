/*
 * Loaded state of the promo carousel, holding the content list passed in. It keeps Object's
 * identity equality.
 */
package com.soldavo.android.compose.tv.common.components.promoCarousel;

import java.util.ArrayList;

public final class PromoCarouselState$Loaded extends PromoCarouselState {
    public final ArrayList content;

    public PromoCarouselState$Loaded(ArrayList content) {
        super();
        this.content = content;
    }
}
