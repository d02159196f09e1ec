package com.soldavo.android.controller

import com.soldavo.android.bean.v4.Promo

/**
 * Each of the three slots may be null independently, so every reader must check each one.
 */
data class Promos(
    val staticPromo1: Promo?,
    val staticPromo2: Promo?,
    val staticPromo3: Promo?
)
