/*
 * Bundles every search parameter into one immutable value, with each field set by the caller or
 * filled in by the short constructor. Because it is a data class, `equals`, `hashCode` and `copy`
 * cover all thirty properties.
 */
package o.com.soldavo.android.bean.graphql

import com.soldavo.android.bean.LicenseType

/**
 * The primary constructor has no defaults, so all thirty arguments must be given. The usual route
 * is to build through the short constructor and then `copy(...)` the fields to change.
 */
data class SearchCriteria(
    val q: String,
    val artistId: Long,
    val artistName: String,
    val genreName: String,
    val collectionId: Long,
    val displayDate: DateRange,
    val genreId: Long,
    val subjectId: String,
    val isbn: String,
    val kindId: Long,
    val languageId: Long,
    val publisherId: Long,
    val publisherName: String,
    val releaseDate: DateRange,
    val seriesId: Long,
    val seriesName: String,
    val imprintId: Long,
    val stars: Int,
    val tagId: Long,
    val title: String,
    val abridged: Boolean,
    val audience: Audience,
    val excludeParentalAdvisory: Boolean,
    val featured: Boolean,
    val popular: Boolean,
    val comicType: ComicType,
    val availability: AvailabilityType,
    val licenseType: LicenseType,
    val pagination: SearchPagination,
    val sort: Sort
) {
    /**
     * This is the only way to call `SearchCriteria()` with no arguments. Every argument is
     * optional, so named arguments pick any subset. For example, `SearchCriteria(q = "x")` gets
     * first page 1 and page size 25, `Sort.NONE`, and `DateRange.ALL` for both dates.
     */
    constructor(
        q: String = "",
        collectionId: Long = 0L,
        kindId: Long = 0L,
        audience: Audience = Audience.ALL,
        licenseType: LicenseType = LicenseType.NONE,
        pagination: SearchPagination = SearchPagination(1, 25)
    ) : this(
        q = q,
        artistId = 0L,
        artistName = "",
        genreName = "",
        collectionId = collectionId,
        displayDate = DateRange.ALL,
        genreId = 0L,
        subjectId = "",
        isbn = "",
        kindId = kindId,
        languageId = 0L,
        publisherId = 0L,
        publisherName = "",
        releaseDate = DateRange.ALL,
        seriesId = 0L,
        seriesName = "",
        imprintId = 0L,
        stars = 0,
        tagId = 0L,
        title = "",
        abridged = false,
        audience = audience,
        excludeParentalAdvisory = false,
        featured = false,
        popular = false,
        comicType = ComicType.ALL,
        availability = AvailabilityType.ALL_TITLES,
        licenseType = licenseType,
        pagination = pagination,
        sort = Sort.NONE
    )
}
