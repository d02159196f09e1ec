/*
 * Display data for one promo, with nullable overlay, carousel-item and external-link fields.
 */
package com.soldavo.android.compose.tv.common.components.promo

import com.soldavo.android.bean.v4.PromoType

data class PromoModel(
    val imageUrl: String,
    val id: Long,
    val type: PromoType,
    val overlayText: String?,
    val overlayColor: String?,
    val carouselItemId: String?,
    val externalUrl: String?
)
