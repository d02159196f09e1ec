/*
 * Pairs a display label with a LicenseFilterType value; equality compares both.
 */
package o.com.soldavo.android.bean.graphql

import com.soldavo.android.bean.LicenseFilterType

data class LicenseFilter(val label: String, val value: LicenseFilterType)
