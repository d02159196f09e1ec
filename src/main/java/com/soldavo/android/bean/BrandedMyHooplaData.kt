/*
 * Branding plus menu items and a selected index that is not range-checked.
 */
package com.soldavo.android.bean

data class BrandedMyHooplaData
@JvmOverloads constructor(
    val brandingData: BrandingData,
    val menuItems: List<MenuItem>,
    val selectedMenuItemIndex: Int
)
