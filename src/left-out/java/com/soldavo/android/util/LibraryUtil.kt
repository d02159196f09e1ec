/*
 * Reports whether a library belongs to Canada, requiring both its country abbreviation and its
 * country id to match.
 */
package com.soldavo.android.util

import com.soldavo.android.bean.Country
import com.soldavo.android.bean.Library

fun isCanadaLibrary(library: Library): Boolean {
	return Country.CANADA.abbreviation == library.country && Country.CANADA.code == library.countryId
}
