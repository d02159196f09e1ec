/*
 * Branding plus menu items; selectedMenuItemIndex is not range-checked here.
 */
package com.soldavo.android.bean

data class BrandedHomeData
@JvmOverloads constructor(
    val brandingData: BrandingData,
    val menuItems: List<MenuItem>,
    val selectedMenuItemIndex: Int
)
