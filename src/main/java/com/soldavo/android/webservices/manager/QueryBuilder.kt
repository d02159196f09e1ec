/*
 * Builds GraphQL request text for catalog search, favorites, genres and subjects, collections,
 * publishers and imprints, recommendations, promotions, binge pass bundles, titles, series and
 * bookmark or highlight mutations. Most builders fill a criteria ObjectQueryParameter through the
 * add helpers, which drop neutral values, place it under "criteria" in a params
 * ObjectQueryParameter, wrap that in a QueryBlock with a field selection and return the block
 * text. Blocks are nested by passing one block's text as another's selection, as the imprint and
 * publisher series builders do, or sent side by side, as queryForTitle does. The highlight and
 * ebook bookmark mutations write a full JSON request body by hand and rely on escapeStringForJson
 * for free text, while queryForSeries wraps its block through GraphQLWebServiceImpl.wrapQuery. The
 * device id and the kids_mode preference are read from outside; the object keeps no mutable state.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.audio.AudiobookBookmark
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.PublisherSort
import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight
import com.soldavo.android.util.AESCryptoUtil
import com.soldavo.android.util.DateTime
import com.soldavo.android.util.getDeviceId

import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.ComicType
import com.soldavo.android.bean.graphql.CuratedBingePassContentCriteria
import com.soldavo.android.bean.graphql.DateRange
import com.soldavo.android.bean.graphql.FavoriteItemType
import com.soldavo.android.bean.graphql.FavoritesSort
import com.soldavo.android.bean.graphql.SearchCriteria
import com.soldavo.android.bean.graphql.SearchPagination
import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.WebServiceAudience
import com.soldavo.android.webservices.manager.Query.ObjectQueryParameter
import com.soldavo.android.webservices.manager.Query.QueryBlock
import com.soldavo.android.webservices.manager.graphql.GraphQLModel

object QueryBuilder {
    /**
     * Criteria key names used by queryForSearch; the abridged flag writes the first one, so true
     * asks for abridged titles to be excluded.
     */
    private const val EXCLUDE_ABRIDGED_TRUE_KEY = "excludeAbridged"
    private const val PARENTAL_ADVISORY_KEY = "excludeParentalAdvisory"

    /**
     * Null and every audience other than CHILDREN add nothing; CHILDREN writes the literal string
     * CHILDREN under audience, so no other audience filter can be expressed through this helper.
     */
    fun addAudience(criteria: ObjectQueryParameter, audience: Audience?) {
        if (audience == Audience.CHILDREN) {
            criteria.putString("audience", "CHILDREN")
        }
    }

    private fun addDateRange(
        criteria: ObjectQueryParameter,
        dateRange: DateRange,
        minKey: String,
        maxKey: String
    ) {
        val minMaxDatePair: Pair<Long, Long>

        // DateRange.ALL adds nothing. Otherwise the pair's second value becomes the lower bound
        // under minKey and its first the upper bound under maxKey, each formatted by DateTime as
        // an RFC 3339 string and stored escaped, for example under releaseDateMin and
        // releaseDateMax.
        if (dateRange == DateRange.ALL) return
        minMaxDatePair = dateRange.getMaxMinDatePair()
        criteria.putEscapedString(
            minKey, DateTime(
                true, minMaxDatePair.second, null
            ).toStringRfc3339()
        )
        criteria.putEscapedString(
            maxKey, DateTime(
                true, minMaxDatePair.first, null
            ).toStringRfc3339()
        )
    }

    private fun addKindId(criteria: ObjectQueryParameter, kindId: Long) {
        // Only positive ids are kept, so the -1L and 0 defaults used by the builders both mean no
        // kind filter.
        if (kindId > 0) criteria.keyValues.put("kindId", kindId)
    }

    fun addKindName(criteria: ObjectQueryParameter, kindName: KindName?) {
        // A null kindName is skipped; otherwise the enum name is written with putString, like the
        // other enum-valued criteria.
        if (kindName != null) criteria.putString("kindName", kindName.name)
    }

    /**
     * Writes the list under the fixed key contentIds as a bracketed list with no spaces. Each
     * element is cast to Number and truncated, so 5 and 2.9 give "[5,2]"; an empty list gives
     * "[]", and a null or non-number element makes the cast throw.
     */
    fun addLongArray(criteria: ObjectQueryParameter, list: List<*>) {
        val stringBuilder = StringBuilder("[")
        val size = list.size
        for (i in 0..<size) {
            if (i > 0) {
                stringBuilder.append(",")
            }
            stringBuilder.append((list[i] as Number).toLong().toString())
        }
        criteria.putString("contentIds", stringBuilder.append("]").toString())
    }

    fun addPagination(criteria: ObjectQueryParameter, page: Int, pageSize: Int) {
        // Sends one preformatted object literal, e.g. page 3 and pageSize 20 give {page: 3,
        // pageSize:20}. queryForSeries writes the same format inline, so a format change here is
        // not picked up there.
        criteria.putString("pagination", "{page: $page, pageSize:$pageSize}")
    }

    private fun addQuery(criteria: ObjectQueryParameter, query: String?) {
        // Null, empty or whitespace-only text adds no q key; other text is stored escaped exactly
        // as given.
        if (query != null && query.isNotBlank()) {
            criteria.putEscapedString("q", query)
        }
    }

    fun queryForFavoriteItem(
        type: FavoriteItemType = FavoriteItemType.ALL,
        kindId: Long = 0,
        page: Int,
        pageSize: Int = 25,
        query: String? = null,
        licenseType: LicenseType? = null,
        availability: AvailabilityType? = null,
        audience: Audience?,
        releaseDate: DateRange? = null,
        displayDate: DateRange? = null,
        sort: FavoritesSort? = null
    ): String {
        // params holds the block's arguments and criteria the nested filter object, which is
        // attached under "criteria" once it is filled.
        val params = ObjectQueryParameter()
        val criteria = ObjectQueryParameter()

        if (type != FavoriteItemType.ALL) {
            criteria.putString("type", type.name)
        }
        // Pagination is always sent, page being required and pageSize 25 by default.
        addPagination(criteria, page, pageSize)
        addKindId(criteria, kindId)
        addQuery(criteria, query)
        if (licenseType != null && licenseType != LicenseType.NONE) {
            criteria.putString("borrowType", licenseType.name)
        }
        // Only ALL_TITLES and AVAILABLE_NOW are forwarded; null or any other availability adds
        // nothing. queryForSearch, by contrast, leaves ALL_TITLES out.
        if (availability != null &&
            (availability == AvailabilityType.ALL_TITLES ||
                    availability == AvailabilityType.AVAILABLE_NOW)
        ) {
            criteria.putString("availability", availability.name)
        }
        addAudience(criteria, audience)
        // Date ranges here become min and max RFC 3339 timestamps through addDateRange, unlike
        // queryForSearch, which sends the DateRange name.
        if (releaseDate != null) {
            addDateRange(criteria, releaseDate, "releaseDateMin", "releaseDateMax")
        }
        if (displayDate != null) {
            addDateRange(criteria, displayDate, "displayDateMin", "displayDateMax")
        }
        if (sort != null && sort != FavoritesSort.NONE) {
            criteria.putString("sort", sort.name)
        }
        params.keyValues["criteria"] = criteria

        // The selection follows the type: ALL asks for both title and series results, the other
        // three for one kind each. As a when expression over the enum it has to stay exhaustive,
        // so a new FavoriteItemType constant will not compile until it gets a branch.
        val selection = when (type) {
            FavoriteItemType.ARTIST -> "results { artist { id name artKey } }"
            FavoriteItemType.SERIES -> "results { series { id name artKey kind { id name } } }"
            FavoriteItemType.TITLE ->
                "results { " +
                        "title { id title primaryArtist { id name } artKey demo parentalAdvisory " +
                        "kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } " +
                        "} " +
                        "}"
            FavoriteItemType.ALL ->
                "results { " +
                        "title { id title primaryArtist { id name } artKey demo parentalAdvisory " +
                        "kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } " +
                        "} " +
                        "series { id name artKey kind { id name } } " +
                        "}"
        }

        return listOf(QueryBlock("favoriteItems", params, selection)).joinToString(" ")
    }

    fun queryForGenres(
        query: String = "",
        kindId: Long = -1L,
        type: GenreType = GenreType.ALL,
        audience: Audience = Audience.ALL,
        isManga: Boolean = false,
        searchSingleLevel: String = "id isParent name kind { id } ancestors { name }",
        pagination: SearchPagination? = null,
    ): String {
        // searchSingleLevel is the field selection, chosen by the caller; pagination is added only
        // when given, so null sends no pagination key.
        val params = ObjectQueryParameter()
        val criteria = ObjectQueryParameter()

        addQuery(criteria, query)
        addKindId(criteria, kindId)
        if (type != GenreType.ALL) {
            criteria.putString("type", type.name)
        }
        if (isManga) {
            // Booleans are stored as java.lang.Boolean.TRUE and only when set, so a false isManga
            // sends nothing rather than false.
            criteria.keyValues.put("isManga", java.lang.Boolean.TRUE)
        }
        addAudience(criteria, audience)
        if (pagination != null) {
            addPagination(criteria, pagination.page, pagination.pageSize)
        }
        params.keyValues["criteria"] = criteria

        val genresQueryBlock = QueryBlock("genres", params, searchSingleLevel)

        return listOf(genresQueryBlock).joinToString(" ")
    }

    fun queryForSubjects(
        query: String = "",
        kindId: Long,
        type: SubjectType = SubjectType.ALL,
        audience: Audience,
    ): String {
        // Same omit-when-neutral rules as queryForGenres for q, kindId, type and audience, with no
        // pagination.
        val params = ObjectQueryParameter()
        val criteria = ObjectQueryParameter()

        addQuery(criteria, query)
        addKindId(criteria, kindId)
        if (type != SubjectType.ALL) {
            criteria.putString("type", type.name)
        }
        addAudience(criteria, audience)
        params.keyValues["criteria"] = criteria

        val genresQueryBlock = QueryBlock("bisacs", params, "id name ancestors { name } isParent")

        return listOf(genresQueryBlock).joinToString(" ")
    }

    fun queryForSubjectChildren(kindId: Long, subjectId: String, audience: Audience,): String {

        // The subject id, kind and audience sit directly in the block's arguments, not in a criteria object
        val criteria = ObjectQueryParameter().apply {
            // The subject id is always sent as an escaped string; kindId only when positive and
            // audience only as CHILDREN.
            putEscapedString("id", subjectId)
            val values = keyValues
            if (kindId > 0L) {
                values["kindId"] = kindId
            }
            if (audience == Audience.CHILDREN) {
                values["audience"] = "CHILDREN"
            }
        }

        val bisacsQueryBlock = QueryBlock("bisac", criteria, "children {id name ancestors { name } isParent}")

        return listOf(bisacsQueryBlock).joinToString(" ")
    }

    fun queryForCollections(
        query: String = "",
        kindId: Long = -1L,
        type: CollectionType = CollectionType.ALL,
        audience: Audience,
        isManga: Boolean = false,
        page: Int = 1,
        pageSize: Int = 30
    ): String {
        // Each filter is optional: blank query, kindId of zero or less, type ALL, a non-children
        // audience and isManga false leave their keys out. Pagination is always sent, page 1 and
        // size 30 by default.
        val params = ObjectQueryParameter()
        val criteria = ObjectQueryParameter()

        addQuery(criteria, query)
        addKindId(criteria, kindId)
        if (type != CollectionType.ALL) {
            criteria.putString("type", type.name)
        }
        addAudience(criteria, audience)
        if (isManga) {
            criteria.keyValues.put("isManga", java.lang.Boolean.TRUE)
        }
        addPagination(criteria, page, pageSize)
        params.keyValues["criteria"] = criteria

        val collectionsQueryBlock = QueryBlock(
            "searchCollections",
            params,
            "collections{id name kind { id }}"
        )

        return listOf(collectionsQueryBlock).joinToString(" ")
    }

    /**
     * Default selection for search: the hit list with summary title fields, plus the algorithm
     * field beside it.
     */
    private val collationObjectDefault =
        "hits { id title primaryArtist { id name } artKey demo parentalAdvisory " +
                "kind { id name } issueNumberDescription releaseDate licenseType " +
                "status overlay { backColor foreColor id name } } algorithm"

    fun queryForSearch(criteria: SearchCriteria, selection: String): String {
        // Arguments are passed by position, not by name. Many neighbouring parameters share a type
        // (Long ids, String names), so reordering either list would misroute values with no
        // compile error; subjectId lands in bisacId and licenseType is the license filter.
        return queryForSearch(
            criteria.q,
            criteria.artistId,
            criteria.artistName,
            criteria.genreName,
            criteria.collectionId,
            criteria.genreId,
            criteria.isbn,
            criteria.imprintId,
            criteria.publisherId,
            criteria.publisherName,
            criteria.seriesId,
            criteria.seriesName,
            criteria.tagId,
            criteria.title,
            criteria.kindId,
            criteria.subjectId,
            criteria.popular,
            criteria.featured,
            criteria.abridged,
            criteria.excludeParentalAdvisory,
            criteria.audience,
            criteria.availability,
            criteria.licenseType,
            criteria.stars,
            criteria.releaseDate,
            criteria.displayDate,
            criteria.languageId,
            criteria.comicType,
            criteria.pagination,
            criteria.sort,
            selection
        )
    }

    fun queryForSearch(
        q: String = "",
        artistId: Long = 0,
        artistName: String = "",
        genreName: String = "",
        collectionId: Long = 0,
        genreId: Long = 0,
        isbn: String = "",
        imprintId: Long = 0,
        publisherId: Long = 0,
        publisherName: String = "",
        seriesId: Long = 0,
        seriesName: String = "",
        tagId: Long = 0,
        title: String = "",
        kindId: Long = 0,
        bisacId: String = "",
        popular: Boolean = false,
        featured: Boolean = false,
        abridged: Boolean = false,
        excludeParentalAdvisory: Boolean = false,
        audience: Audience,
        availability: AvailabilityType = AvailabilityType.ALL_TITLES,
        licenseType: LicenseType? = LicenseType.NONE,
        stars: Int = 0,
        releaseDate: DateRange = DateRange.ALL,
        displayDate: DateRange = DateRange.ALL,
        languageId: Long = 0,
        comicType: ComicType = ComicType.ALL,
        pagination: SearchPagination?,
        sort: Sort = Sort.NONE,
        selection: String = collationObjectDefault
    ): String {
        // Each argument becomes a criterion only when it differs from its neutral default, so a
        // call with only a non-children audience and a null pagination produces an empty criteria
        // object.
        val params = ObjectQueryParameter()
        val criteria = ObjectQueryParameter()

        addQuery(criteria, q)
        if (artistId > 0) {
            criteria.keyValues.put("artistId", artistId)
        }
        if (!artistName.isBlank()) {
            criteria.putEscapedString("artistName", artistName)
        }
        if (genreName.isNotBlank()) {
            criteria.putEscapedString("genreName", genreName)
        }
        // Numeric ids are sent only when positive; collectionId is the exception and is sent for
        // any non-zero value, negatives included.
        if (collectionId != 0L) {
            criteria.keyValues.put("collectionId", collectionId)
        }
        if (genreId > 0) {
            criteria.keyValues.put("genreId", genreId)
        }
        if (isbn.isNotBlank()) {
            criteria.putEscapedString("isbn", isbn)
        }
        if (imprintId > 0) {
            criteria.keyValues.put("imprintId", imprintId)
        }
        if (publisherId > 0) {
            criteria.keyValues.put("publisherId", publisherId)
        }
        if (!publisherName.isBlank()) {
            criteria.putEscapedString("publisherName", publisherName)
        }
        if (seriesId > 0) {
            criteria.keyValues.put("seriesId", seriesId)
        }
        if (!seriesName.isBlank()) {
            criteria.putEscapedString("seriesName", seriesName)
        }
        if (tagId > 0) {
            criteria.keyValues.put("tagId", tagId)
        }
        if (!title.isBlank()) {
            criteria.putEscapedString("title", title)
        }
        addKindId(criteria, kindId)
        if (!bisacId.isBlank()) {
            criteria.putEscapedString("bisacId", bisacId)
        }
        if (popular) {
            criteria.keyValues.put("popular", java.lang.Boolean.TRUE)
        }
        if (featured) {
            criteria.keyValues.put("featured", java.lang.Boolean.TRUE)
        }
        // abridged set to true is written as excludeAbridged, so the flag asks for abridged titles
        // to be left out.
        if (abridged) {
            criteria.keyValues.put(EXCLUDE_ABRIDGED_TRUE_KEY, java.lang.Boolean.TRUE)
        }
        if (excludeParentalAdvisory) {
            criteria.keyValues.put(PARENTAL_ADVISORY_KEY, java.lang.Boolean.TRUE)
        }
        addAudience(criteria, audience)
        if (languageId > 0) {
            criteria.keyValues.put("languageId", languageId)
        }
        // ALL_TITLES is the neutral value here and is omitted, whereas queryForFavoriteItem
        // forwards it.
        if (availability != AvailabilityType.ALL_TITLES) {
            criteria.putString("availability", availability.name)
        }
        if (comicType != ComicType.ALL) {
            criteria.putString("comicType", comicType.name)
        }
        if (licenseType != null && licenseType != LicenseType.NONE) {
            criteria.putString("borrowType", licenseType.name)
        }
        // Stars go out as an escaped string, so 4 is sent as the text 4 rather than as a number.
        if (stars > 0) {
            criteria.putEscapedString("stars", stars.toString())
        }
        // Date ranges are sent by enum name here, with no conversion to timestamps.
        if (releaseDate != DateRange.ALL) {
            criteria.putString("releaseDate", releaseDate.name)
        }
        if (displayDate != DateRange.ALL) {
            criteria.putString("displayDate", displayDate.name)
        }
        if (pagination != null) {
            addPagination(criteria, pagination.page, pagination.pageSize)
        }

        // criteria and the optional sort sit side by side in the block's arguments, so sort is not
        // a criterion; Sort.NONE leaves the sort key out.
        val combinedCriteria = params.keyValues
        combinedCriteria["criteria"] = criteria
        if (sort != Sort.NONE) {
            combinedCriteria["sort"] = sort.name
        }

        return listOf(
            QueryBlock(
                "search",
                params,
                selection
            )
        ).joinToString(" ")
    }

    fun queryForImprintSeries(
        imprintId: Long,
        kindId: Long,
        audience: Audience,
        page: Int,
        numResults: Int
    ): String {
        // The series block is built first because its text becomes the imprint block's selection,
        // nesting series under the imprint with criteria of its own.
        val seriesQueryBlock: QueryBlock
        val imprintQueryBlock: QueryBlock

        val seriesParams = ObjectQueryParameter()
        val seriesCriteria = ObjectQueryParameter().apply {
            // this@apply and this name the same object here, the series criteria being built;
            // kindId and pagination belong to the series only.
            addKindId(this@apply, kindId)
            addPagination(this, page, numResults)
        }
        seriesParams.keyValues["criteria"] = seriesCriteria

        seriesQueryBlock = QueryBlock(
            "series",
            seriesParams,
            "id name artKey kind { id name singular plural }"
        )

        val imprintParams = ObjectQueryParameter()
        // The imprint criteria carry only the imprint id and, for CHILDREN, the audience.
        val imprintCriteria = ObjectQueryParameter().apply {
            keyValues.put("id", imprintId)
            addAudience(this, audience)
        }
        imprintParams.keyValues["criteria"] = imprintCriteria

        // Result shape: an imprint block whose only selected field is the series block, so page
        // and numResults page the series of that one imprint.
        imprintQueryBlock = QueryBlock(
            "imprint",
            imprintParams,
            listOf(seriesQueryBlock).joinToString(" ")
        )

        return listOf(imprintQueryBlock).joinToString(" ")
    }

    fun queryForPublisherSeries(
        publisherId: Long,
        kindId: Long,
        audience: Audience,
        page: Int,
        numResults: Int
    ): String {
        // Same nesting as queryForImprintSeries, handed to queryForPublisher: kind filter and
        // pagination belong to the series block, audience to the publisher.
        val seriesQueryBlock: QueryBlock

        val seriesParams = ObjectQueryParameter()
        val seriesCriteria = ObjectQueryParameter().apply {
            addKindId(this, kindId)
            addPagination(this, page, numResults)
        }
        seriesParams.keyValues["criteria"] = seriesCriteria

        seriesQueryBlock = QueryBlock(
            "series",
            seriesParams,
            "id name artKey kind { id name singular plural }"
        )

        // queryForPublisher takes the selection before the audience, an order unlike that of this
        // method's own parameters.
        return queryForPublisher(publisherId, listOf(seriesQueryBlock).joinToString(" "), audience)
    }

    /**
     * The caller supplies the whole field selection; the criteria hold the publisher id and, for
     * CHILDREN only, the audience.
     */
    fun queryForPublisher(publisherId: Long, publisherSelection: String, audience: Audience): String {
        val publisherQueryBlock: QueryBlock

        val params = ObjectQueryParameter()
        val criteria = ObjectQueryParameter().apply {
            keyValues.put("id", publisherId)
            addAudience(this, audience)
        }
        params.keyValues["criteria"] = criteria

        publisherQueryBlock = QueryBlock(
            "publisher",
            params,
            publisherSelection
        )

        return listOf(publisherQueryBlock).joinToString(" ")
    }

    fun queryForPublishers(
        kindId: Long,
        audience: Audience,
        sort: PublisherSort,
        page: Int,
        pageSize: Int
    ): String {
        val publisherQueryBlock: QueryBlock

        val params = ObjectQueryParameter()
        val publisherCriteria = ObjectQueryParameter().apply {
            addKindId(this, kindId)
            addAudience(this, audience)
            // sort is always sent by enum name and pagination is always present; only kindId and
            // audience can drop out.
            putString("sort", sort.name)
            addPagination(this, page, pageSize)
        }
        params.keyValues["criteria"] = publisherCriteria

        publisherQueryBlock = QueryBlock(
            "publishers",
            params,
            "id name imageFileName"
        )

        return listOf(publisherQueryBlock).joinToString(" ")
    }

    fun queryForPopularTitles(
        kind: Kind,
        licenseType: LicenseType,
        availabilityType: AvailabilityType,
        audience: Audience,
        page: Int,
        pageSize: Int
    ): String {
        // The kind's name followed by a colon becomes a GraphQL alias, so the result arrives under
        // that name and several kinds can share one request; the name has to be a valid GraphQL
        // name. Availability is forwarded, and ALL_TITLES adds nothing. The result ends with a
        // space, which queryForFeaturedTitles does not add.
        return kind.name + ": " + queryForSearch(
            imprintId = 0L,
            publisherId = 0L,
            seriesId = 0L,
            kindId = kind.id,
            popular = true,
            featured = false,
            audience = audience,
            availability = availabilityType,
            licenseType = licenseType,
            pagination = SearchPagination(page, pageSize)
        ) + " "
    }

    fun queryForFeaturedTitles(kind: Kind, licenseType: LicenseType, audience: Audience, page: Int, pageSize: Int): String {
        // Same alias form with featured set. Availability is fixed at ALL_TITLES, which
        // queryForSearch omits, so no availability filter is ever sent from here.
        return kind.name + ": " + queryForSearch(
            imprintId = 0L,
            publisherId = 0L,
            seriesId = 0L,
            kindId = kind.id,
            popular = false,
            featured = true,
            audience = audience,
            availability = AvailabilityType.ALL_TITLES,
            licenseType = licenseType,
            pagination = SearchPagination(page, pageSize)
        )
    }

    fun legacyQueryForRecommendedTitles(kindId: Long, audience: Audience, availability: AvailabilityType): String {
        val queryBlock: QueryBlock

        val params = ObjectQueryParameter()
        val criteria = ObjectQueryParameter().apply {
            // The limit of 15 is fixed here. Availability is always written, ALL_TITLES included,
            // and the selection lists title fields directly without a hits wrapper.
            keyValues.put("limit", 15)
            addKindId(this, kindId)
            addAudience(this, audience)
            putString("availability", availability.name)
        }
        params.keyValues["criteria"] = criteria

        queryBlock = QueryBlock(
            "recommendedTitles",
            params,
            "id title primaryArtist { id name } artKey demo parentalAdvisory " +
                    "kind { id name } issueNumberDescription releaseDate licenseType " +
                    "status overlay { backColor foreColor id name }"
        )

        return listOf(queryBlock).joinToString(" ")
    }

    fun queryForRecommended(kindName: KindName? = null, audience: WebServiceAudience, availability: AvailabilityType?, page: Int = 1, pageSize: Int = 25): String {
        val params = ObjectQueryParameter()
        // The audience here is a WebServiceAudience and is always written by name, not only for
        // children. kindName and availability are added only when non-null; the device id from
        // getDeviceId is always included.
        params.keyValues["criteria"] = ObjectQueryParameter().apply {
            kindName?.let { addKindName(this, it) }
            putString("audience", audience.name)
            putEscapedString("hooplaDeviceId", getDeviceId())
            availability?.let { putString("availability", it.name) }
            addPagination(this, page, pageSize)
        }
        return listOf(
            QueryBlock(
                "recommendedTitlesV2",
                params,
                "hits { id title primaryArtist { id name } artKey demo parentalAdvisory " +
                        "kind { id name } issueNumberDescription releaseDate licenseType " +
                        "status overlay { backColor foreColor id name } } algorithm"
            )
        ).joinToString(" ")
    }

    fun queryForAIMLTitles(audience: Audience, kindName: KindName?, page: Int, pageSize: Int): String {
        val queryBlock: QueryBlock

        val params = ObjectQueryParameter()
        // The device id is always added as an escaped string, kindName only when given and
        // audience only for CHILDREN; the selection also asks for algorithm and collectionTitle.
        val criteria = ObjectQueryParameter().apply {
            addKindName(this, kindName)
            putEscapedString("hooplaDeviceId", getDeviceId())
            addPagination(this, page, pageSize)
            addAudience(this, audience)
        }
        params.keyValues["criteria"] = criteria

        queryBlock = QueryBlock(
            "dsgFlexRecommendations",
            params,
            "hits { " +
                    "id title primaryArtist { id name } artKey demo parentalAdvisory " +
                    "kind { id name } issueNumberDescription releaseDate licenseType " +
                    "status overlay { backColor foreColor id name } } algorithm " +
                    "collectionTitle"
        )

        return listOf(queryBlock).joinToString(" ")
    }

    fun queryForPromo(
        kindId: Long = 0,
        home: Boolean? = null,
        marquee: Boolean?,
        audience: Audience = Audience.ALL,
        isManga: Boolean = false
    ): String {
        val queryBlock: QueryBlock
        val criteria: ObjectQueryParameter
        val params = ObjectQueryParameter()

        criteria = ObjectQueryParameter().apply {
            // marquee is stored even when null, while home is stored only when it is non-null;
            // isManga is added only when true.
            keyValues.put("marquee", marquee)
            if (home != null) {
                keyValues.put("home", home)
            }
            addKindId(this, kindId)
            addAudience(this, audience)
            if (isManga) {
                keyValues.put("isManga", java.lang.Boolean.TRUE)
            }
        }
        params.keyValues["criteria"] = criteria
        queryBlock =
            QueryBlock(
                "promotions",
                params,
                "altText image overlayText overlayColor target targetId"
            )
        return listOf(queryBlock).joinToString(" ")
    }

    /**
     * Field selection for the title block of queryForTitle, covering circulation, holds, episodes,
     * tracks, related titles and ratings.
     */
    private const val bingePassBundleTitleContentSelection =
            "abridged " +
            "actors { id name } " +
            "artKey bingePassType bisacs { id name ancestors { name } } " +
            "captions { format cc } chapters { id title start duration } " +
            "childrens circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } } " +
            "copyright demo displayDate episodes { captions { format cc } circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } } episode id licenseType mediaKey seconds status synopsis subtitle title } " +
            "externalCatalogUrl favorite fixedLayout genres { id name ancestors { name } } hold { id position reserveUntil snoozeUntil status zombie } holdsPerCopy id " +
            "isbn issueNumberDescription kind { id name enabled singular plural } " +
            "language { id name label } lendingMessage licenseType manga marketingText mediaKey " +
            "pages parentalAdvisory patronRating { stars } people { id name relationship } " +
            "percentComplete primaryArtist { id name similarArtists { id name } } profanity " +
            "publisher { id name } rating readAlong " +
            "relatedTitles { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } } " +
            "releaseDate reviews { source quote } " +
            "seconds series { id name } seriesNumber status subtitle subtitleLanguage { id label } synopsis " +
            "title titleRating { totalCount weightedAverage } tracks { id mediaKey name seconds } traditionalManga " +
            "year zombieHoldCount " +
        "overlay { backColor foreColor name }"


    fun queryForBingePassBundleContent(criteria: CuratedBingePassContentCriteria): String {
        val params = ObjectQueryParameter()
        // Copies the whole criteria object into the request: bingePassId as a raw value, both date
        // ranges and sort by enum name, kindName and q only when set, audience only for CHILDREN,
        // and page and pageSize from the criteria's own pagination.
        params.keyValues["criteria"] = ObjectQueryParameter().apply {
            addAudience(this, criteria.audience)
            keyValues.put("bingePassId", criteria.bingePassId)
            putString("releaseDateRange", criteria.releaseDateRange.name)
            putString("displayDateRange", criteria.displayDateRange.name)
            addKindName(this, criteria.kindName)
            putString("sort", criteria.sort.name)
            addQuery(this, criteria.q)
            addPagination(this, criteria.pagination.page, criteria.pagination.pageSize)
        }
        return listOf(
            QueryBlock(
                "curatedBingePassContent",
                params,
                "results { " +
                    "id title episodeTitle artKey episode demo issueNumberDescription kind { id name } " +
                    "language { label } captions { cc format } overlay { backColor foreColor id name } " +
                    "manga pages parentalAdvisory playbackPosition { percentComplete lastPlayed } " +
                    "primaryArtist { name } rating releaseDate season seconds series { name } " +
                    "seriesNumberLabel synopsis traditionalManga trackCount year " +
                "}"
            )
        ).joinToString(" ")
    }

    fun queryForBundledPlayableContents(bingePassId: Long, kindName: KindName): String {
        val params = ObjectQueryParameter()
        params.keyValues["criteria"] = ObjectQueryParameter().apply {
            keyValues.put("bingePassId", bingePassId)
            addKindName(this, kindName)
            // Requests every item of the bundle in one page: page 1 with pageSize Int.MAX_VALUE
            // becomes {page: 1, pageSize:2147483647}. kindName is non-null here, so the kind
            // filter is always present.
            addPagination(this, 1, Int.MAX_VALUE)
        }
        return listOf(
            QueryBlock(
                "curatedBingePassContent",
                params,
                "results { artKey chapters { id title start duration } childrens circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } } demo episodeTitle fixedLayout id issueNumberDescription kind { id name } manga mediaKey mediaType parentalAdvisory primaryArtist { name } readAlong seconds traditionalManga title titleId tracks { id mediaKey name seconds } year }"
            )
        ).joinToString(" ")
    }

    /**
     * The bundle criteria come from AESCryptoUtil.toCuratedBingePassContentCriteria, given the
     * kids_mode preference, the title id, the default bundle filters, an empty string and 1.
     * Reading the preference through Framework.instance requires that instance to be available
     * whenever this runs.
     */
    fun queryForTitle(id: Long): String {
        // The title is fetched together with the first page of its binge pass bundle content
        val bundleCriteria = AESCryptoUtil.toCuratedBingePassContentCriteria(
            Framework.instance.userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode"),
            id,
            AESCryptoUtil.getDefaultFiltersForBingePassBundle(),
            "",
            1
        )

        // The title block's criteria hold only the id.
        val titleParams = ObjectQueryParameter()
        titleParams.keyValues["criteria"] = ObjectQueryParameter().apply {
            keyValues.put("id", id)
        }

        val contentParams = ObjectQueryParameter()
        // Filled with the same steps as queryForBingePassBundleContent, so both requests describe
        // bundle content alike.
        contentParams.keyValues["criteria"] = ObjectQueryParameter().apply {
            addAudience(this, bundleCriteria.audience)
            keyValues.put("bingePassId", bundleCriteria.bingePassId)
            putString("releaseDateRange", bundleCriteria.releaseDateRange.name)
            putString("displayDateRange", bundleCriteria.displayDateRange.name)
            addKindName(this, bundleCriteria.kindName)
            putString("sort", bundleCriteria.sort.name)
            addQuery(this, bundleCriteria.q)
            addPagination(this, bundleCriteria.pagination.page, bundleCriteria.pagination.pageSize)
        }

        // Two top-level blocks joined by a space, so one request returns both the title details
        // and the bundle content.
        return listOf(
            QueryBlock(
                "title",
                titleParams,
                bingePassBundleTitleContentSelection
            ),
            QueryBlock(
                "curatedBingePassContent",
                contentParams,
                "results { " +
                    "id title episodeTitle artKey episode demo issueNumberDescription kind { id name } " +
                    "language { label } captions { cc format } overlay { backColor foreColor id name } " +
                    "manga pages parentalAdvisory playbackPosition { percentComplete lastPlayed } " +
                    "primaryArtist { name } rating releaseDate season seconds series { name } " +
                    "seriesNumberLabel synopsis traditionalManga trackCount year " +
                "}"
            )
        ).joinToString(" ")
    }

    fun queryForHomePopularTitles(kind: Kind, licenseType: LicenseType, audience: Audience): String {
        val queryBlock: QueryBlock

        val params = ObjectQueryParameter()
        // Applies the addAudience rule inline, so only CHILDREN is sent, and skips borrowType for
        // LicenseType.NONE; a kind id of zero or less drops the kind filter.
        val criteria = ObjectQueryParameter().apply {
            addKindId(this, kind.id)
            if (audience == Audience.CHILDREN) {
                putString("audience", "CHILDREN")
            }
            if (licenseType != LicenseType.NONE) {
                putString("borrowType", licenseType.name)
            }
        }
        params.keyValues["criteria"] = criteria

        queryBlock = QueryBlock(
            "popularTitles",
            params,
            "hits { " +
                    "id title primaryArtist { id name } artKey demo parentalAdvisory " +
                    "kind { id name } issueNumberDescription releaseDate licenseType " +
                    "status overlay { backColor foreColor id name } } algorithm"
        )

        return listOf(queryBlock).joinToString(" ")
    }

    /**
     * Sent by name as the "type" criterion of queryForCollections; ALL is the one constant that
     * leaves "type" out.
     */
    enum class CollectionType {
        PUBLIC,
        PRIVATE,
        FEATURED,
        BROWSE,
        ALL,
        HOME
    }

    /**
     * Sent by name as the "type" criterion of queryForGenres; ALL means no "type" key.
     */
    enum class GenreType {
        ALL,
        TOP_LEVEL,
        CAROUSEL
    }

    /**
     * Sent by name as the "type" criterion of queryForSubjects; ALL omits the key.
     */
    enum class SubjectType {
        ALL,
        TOP_LEVEL
    }

    fun getMutationForCreateHighlight(contentId: Long, highlight: Highlight): String {
        val mutation: String
        // Returns a whole JSON request body of the form {"query": "mutation { createHighlight(...)
        // { ... } }"} built by hand, so GraphQL string quotes appear as backslash-quote inside the
        // JSON string.
        val strBuilder = StringBuilder()

        // Note and snippet go through escapeStringForJson; cfi is appended as it is,
        // pageInChapterLabel unquoted, and the decoration enum by name inside quotes.
        val note = escapeStringForJson(highlight.note)
        val createdDate = DateTime(highlight.timestamp).toStringRfc3339()
        val snippet: String = escapeStringForJson(highlight.snippet)
        val highlightDecoration = highlight.decoration.name
        // With contentId 42 and a note of Hi, the body begins {"query": "mutation {
        // createHighlight(highlight: { contentId:42, cfi:\"...\", note: \"Hi\", and the selection
        // returns the new highlight's id, dates, location, text and decoration.
        mutation =
            strBuilder
                .append("{")
                .append("\"query\": \"mutation { createHighlight(highlight: { ")
                .append("contentId:")
                .append(contentId)
                .append(", ")
                .append("cfi:\\\"")
                .append(highlight.cfi)
                .append("\\\", note: \\\"")
                .append(note)
                .append("\\\", createdDate: \\\"")
                .append(createdDate)
                .append("\\\", pageInChapter:")
                .append(highlight.pageInChapterLabel)
                .append(",")
                .append("snippet: \\\"")
                .append(snippet)
                .append("\\\", decoration: \\\"")
                .append(highlightDecoration)
                .append("\\\"})")
                .append(" { id createdDate cfi pageInChapter snippet note decoration } }")
                .append("\"}")
                .toString()

        return mutation
    }

    fun getMutationForUpdateHighlight(highlight: Highlight): String {
        val mutation: String
        val strBuilder = StringBuilder()
        val note = escapeStringForJson(highlight.note)
        val createdDate = DateTime(highlight.timestamp).toStringRfc3339()
        val snippet: String = escapeStringForJson(highlight.snippet)
        val highlightDecoration = highlight.decoration.name
        // The highlight is addressed by its id, quoted as a string. The selection asks for
        // __typename with inline fragments, so the response holds either the Highlight fields or
        // an Error with a message, and the caller has to check which one came back.
        mutation =
            strBuilder
                .append("{")
                .append("\"query\": \"mutation { updateHighlight(highlight: { ")
                .append("id: \\\"")
                .append(highlight.id)
                .append("\\\", ")
                .append("cfi:\\\"")
                .append(highlight.cfi)
                .append("\\\", note: \\\"")
                .append(note)
                .append("\\\", createdDate: \\\"")
                .append(createdDate)
                .append("\\\", pageInChapter:")
                .append(highlight.pageInChapterLabel)
                .append(",")
                .append("snippet: \\\"")
                .append(snippet)
                .append("\\\", decoration: \\\"")
                .append(highlightDecoration)
                .append("\\\"})")
                .append(
                    " { __typename " +
                    "... on Highlight { id createdDate cfi pageInChapter " +
                    "snippet note decoration } ... on Error { message } } }"
                )
                .append("\"}").toString()

        return mutation
    }

    fun getMutationForCreateBookmark(contentId: Long, bookmark: Bookmark): String {
        val mutation: String

        // Same envelope and escaping as the highlight mutations, without decoration; the timestamp
        // is formatted as an RFC 3339 date.
        val note = escapeStringForJson(bookmark.note)
        val createdDate = DateTime(bookmark.timestamp).toStringRfc3339()
        val snippet: String = escapeStringForJson(bookmark.snippet)
        mutation =
            StringBuilder()
                .append("{")
                .append("\"query\": \"mutation { createBookmark(bookmark: { ")
                .append("contentId:")
                .append(contentId)
                .append(", ")
                .append("cfi:\\\"")
                .append(bookmark.cfi)
                .append("\\\", note: \\\"")
                .append(note)
                .append("\\\", createdDate: \\\"")
                .append(createdDate)
                .append("\\\", pageInChapter:")
                .append(bookmark.pageInChapterLabel)
                .append(",")
                .append("snippet: \\\"")
                .append(snippet)
                .append("\\\"})")
                .append(" { id createdDate cfi snippet note pageInChapter } }")
                .append("\"}")
                .toString()

        return mutation
    }

    // Escapes text for a GraphQL string literal that is itself embedded in a JSON string
    fun escapeStringForJson(string: String): String {
        var builder: String

        try {
            val stringBuilder = StringBuilder()
            val len = string.length

            // A double quote or backslash becomes three backslashes plus the character: JSON
            // decoding leaves one backslash before it, which GraphQL then reads as an escape.
            // Newline, tab, carriage return and backspace become two backslashes and a letter, so
            // a newline reaches GraphQL as backslash and n. A slash gets a single backslash, which
            // JSON decoding alone removes. Empty input gives an empty string.
            for (i in 0..<len) {
                when (val c = string[i]) {
                    '/' -> {
                        stringBuilder.append("\\")
                        stringBuilder.append(c)
                    }

                    '\\', '\"' -> {
                        stringBuilder.append("\\\\\\")
                        stringBuilder.append(c)
                    }
                    '\b' -> stringBuilder.append("\\\\b")
                    '\n' -> stringBuilder.append("\\\\n")
                    '\t' -> stringBuilder.append("\\\\t")
                    '\r' -> stringBuilder.append("\\\\r")
                    else -> stringBuilder.append(c)
                }
            }

            builder = stringBuilder.toString()
        } catch (exception: Throwable) {
            // On any throwable the original text is returned unescaped, so the method never throws
            // to its callers.
            builder = string
        }

        return builder
    }

    fun mutationToUpdateAudioBookBookmark(bookmark: AudiobookBookmark): String {
        val params = ObjectQueryParameter()
        params.keyValues["bookmark"] = ObjectQueryParameter().apply {
            // The bookmark is addressed by its id as an escaped string; the __typename fragment
            // below means a result that is not a Bookmark carries only its type name.
            putEscapedString("id", bookmark.id)
            keyValues.put("seconds", bookmark.seconds)
            putEscapedString("createdDate", DateTime(bookmark.timestamp).toStringRfc3339())
            // The note passes through escapeStringForJson and then putEscapedString, and the key
            // is present even when the note is empty.
            putEscapedString("note", escapeStringForJson(bookmark.note))
        }
        return listOf(
            QueryBlock(
                "updateBookmark",
                params,

                "__typename ... on Bookmark {" +
                        "id seconds createdDate note pageInChapter chapter { id title }}"
            )
        ).joinToString(" ")
    }

    fun mutationToCreateAudioBookBookmark(contentId: Long, bookmark: AudiobookBookmark): String {
        val params = ObjectQueryParameter()
        // The only argument is the bookmark object: contentId and seconds as raw values,
        // createdDate and the escaped note as escaped strings.
        params.keyValues["bookmark"] = ObjectQueryParameter().apply {
            keyValues.put("contentId", contentId)
            keyValues.put("seconds", bookmark.seconds)
            putEscapedString("createdDate", DateTime(bookmark.timestamp).toStringRfc3339())
            putEscapedString("note", escapeStringForJson(bookmark.note))
        }
        return listOf(
            QueryBlock(
                "createBookmark",
                params,

                "id seconds createdDate note pageInChapter chapter { id title }"
            )
        ).joinToString(" ")
    }

    /**
     * Builds the whole request body for a series search, already wrapped as a GraphQL query, so
     * callers send it as it is. The enums go by name; the audience is always sent.
     */
    fun queryForSeries(criteria: GraphQLModel.SearchSeriesCriteria): String {
        val params = ObjectQueryParameter()
        params.keyValues["criteria"] = ObjectQueryParameter().apply {
            // Unlike addAudience, any audience is written by name here, not only CHILDREN.
            putString("audience", criteria.audience.name)
            // isManga is always written, false included, unlike the other builders, which add it
            // only when true.
            keyValues["isManga"] = criteria.isManga
            putString("kindName", criteria.kindName.name)
            // Repeats the addPagination format inline, e.g. page 1 and pageSize 20 give {page: 1,
            // pageSize:20}.
            putString("pagination", "{page: ${criteria.pagination.page}, pageSize:${criteria.pagination.pageSize}}")
            putString("sort", criteria.sort.name)
        }
        // The block text goes through GraphQLWebServiceImpl.wrapQuery before returning, so callers
        // of this builder do not wrap it again.
        return GraphQLWebServiceImpl.wrapQuery(
            listOf(QueryBlock("searchSeries", params, "series { id name artKey kind { id name } }")).joinToString(" ")
        )
    }
}
