/*
 * Home content: untyped enabledKinds and collections lists plus three optional Promo slots.
 */
package com.soldavo.android.bean

import com.soldavo.android.bean.v4.Promo

data class HomeData(
        val enabledKinds: List<*>,
        val collections: List<*>,
        val staticPromo1: Promo?,
        val staticPromo2: Promo?,
        val staticPromo3: Promo?)
