/*
 * Tags a list of titles with one Kind and one LicenseType.
 */
package com.soldavo.android.bean.v4

import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.LicenseType

data class HomePopularTitles(val kind: Kind, val licenseType: LicenseType, val titles: List<Any>)
