/*
 * BrandingData subtype holding only a non-null libraryName.
 */
package com.soldavo.android.bean

data class HooplaBrandingData(val libraryName: String) : BrandingData()
