/*
 * Pairs a display label with a LicenseFilterType value, forming one license filter option.
 */
package com.soldavo.android.bean.graphql

import com.soldavo.android.bean.LicenseFilterType

data class LicenseFilter(
    val label: String,
    val value: LicenseFilterType,
)
