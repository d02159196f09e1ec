/*
 * Holds optional favorites-filter criteria, each defaulting to null; because it is Serializable,
 * any non-null field value must itself be serializable.
 */
package com.soldavo.android.bean.graphql

import com.soldavo.android.bean.LicenseType
import java.io.Serializable

data class FavoritesFilter(
    val query: String? = null,
    val licenseType: LicenseType? = null,
    val availabilityType: AvailabilityType? = null,
    val releaseDate: DateRange? = null,
    val displayDate: DateRange? = null,
    val audience: Audience? = null,
) : Serializable
