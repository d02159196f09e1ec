/*
 * Turns an advanced-search form into a JSON object and logs it as one SEARCH event labeled
 * advanced_search_submit. Only fields the user actually set are added: strings when non-empty, ids
 * when non-zero, and date ranges, availability and license type when not at their ALL or NONE
 * default. The JSON is serialized into the "value" entry of the base event data, which is sent
 * only when analyticsWebService is non-null. Any Throwable is swallowed, so search submission
 * never fails because of logging.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.bean.AdvancedSearchData
import com.soldavo.android.bean.LicenseType
import o.com.soldavo.android.bean.graphql.AvailabilityType
import o.com.soldavo.android.bean.graphql.DateRange
import org.json.JSONObject

internal fun BusinessAnalyticsServiceImpl.logAdvancedSearchSubmit(searchData: AdvancedSearchData) {
    try {
        val value = JSONObject()

        val q = searchData.query
        val title = searchData.title
        val seriesName = searchData.seriesName
        val publisherName = searchData.publisherName
        val isbn = searchData.isbn
        val genreName = searchData.genreName
        val artistName = searchData.artistName

        if (q.isNotEmpty()) {
            value.put("q", q)
        }
        if (artistName.isNotEmpty()) {
            value.put("artistName", artistName)
        }
        if (genreName.isNotEmpty()) {
            value.put("genreName", genreName)
        }

        val displayDate = searchData.displayDate
        // Date ranges are written with toString(); DateRange.ALL means no filter, so it is left
        // out.
        if (displayDate != DateRange.ALL) {
            value.put("displayDate", displayDate.toString())
        }

        if (isbn.isNotEmpty()) {
            value.put("isbn", isbn)
        }
        // Zero means no kind was chosen; for example, kindId 12 is sent as the string "12", not as
        // a JSON number.
        if (searchData.kindId != 0L) {
            value.put("kindId", searchData.kindId.toString())
        }
        if (searchData.languageId != 0L) {
            value.put("languageId", searchData.languageId.toString())
        }
        if (publisherName.isNotEmpty()) {
            value.put("publisherName", publisherName)
        }

        val releaseDate = searchData.releaseDate
        if (releaseDate != DateRange.ALL) {
            value.put("releaseDate", releaseDate.toString())
        }

        if (seriesName.isNotEmpty()) {
            value.put("seriesName", seriesName)
        }

        if (title.isNotEmpty()) {
            value.put("title", title)
        }

        val availability = searchData.availability
        // Availability uses the enum constant name, unlike the date ranges and license type, which
        // use toString().
        if (availability != AvailabilityType.ALL_TITLES) {
            value.put("availability", availability.name)
        }

        // Sent under the key borrowType, not licenseType.
        if (searchData.licenseType != LicenseType.NONE) {
            value.put("borrowType", searchData.licenseType.toString())
        }

        // The JSON is serialized before the web service check; a search with no fields set yields
        // the string {}.
        val valueString = value.toString()

        analyticsWebService?.let { webService ->
            val data = BusinessAnalyticsServiceImpl.createBaseEventData()
            data["interactionType"] = "EVENT"
            data["category"] = "SEARCH"
            data["label"] = "advanced_search_submit"
            data["value"] = valueString
            webService.logEvent(data)
        }
    } catch (e: Throwable) {
    }
}
