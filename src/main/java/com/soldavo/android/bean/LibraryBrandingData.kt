/*
 * BrandingData subtype with an optional backgroundColor and required logoUrl and localLogoUrl
 * strings.
 */
package com.soldavo.android.bean

data class LibraryBrandingData(val backgroundColor: String?, val logoUrl: String, val localLogoUrl: String) : BrandingData()
