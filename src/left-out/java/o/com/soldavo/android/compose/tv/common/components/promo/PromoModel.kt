/*
 * Holds one promo's image URL, id and type, plus optional overlay text, overlay colour, carousel
 * item id and external link.
 */
package o.com.soldavo.android.compose.tv.common.components.promo

import o.com.soldavo.android.bean.v4.PromoType

data class PromoModel(
    val imageUrl: String,
    val id: Long,
    val type: PromoType,
    val overlayText: String?,
    val overlayColor: String?,
    val carouselItemId: String?,
    val externalUrl: String?
)
