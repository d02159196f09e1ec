/*
 * Holds a promo's image, overlay and link fields, and marks it Selectable.
 */
package com.soldavo.android.bean.v4

import com.soldavo.android.bean.Selectable

/**
 * Only id, type and image are required; overlay, link and alt fields may be null.
 */
data class Promo(
        val id: Long,
        val type: PromoType,
        val image: String,
        val overlayText: String?,
        val overlayColor: String?,
        val carouselItemId: String?,
        val externalUrl: String?,
        val altText: String?
) : Selectable
