/*
 * Holds every search parameter in one immutable value, and each field has a default (empty string,
 * zero, false, an ALL or NONE constant, or SearchPagination(1, 25)), so callers name only the
 * criteria they set. Because it implements Serializable, every field type must also be
 * serializable for the object to be written.
 */
package com.soldavo.android.bean.graphql

import com.soldavo.android.bean.LicenseType
import java.io.Serializable

/**
 * As a data class with only val properties, equality covers every field and a variant comes from
 * copy, e.g. copy(stars = 4) keeps all other criteria unchanged.
 */
data class SearchCriteria(
    val q: String = "",
    val artistId: Long = 0,
    val artistName: String = "",
    val genreName: String = "",
    val collectionId: Long = 0,
    val displayDate: DateRange = DateRange.ALL,
    val genreId: Long = 0,
    val subjectId: String = "",
    val isbn: String = "",
    val kindId: Long = 0,
    val languageId: Long = 0,
    val publisherId: Long = 0,
    val publisherName: String = "",
    val releaseDate: DateRange = DateRange.ALL,
    val seriesId: Long = 0,
    val seriesName: String = "",
    val imprintId: Long = 0,
    val stars: Int = 0,
    val tagId: Long = 0,
    val title: String = "",
    val abridged: Boolean = false,
    val audience: Audience = Audience.ALL,
    val excludeParentalAdvisory: Boolean = false,
    val featured: Boolean = false,
    val popular: Boolean = false,
    val comicType: ComicType = ComicType.ALL,
    val availability: AvailabilityType = AvailabilityType.ALL_TITLES,
    val licenseType: LicenseType = LicenseType.NONE,
    val pagination: SearchPagination = SearchPagination(1, 25),
    val sort: Sort = Sort.NONE,
    val contributorId: Long = 0,
    val authorId: Long = 0,
    val hidden: Boolean = false,
    val deleted: Boolean = false,
    // Sent to the search only when true.
    val children: Boolean = false,
    val includeUnavailable: Boolean = false,
    val includeRestricted: Boolean = false
) : Serializable
