/*
 * Holds the marquee and static Promo lists as one immutable value.
 */
package com.soldavo.android.bean.v4

data class HomePromos(
        val marqueePromos: List<Promo>,
        val staticPromos: List<Promo>)
