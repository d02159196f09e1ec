/*
 * Optional criteria for filtering favorites; each field defaults to null, so FavoritesFilter()
 * sets none, and copy() changes single fields.
 */
package o.com.soldavo.android.bean.graphql

import com.soldavo.android.bean.LicenseType
import java.io.Serializable

data class FavoritesFilter(
    val query: String? = null,
    val licenseType: LicenseType? = null,
    val availabilityType: AvailabilityType? = null,
    val releaseDate: DateRange? = null,
    val displayDate: DateRange? = null,
    val audience: Audience? = null
) : Serializable
