/*
 * Holds the search filters attached to an analytics event as one flat, mostly optional record that
 * Gson maps to and from JSON. Several properties accept other key names through SerializedName
 * alternates: any listed name fills the same property on reading, but writing always uses the
 * primary name, so q is read from q or query and written as q. Java serialization only succeeds
 * when every non-null nested value, such as DateRange or PaginationInput, is itself Serializable.
 */
package com.soldavo.android.analytics.eventmodels

import androidx.annotation.Keep
import java.io.Serializable
import com.google.gson.annotations.SerializedName
import com.soldavo.android.bean.graphql.ComicType
import com.soldavo.android.bean.graphql.DateRange

/**
 * Keep stops shrinking from renaming these properties, which matters because Gson matches
 * unannotated fields by their Kotlin names. Gson sets fields reflectively and skips Kotlin's null
 * checks, so the one non-nullable String can still be null after parsing JSON that lacks its key.
 */
@Keep
data class AnalyticsSearchCriteria(
    val artistId: String?,
    val artistName: String?,
    val audience: SearchAudience?,
    @SerializedName(value = "availability", alternate = ["availabilityType"])
    val availability: String?,
    val bisacId: String?,
    @SerializedName(value = "borrowType", alternate = ["licenseType"])
    val borrowType: BorrowType?,
    val children: Boolean?,
    val comicType: ComicType?,
    @SerializedName("collectionId")
    val collectionId: String?,
    val displayDate: DateRange?,
    @SerializedName("hooplaDeviceId")
    val hooplaDeviceId: String,
    val excludeAbridged: Boolean?,
    val excludeParentalAdvisory: Boolean?,
    val featured: Boolean?,
    val genreId: String?,
    val genreName: String?,
    @SerializedName(value = "id", alternate = ["imprintId"])
    val imprintId: String?,
    val isbn: String?,
    val kindId: String?,
    @SerializedName("kindName")
    val kindName: String?,
    val languageId: String?,
    val manga: Boolean?,
    val pagination: PaginationInput?,
    val popular: Boolean?,
    val publisherId: String?,
    val publisherName: String?,
    @SerializedName(value = "sort", alternate = ["publisherSort", "favoritesSort"])
    val sort: String?,
    @SerializedName(value = "q", alternate = ["query"])
    val q: String?,
    val releaseDate: DateRange?,
    val seriesId: String?,
    val seriesName: String?,
    val stars: String?,
    val tagId: String?,
    val title: String?,
    val titleRating: String?,
    val traditionalManga: Boolean?,
    @SerializedName(value = "type", alternate = ["favoriteItemType"])
    val type: String?,
) : Serializable
