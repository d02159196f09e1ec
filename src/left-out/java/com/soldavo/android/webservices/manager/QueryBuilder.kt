/*
 * Builds GraphQL request text for catalog search, favorites, genres and subjects, collections,
 * publishers and imprints, recommendations, promotions, binge pass bundles, titles and reading or
 * listening bookmarks. Most public builders fill a Query.ObjectQueryParameter criteria object
 * through the private add helpers, which skip any value that means no filter (a kindId of zero or
 * less, blank search text, a non-children audience, DateRange.ALL). The builder then stores that
 * object under "criteria" in an ElementContext, wraps it in a Query.QueryBlock with a fixed or
 * caller-given field selection and returns the block text. The ebook bookmark and highlight
 * mutations instead write a whole JSON request body by hand, passing free text through
 * escapeStringForJson so it survives two layers of string quoting. The object keeps no mutable
 * state; its only outside reads are the device id and, in queryForTitle, the kids_mode preference.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.audio.AudiobookBookmark
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.PublisherSort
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
import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight
import com.soldavo.android.util.AESCryptoUtil
import com.soldavo.android.util.DateTime
import com.soldavo.android.util.getDeviceId
import com.soldavo.android.webservices.WebServiceAudience

object QueryBuilder {

    /**
     * Criteria key names shared by several builders. Each value is the key written into the
     * request, so changing one changes what the server receives for every builder that uses it.
     */
    private const val KEY_KIND_ID = "kindId"
    private const val KEY_AUDIENCE = "audience"
    private const val KEY_AVAILABILITY = "availability"
    private const val KEY_RELEASE_DATE_MIN = "releaseDateMin"
    private const val KEY_RELEASE_DATE_MAX = "releaseDateMax"
    private const val KEY_DISPLAY_DATE_MIN = "displayDateMin"
    private const val KEY_DISPLAY_DATE_MAX = "displayDateMax"

    /**
     * Only the constant's name travels, as the "type" criterion of queryForCollections; ALL is the
     * one constant that leaves "type" out, so it acts as no type filter.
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
     * Sent by name as the "type" criterion in queryForGenres; ALL means no "type" key is written
     * at all.
     */
    enum class GenreType {
        ALL,
        TOP_LEVEL,
        CAROUSEL
    }

    /**
     * Sent by name as the "type" criterion in queryForSubjects; ALL omits the key.
     */
    enum class SubjectType {
        ALL,
        TOP_LEVEL
    }

    /**
     * Append audience to the given criteria
     *
     * @param criteria
     * @param audience
     */
    private fun addAudience(criteria: Query.ObjectQueryParameter, audience: Audience) {
        // Only CHILDREN is written. Every other audience, ALL included, leaves the "audience" key
        // absent, so the server sees no audience filter in those cases.
        if (audience != Audience.CHILDREN) {
            return
        }

        criteria.putString(KEY_AUDIENCE, audience.name)
    }

    /**
     * Append a date range to the given criteria
     *
     * @param criteria
     * @param dateRange
     * @param minKey
     * @param maxKey
     */
    private fun addDateRange(criteria: Query.ObjectQueryParameter, dateRange: DateRange,
                             minKey: String, maxKey: String) {
        // DateRange.ALL adds neither bound, so both keys stay absent rather than being sent empty.
        if (dateRange == DateRange.ALL) {
            return
        }

        // The pair's first value is used as the upper bound and its second as the lower bound.
        // Both are turned into Long and formatted by DateTime as RFC 3339 strings, so one range
        // becomes two escaped strings under the caller's keys, for example releaseDateMin and
        // releaseDateMax.
        val maxMinDatePair = dateRange.getMaxMinDatePair()
        val maxDate = maxMinDatePair.first.toLong()
        val minDate = maxMinDatePair.second.toLong()
        criteria.putEscapedString(minKey, DateTime(true, minDate, null).toStringRfc3339())
        criteria.putEscapedString(maxKey, DateTime(true, maxDate, null).toStringRfc3339())
    }

    /**
     * Append kindId to the given criteria if kindId is greater than 0
     *
     * @param criteria
     * @param kindId
     */
    private fun addKindId(criteria: Query.ObjectQueryParameter, kindId: Long) {
        // Zero and negative ids both mean no kind filter, so the -1L and 0L defaults found in the
        // builders behave the same.
        if (kindId <= 0) {
            return
        }

        // Stored as a raw Long in keyValues rather than through putString, which the string-valued
        // criteria use.
        criteria.keyValues[KEY_KIND_ID] = kindId
    }

    /**
     * Append kindName to the given criteria, if the name is not null
     *
     * @param criteria
     * @param name
     */
    @JvmStatic
    fun addKindName(criteria: Query.ObjectQueryParameter, name: KindName?) {
        // Null means no kind filter; otherwise the enum constant's name is written with putString,
        // the same call used for the other enum-valued criteria.
        if (name == null) {
            return
        }

        criteria.putString("kindName", name.name)
    }

    /**
     * Append the given long array of IDs to the given criteria
     *
     * @param criteria
     * @param ids
     */
    private fun addLongArray(criteria: Query.ObjectQueryParameter, ids: List<Number>) {
        // Produces a bracketed, comma-separated list with no spaces: ids 3, 7.9 and 12 become
        // "[3,7,12]" because each Number is truncated by toLong, and an empty list gives "[]". The
        // result always goes under the fixed key contentIds.
        val idsAsStringBuilder = StringBuilder("[")
        for (i in ids.indices) {
            if (i > 0) {
                idsAsStringBuilder.append(",")
            }
            idsAsStringBuilder.append(ids[i].toLong().toString())
        }
        idsAsStringBuilder.append("]")
        criteria.putString("contentIds", idsAsStringBuilder.toString())
    }

    /**
     * Append pagination to the given criteria
     *
     * @param criteria
     * @param page
     * @param pageSize
     */
    private fun addPagination(criteria: Query.ObjectQueryParameter, page: Int, pageSize: Int) {
        // Pagination is one preformatted object literal, not two keys: page 2 with pageSize 25
        // becomes {page: 2, pageSize:25}. No range check is made, so zero or negative values are
        // passed on as given.
        criteria.putString("pagination", "{page: $page, pageSize:$pageSize}")
    }

    /**
     * Append the given query to the given criteria
     *
     * @param criteria
     * @param q
     */
    private fun addQuery(criteria: Query.ObjectQueryParameter, q: String?) {
        // Null, empty and whitespace-only text all mean no search text; anything else is stored
        // escaped under "q" exactly as given, surrounding spaces included.
        if (q == null || q.isBlank()) {
            return
        }
        criteria.putEscapedString("q", q)
    }

    // Escapes the text for a string nested in the GraphQL query inside the JSON body
    private fun escapeStringForJson(s: String): String {
        // The result sits inside a GraphQL string that is itself inside a JSON string, so special
        // characters are escaped for both layers. A double quote or backslash becomes three
        // backslashes plus the character: JSON decoding leaves one backslash before it, which
        // GraphQL then reads as an escaped quote or backslash. Newline, tab, carriage return and
        // backspace become two backslashes and a letter, so a newline reaches GraphQL as the two
        // characters backslash and n. A slash gets a single backslash, which JSON decoding alone
        // removes. Empty input gives an empty string.
        try {
            val escaped = StringBuilder()
            var i = 0
            val length = s.length
            while (i < length) {
                when (val c = s[i]) {
                    '\r' -> escaped.append("\\\\r")
                    '"', '\\' -> {
                        escaped.append('\\')
                        escaped.append('\\')
                        escaped.append("\\")
                        escaped.append(c)
                    }
                    '/' -> {
                        escaped.append('\\')
                        escaped.append(c)
                    }
                    '\b' -> escaped.append("\\\\b")
                    '\t' -> escaped.append("\\\\t")
                    '\n' -> escaped.append("\\\\n")
                    else -> escaped.append(c)
                }
                i++
            }
            return escaped.toString()
        } catch (t: Throwable) {
            // On any throwable the original text is returned unescaped, so the method never throws
            // to its callers.
            return s
        }
    }

    /**
     * Returns a complete JSON request body of the form {"query": "mutation { createBookmark(...) {
     * ... } }"}, written by hand instead of through QueryBlock, which is why the GraphQL string
     * quotes appear as backslash-quote. Note and snippet go through escapeStringForJson; cfi is
     * inserted as it is, pageInChapterLabel unquoted, and the timestamp is formatted as an RFC
     * 3339 date.
     */
    @JvmStatic
    fun getMutationForCreateBookmark(contentId: Long, bookmark: Bookmark): String {
        val bmNote = escapeStringForJson(bookmark.note)
        val bmDate = DateTime(bookmark.timestamp).toStringRfc3339()
        val bmSnippet = escapeStringForJson(bookmark.snippet)
        // With contentId 42 and a note of Hi, the body begins {"query": "mutation {
        // createBookmark(bookmark: { contentId:42, cfi:\"...\", note: \"Hi\", and the selection
        // returns id, createdDate, cfi, snippet, note and pageInChapter.
        return "{\"query\": \"mutation { createBookmark(bookmark: { contentId:$contentId" +
                ", cfi:\\\"${bookmark.cfi}\\\", note: \\\"$bmNote\\\", createdDate: \\\"$bmDate\\\"" +
                ", pageInChapter:${bookmark.pageInChapterLabel},snippet: \\\"$bmSnippet\\\"}) " +
                "{ id createdDate cfi snippet note pageInChapter } }\"}"
    }

    /**
     * Same envelope and escaping as getMutationForCreateBookmark; the decoration enum is added by
     * name as a quoted string and decoration is added to the returned fields.
     */
    @JvmStatic
    fun getMutationForCreateHighlight(contentId: Long, highlight: Highlight): String {
        val bhlNote = escapeStringForJson(highlight.note)
        val bmDate = DateTime(highlight.timestamp).toStringRfc3339()
        val bmSnippet = escapeStringForJson(highlight.snippet)
        val bmStyling = highlight.decoration.name
        return "{\"query\": \"mutation { createHighlight(highlight: { contentId:$contentId" +
                ", cfi:\\\"${highlight.cfi}\\\", note: \\\"$bhlNote\\\", createdDate: \\\"$bmDate\\\"" +
                ", pageInChapter:${highlight.pageInChapterLabel},snippet: \\\"$bmSnippet\\\"" +
                ", decoration: \\\"$bmStyling\\\"}) " +
                "{ id createdDate cfi pageInChapter snippet note decoration } }\"}"
    }

    /**
     * Identifies the highlight by its id, quoted as a string, rather than by content id. The
     * selection asks for __typename with inline fragments, so the response holds either the
     * Highlight fields or an Error with a message, and the caller has to check which one came
     * back.
     */
    @JvmStatic
    fun getMutationForUpdateHighlight(highlight: Highlight): String {
        val bhlNote = escapeStringForJson(highlight.note)
        val bmDate = DateTime(highlight.timestamp).toStringRfc3339()
        val bmSnippet = escapeStringForJson(highlight.snippet)
        val bmStyling = highlight.decoration.name
        return "{\"query\": \"mutation { updateHighlight(highlight: { id: \\\"${highlight.id}\\\"" +
                ", cfi:\\\"${highlight.cfi}\\\", note: \\\"$bhlNote\\\", createdDate: \\\"$bmDate\\\"" +
                ", pageInChapter:${highlight.pageInChapterLabel},snippet: \\\"$bmSnippet\\\"" +
                ", decoration: \\\"$bmStyling\\\"}) " +
                "{ __typename ... on Highlight " +
                "{ id createdDate cfi pageInChapter snippet note decoration } " +
                "... on Error " +
                "{ message } } }\"}"
    }

    /**
     * Asks for at most 15 recommendations, a limit fixed here. Availability is always written,
     * ALL_TITLES included, and the selection lists title fields directly, without the hits wrapper
     * that the other recommendation queries use.
     */
    @JvmStatic
    fun legacyQueryForRecommendedTitles(kindId: Long, audience: Audience, availability: AvailabilityType): String {
        val arguments = ElementContext()
        val criteria = Query.ObjectQueryParameter()
        criteria.keyValues["limit"] = 15
        addKindId(criteria, kindId)
        addAudience(criteria, audience)
        criteria.putString(KEY_AVAILABILITY, availability.name)
        arguments.map["criteria"] = criteria
        // Wrapping one block in a list and joining with a space yields that block's text alone;
        // the same pattern lets queryForTitle put two blocks into one request.
        return listOf(Query.QueryBlock("recommendedTitles", arguments,
                "id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType " +
                        "status overlay { backColor foreColor id name }")).joinToString(" ")
    }

    /**
     * Generate mutation to create AudioBook Bookmark
     *
     * @param contentId the content Id of the title to which we are adding bookmark
     * @param bookmark Audiobook Bookmark
     **/
    @JvmStatic
    fun mutationToCreateAudioBookBookmark(contentId: Long, bookmark: AudiobookBookmark): String {
        // The only argument is the bookmark object: contentId and seconds as raw values,
        // createdDate as an escaped RFC 3339 string.
        val arguments = ElementContext()
        val bookmarkParameter = Query.ObjectQueryParameter()
        bookmarkParameter.keyValues["contentId"] = contentId
        bookmarkParameter.keyValues["seconds"] = bookmark.seconds
        bookmarkParameter.putEscapedString("createdDate", DateTime(bookmark.timestamp).toStringRfc3339())
        // The note is escaped for the JSON-embedded GraphQL string, then wrapped by hand in
        // escaped quotes before putString, so it arrives as a quoted string; an empty note still
        // produces the key with an empty quoted value.
        bookmarkParameter.putString("note", "\\\"" + escapeStringForJson(bookmark.note) + "\\\"")
        arguments.map["bookmark"] = bookmarkParameter
        return listOf(Query.QueryBlock("createBookmark", arguments,
                "id seconds createdDate note pageInChapter chapter { id title }")).joinToString(" ")
    }

    /**
     * Generate mutation to update AudioBook Bookmark
     *
     * @param bookmark AudioBook Bookmark
     **/
    @JvmStatic
    fun mutationToUpdateAudioBookBookmark(bookmark: AudiobookBookmark): String {
        val arguments = ElementContext()
        val bookmarkParameter = Query.ObjectQueryParameter()
        // The bookmark is addressed by its id, written as an escaped string, instead of by
        // contentId. The __typename fragment in the selection means that a result that is not a
        // Bookmark carries only its type name.
        bookmarkParameter.putEscapedString("id", bookmark.id)
        bookmarkParameter.keyValues["seconds"] = bookmark.seconds
        bookmarkParameter.putEscapedString("createdDate", DateTime(bookmark.timestamp).toStringRfc3339())
        bookmarkParameter.putString("note", "\\\"" + escapeStringForJson(bookmark.note) + "\\\"")
        arguments.map["bookmark"] = bookmarkParameter
        return listOf(Query.QueryBlock("updateBookmark", arguments,
                "__typename ... on Bookmark {" +
                        "id seconds createdDate note pageInChapter chapter { id title }" +
                        "}")).joinToString(" ")
    }

    /**
     *  Recommended titles, AI/ML version
     * **/
    @JvmStatic
    fun queryForAIMLTitles(audience: Audience, name: KindName?, page: Int, pageSize: Int): String? {
        // The device id from getDeviceId is always added as an escaped string, kindName only when
        // given and audience only when it is CHILDREN. The selection asks for algorithm and
        // collectionTitle next to the hits.
        val arguments = ElementContext()
        val criteria = Query.ObjectQueryParameter()
        addKindName(criteria, name)
        criteria.putEscapedString("hooplaDeviceId", getDeviceId())
        addPagination(criteria, page, pageSize)
        addAudience(criteria, audience)
        arguments.map["criteria"] = criteria
        return listOf(Query.QueryBlock("dsgFlexRecommendations", arguments,
                "hits { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType " +
                        "status overlay { backColor foreColor id name } } algorithm collectionTitle")).joinToString(" ")
    }

    /**
     * Content of the curated bundle described by the given criteria.
     */
    @JvmStatic
    fun queryForBingePassBundleContent(selectedCuratedBundle: CuratedBingePassContentCriteria): String {
        // Copies the whole criteria object into the request: bingePassId as a raw value, both date
        // ranges and sort by enum name, kindName and q only when set, audience only for CHILDREN,
        // and page and pageSize from the criteria's own pagination.
        val arguments = ElementContext()
        val criteria = Query.ObjectQueryParameter()
        addAudience(criteria, selectedCuratedBundle.audience)
        criteria.keyValues["bingePassId"] = selectedCuratedBundle.bingePassId
        criteria.putString("releaseDateRange", selectedCuratedBundle.releaseDateRange.name)
        criteria.putString("displayDateRange", selectedCuratedBundle.displayDateRange.name)
        addKindName(criteria, selectedCuratedBundle.kindName)
        criteria.putString("sort", selectedCuratedBundle.sort.name)
        addQuery(criteria, selectedCuratedBundle.q)
        val pagination = selectedCuratedBundle.pagination
        addPagination(criteria, pagination.page, pagination.pageSize)
        arguments.map["criteria"] = criteria
        return listOf(Query.QueryBlock("curatedBingePassContent", arguments,
                "results { id title episodeTitle artKey episode demo issueNumberDescription kind { id name } " +
                        "language { label } captions { cc format } overlay { backColor foreColor id name } manga pages parentalAdvisory playbackPosition { percentComplete lastPlayed } " +
                        "primaryArtist { name } rating releaseDate season seconds series { name } seriesNumberLabel synopsis traditionalManga trackCount year }")).joinToString(" ")
    }

    /**
     * Playable contents of the bundle with the given bingePassId.
     */
    @JvmStatic
    fun queryForBundledPlayableContents(bingePassId: Long, kindName: KindName): String {
        // Requests every item of one bundle in a single page: page 1 with pageSize Int.MAX_VALUE
        // becomes {page: 1, pageSize:2147483647}. kindName is non-null here, so the kind filter is
        // always present.
        val arguments = ElementContext()
        val criteria = Query.ObjectQueryParameter()
        criteria.keyValues["bingePassId"] = bingePassId
        addKindName(criteria, kindName)
        addPagination(criteria, 1, Int.MAX_VALUE)
        arguments.map["criteria"] = criteria
        return listOf(Query.QueryBlock("curatedBingePassContent", arguments,
                "results { artKey chapters { id title start duration } childrens circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } } demo episodeTitle fixedLayout id issueNumberDescription kind { id name } manga mediaKey mediaType parentalAdvisory primaryArtist { name } readAlong seconds traditionalManga title titleId tracks { id mediaKey name seconds } year }")).joinToString(" ")
    }


    /**
     * Each filter is optional: a blank q, a kindId of zero or less, type ALL, a non-children
     * audience and isManga false all leave their keys out. Pagination is always sent, page 1 and
     * size 30 by default.
     */
    @JvmStatic
    fun queryForCollections(
            q: String = "",
            kindId: Long = -1L,
            type: CollectionType = CollectionType.ALL,
            audience: Audience,
            isManga: Boolean = false,
            page: Int = 1,
            pageSize: Int = 30
    ): String {
        val arguments = ElementContext()
        val criteria = Query.ObjectQueryParameter()
        addQuery(criteria, q)
        addKindId(criteria, kindId)
        if (type != CollectionType.ALL) {
            criteria.putString("type", type.name)
        }
        addAudience(criteria, audience)
        if (isManga) {
            criteria.keyValues["isManga"] = true
        }
        addPagination(criteria, page, pageSize)
        arguments.map["criteria"] = criteria
        return listOf(Query.QueryBlock("searchCollections", arguments, "collections{id name kind { id }}")).joinToString(" ")
    }

    /**
     * Pagination is always sent. Type, kind, search text, borrow type, audience, both date ranges
     * and sort each add no key when null or at their neutral value (ALL, zero or less, blank,
     * NONE).
     */
    @JvmStatic
    fun queryForFavoriteItem(type: FavoriteItemType = FavoriteItemType.ALL, kindId: Long = 0L, page: Int, pageSize: Int = 25, query: String? = null, borrowType: LicenseType? = null, availability: AvailabilityType? = null, audience: Audience, releaseDate: DateRange? = null, displayDate: DateRange? = null, sort: FavoritesSort? = null): String {
        val arguments = ElementContext()
        val criteria = Query.ObjectQueryParameter()
        if (type != FavoriteItemType.ALL) {
            criteria.putString("type", type.name)
        }
        addPagination(criteria, page, pageSize)
        addKindId(criteria, kindId)
        addQuery(criteria, query)
        if (borrowType != null && borrowType != LicenseType.NONE) {
            criteria.putString("borrowType", borrowType.name)
        }
        // Only ALL_TITLES and AVAILABLE_NOW are forwarded; null or any other availability adds
        // nothing. The search builder does the opposite with ALL_TITLES and leaves it out.
        if (availability != null && (availability == AvailabilityType.ALL_TITLES || availability == AvailabilityType.AVAILABLE_NOW)) {
            criteria.putString(KEY_AVAILABILITY, availability.name)
        }
        addAudience(criteria, audience)
        // Date ranges here become min and max RFC 3339 timestamps through addDateRange, while the
        // search builder sends the DateRange name instead.
        if (releaseDate != null) {
            addDateRange(criteria, releaseDate, KEY_RELEASE_DATE_MIN, KEY_RELEASE_DATE_MAX)
        }
        if (displayDate != null) {
            addDateRange(criteria, displayDate, KEY_DISPLAY_DATE_MIN, KEY_DISPLAY_DATE_MAX)
        }
        if (sort != null && sort != FavoritesSort.NONE) {
            criteria.putString("sort", sort.name)
        }
        arguments.map["criteria"] = criteria
        // The selection follows the type: ALL asks for both title and series results, TITLE,
        // ARTIST and SERIES for one kind each. Since this when is an expression over the enum it
        // has to stay exhaustive, so a new FavoriteItemType constant will not compile until it
        // gets a branch here.
        val select = when (type) {
            FavoriteItemType.ALL -> "results { title { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } } series { id name artKey kind { id name } } }"
            FavoriteItemType.TITLE -> "results { title { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } } }"
            FavoriteItemType.ARTIST -> "results { artist { id name artKey } }"
            FavoriteItemType.SERIES -> "results { series { id name artKey kind { id name } } }"
        }
        return listOf(Query.QueryBlock("favoriteItems", arguments, select)).joinToString(" ")
    }

    /**
     * The caller supplies the field selection, by default a flat genre list with ancestors.
     * Pagination is added only when given, so a null pagination sends no pagination key.
     */
    @JvmStatic
    fun queryForGenres(q: String = "", kindId: Long = -1L, type: GenreType = GenreType.ALL, audience: Audience = Audience.ALL, isManga: Boolean = false, select: String = "id isParent name kind { id } ancestors { name }", pagination: SearchPagination? = null): String {
        val arguments = ElementContext()
        val criteria = Query.ObjectQueryParameter()
        addQuery(criteria, q)
        addKindId(criteria, kindId)
        if (type != GenreType.ALL) {
            criteria.putString("type", type.name)
        }
        if (isManga) {
            criteria.keyValues["isManga"] = true
        }
        addAudience(criteria, audience)
        if (pagination != null) {
            addPagination(criteria, pagination.page, pagination.pageSize)
        }
        arguments.map["criteria"] = criteria
        return listOf(Query.QueryBlock("genres", arguments, select)).joinToString(" ")
    }

    /**
     * Applies the addAudience rule inline, so only CHILDREN is sent, and skips borrowType for
     * LicenseType.NONE. The kind's id goes through addKindId, so an id of zero or less drops the
     * kind filter.
     */
    @JvmStatic
    fun queryForHomePopularTitles(kind: Kind, licenseType: LicenseType, audience: Audience): String {
        val kindId = kind.id.toLong()
        val arguments = ElementContext()
        val criteria = Query.ObjectQueryParameter()
        addKindId(criteria, kindId)
        if (audience == Audience.CHILDREN) {
            criteria.putString(KEY_AUDIENCE, audience.name)
        }
        if (licenseType != LicenseType.NONE) {
            criteria.putString("borrowType", licenseType.name)
        }
        arguments.map["criteria"] = criteria
        return listOf(Query.QueryBlock("popularTitles", arguments,
                "hits { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType " +
                        "status overlay { backColor foreColor id name } } algorithm")).joinToString(" ")
    }

    @JvmStatic
    fun queryForImprintSeries(id: Long, kindId: Long, audience: Audience, page: Int, pageSize: Int): String {
        // The series block is built first because its text becomes the selection of the imprint
        // block, nesting series under the imprint with criteria of its own. kindId and pagination
        // apply to the series only; the imprint criteria carry just the imprint id and audience.
        val seriesArguments = ElementContext()
        val seriesCriteria = Query.ObjectQueryParameter()
        addKindId(seriesCriteria, kindId)
        addPagination(seriesCriteria, page, pageSize)
        seriesArguments.map["criteria"] = seriesCriteria
        val select = listOf(Query.QueryBlock("series", seriesArguments,
                "id name artKey kind { id name singular plural }")).joinToString(" ")

        val arguments = ElementContext()
        val criteria = Query.ObjectQueryParameter()
        criteria.keyValues["id"] = id
        addAudience(criteria, audience)
        arguments.map["criteria"] = criteria
        return listOf(Query.QueryBlock("imprint", arguments, select)).joinToString(" ")
    }

    @JvmStatic
    fun queryForPromo(kindId: Long = 0L, home: Boolean? = null, marquee: Boolean?, audience: Audience = Audience.ALL, isManga: Boolean = false): String {
        val arguments = ElementContext()
        val criteria = Query.ObjectQueryParameter()
        // marquee is stored even when null, while home is stored only when it is non-null.
        criteria.keyValues["marquee"] = marquee
        if (home != null) {
            criteria.keyValues["home"] = home
        }
        addKindId(criteria, kindId)
        addAudience(criteria, audience)
        if (isManga) {
            criteria.keyValues["isManga"] = true
        }
        arguments.map["criteria"] = criteria
        return listOf(Query.QueryBlock("promotions", arguments, "image overlayText overlayColor target targetId")).joinToString(" ")
    }

    /**
     * The caller supplies the whole field selection, which is how queryForPublisherSeries nests a
     * series block inside a publisher.
     */
    @JvmStatic
    fun queryForPublisher(id: Long, audience: Audience, select: String): String {
        val arguments = ElementContext()
        val criteria = Query.ObjectQueryParameter()
        criteria.keyValues["id"] = id
        addAudience(criteria, audience)
        arguments.map["criteria"] = criteria
        return listOf(Query.QueryBlock("publisher", arguments, select)).joinToString(" ")
    }

    @JvmStatic
    fun queryForPublisherSeries(id: Long, kindId: Long, audience: Audience, page: Int, pageSize: Int): String {
        // Same nesting as queryForImprintSeries, handed to queryForPublisher: kind filter and
        // pagination belong to the series block, audience to the publisher.
        val seriesArguments = ElementContext()
        val seriesCriteria = Query.ObjectQueryParameter()
        addKindId(seriesCriteria, kindId)
        addPagination(seriesCriteria, page, pageSize)
        seriesArguments.map["criteria"] = seriesCriteria
        return queryForPublisher(id, audience, listOf(Query.QueryBlock("series", seriesArguments,
                "id name artKey kind { id name singular plural }")).joinToString(" "))
    }

    /**
     * sort is always sent by enum name and pagination is always present; only kindId and audience
     * can drop out.
     */
    @JvmStatic
    fun queryForPublishers(kindId: Long, audience: Audience, sort: PublisherSort, page: Int, pageSize: Int): String {
        val arguments = ElementContext()
        val criteria = Query.ObjectQueryParameter()
        addKindId(criteria, kindId)
        addAudience(criteria, audience)
        criteria.putString("sort", sort.name)
        addPagination(criteria, page, pageSize)
        arguments.map["criteria"] = criteria
        return listOf(Query.QueryBlock("publishers", arguments, "id name imageFileName")).joinToString(" ")
    }

    /**
     * The audience here is a WebServiceAudience and is always written by name, not only for
     * children. kindName and availability are optional, and the device id is always included.
     */
    @JvmStatic
    fun queryForRecommended(name: KindName? = null, audience: WebServiceAudience, type: AvailabilityType? = null, page: Int = 1, pageSize: Int = 25): String? {
        val arguments = ElementContext()
        val criteria = Query.ObjectQueryParameter()
        if (name != null) {
            addKindName(criteria, name)
        }
        criteria.putString(KEY_AUDIENCE, audience.name)
        criteria.putEscapedString("hooplaDeviceId", getDeviceId())
        if (type != null) {
            criteria.putString(KEY_AVAILABILITY, type.name)
        }
        addPagination(criteria, page, pageSize)
        arguments.map["criteria"] = criteria
        return listOf(Query.QueryBlock("recommendedTitlesV2", arguments,
                "hits { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType " +
                        "status overlay { backColor foreColor id name } } algorithm")).joinToString(" ")
    }

    /**
     * Unpacks a SearchCriteria into the private overload by position, not by name. Many
     * neighbouring parameters share a type (Long ids, String names), so reordering either list
     * would misroute values with no compile error. subjectId lands in bisacId and licenseType in
     * borrowType.
     */
    @JvmStatic
    fun queryForSearch(criteria: SearchCriteria, select: String): String {
        val pagination = criteria.pagination
        val sort = criteria.sort
        return queryForSearch(criteria.q, criteria.artistId, criteria.artistName, criteria.genreName, criteria.collectionId, criteria.genreId,
                criteria.isbn, criteria.imprintId, criteria.publisherId, criteria.publisherName, criteria.seriesId, criteria.seriesName,
                criteria.tagId, criteria.title, criteria.kindId, criteria.subjectId, criteria.popular, criteria.featured, criteria.abridged,
                criteria.excludeParentalAdvisory, criteria.audience, criteria.availability, criteria.licenseType, criteria.stars, criteria.releaseDate,
                criteria.displayDate, criteria.languageId, criteria.comicType, pagination, sort, select)
    }

    /**
     * Query For Subject Children
     */
    @JvmStatic
    fun queryForSubjectChildren(kindId: Long, audience: Audience, id: String): String {
        // Here id, kindId and audience go straight into the block's arguments instead of a nested
        // criteria object. The id is an escaped string, kindId is added only when positive and
        // audience only for CHILDREN.
        val arguments = ElementContext()
        arguments.putEscapedString("id", id)
        if (kindId > 0) {
            arguments.map[KEY_KIND_ID] = kindId
        }
        if (audience == Audience.CHILDREN) {
            arguments.map[KEY_AUDIENCE] = audience.name
        }
        return listOf(Query.QueryBlock("bisac", arguments, "children {id name ancestors { name } isParent}")).joinToString(" ")
    }

    /**
     * Search Subjects
     */
    @JvmStatic
    fun queryForSubjects(q: String = "", kindId: Long, type: SubjectType = SubjectType.ALL, audience: Audience): String {
        // Applies the omit-when-neutral rules of queryForGenres to q, kindId, type and audience,
        // and sends no pagination.
        val arguments = ElementContext()
        val criteria = Query.ObjectQueryParameter()
        addQuery(criteria, q)
        addKindId(criteria, kindId)
        if (type != SubjectType.ALL) {
            criteria.putString("type", type.name)
        }
        addAudience(criteria, audience)
        arguments.map["criteria"] = criteria
        return listOf(Query.QueryBlock("bisacs", arguments, "id name ancestors { name } isParent")).joinToString(" ")
    }

    @JvmStatic
    fun queryForTitle(id: Long): String {
        // The bundle criteria come from AESCryptoUtil.toCuratedBingePassContentCriteria, given the
        // kids_mode flag from the user preferences, this title id, the default bundle filters, an
        // empty string and 1. Reading the flag needs Framework.instance to be available when the
        // query is built.
        val curatedBingePassContentCriteria = AESCryptoUtil.toCuratedBingePassContentCriteria(
                Framework.instance.userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode"),
                id, AESCryptoUtil.getDefaultFiltersForBingePassBundle(), "", 1)

        // The title block's criteria hold only the id.
        val titleArguments = ElementContext()
        val titleCriteria = Query.ObjectQueryParameter()
        titleCriteria.keyValues["id"] = id
        titleArguments.map["criteria"] = titleCriteria

        val contentArguments = ElementContext()
        val contentCriteria = Query.ObjectQueryParameter()
        // Filled with the same steps as queryForBingePassBundleContent, so both requests describe
        // bundle content alike.
        addAudience(contentCriteria, curatedBingePassContentCriteria.audience)
        contentCriteria.keyValues["bingePassId"] = curatedBingePassContentCriteria.bingePassId
        contentCriteria.putString("releaseDateRange", curatedBingePassContentCriteria.releaseDateRange.name)
        contentCriteria.putString("displayDateRange", curatedBingePassContentCriteria.displayDateRange.name)
        addKindName(contentCriteria, curatedBingePassContentCriteria.kindName)
        contentCriteria.putString("sort", curatedBingePassContentCriteria.sort.name)
        addQuery(contentCriteria, curatedBingePassContentCriteria.q)
        val pagination = curatedBingePassContentCriteria.pagination
        addPagination(contentCriteria, pagination.page, pagination.pageSize)
        contentArguments.map["criteria"] = contentCriteria

        // Two top-level blocks joined by a space, so one request returns both the title details
        // and the bundle content.
        return listOf(
                Query.QueryBlock("title", titleArguments,
                        "abridged actors { id name } artKey bingePassType bisacs { id name ancestors { name } } captions { format cc } chapters { id title start duration } childrens " +
                                "circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } } " +
                                "copyright demo displayDate episodes { captions { format cc } circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } } " +
                                "episode id licenseType mediaKey seconds status synopsis subtitle title } externalCatalogUrl favorite fixedLayout genres { id name ancestors { name } } " +
                                "hold { id position reserveUntil snoozeUntil status zombie } holdsPerCopy id isbn " +
                                "issueNumberDescription kind { id name enabled singular plural } language { id name label } lendingMessage licenseType manga marketingText mediaKey " +
                                "pages parentalAdvisory patronRating { stars } people { id name relationship } percentComplete primaryArtist { id name similarArtists { id name } } " +
                                "profanity publisher { id name } rating readAlong relatedTitles { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType " +
                                "status overlay { backColor foreColor id name } } releaseDate reviews { source quote } seconds series { id name } seriesNumber status subtitle " +
                                "subtitleLanguage { id label } synopsis title titleRating { totalCount weightedAverage } tracks { id mediaKey name seconds } traditionalManga" +
                                " year zombieHoldCount overlay { backColor foreColor name }"),
                Query.QueryBlock("curatedBingePassContent", contentArguments,
                        "results { id title episodeTitle artKey episode demo issueNumberDescription kind { id name } " +
                                "language { label } captions { cc format } overlay { backColor foreColor id name } manga pages parentalAdvisory playbackPosition { percentComplete lastPlayed } " +
                                "primaryArtist { name } rating releaseDate season seconds series { name } seriesNumberLabel synopsis traditionalManga trackCount year }")
        ).joinToString(" ")
    }

    /**
     * Featured titles of the given kind
     */
    fun queryForFeaturedTitles(kind: Kind, licenseType: LicenseType, audience: Audience, page: Int, pageSize: Int): String {
        // The kind's name followed by a colon becomes a GraphQL alias, so the result arrives under
        // that name and several kinds can share one request; the name therefore has to be a valid
        // GraphQL name. Only kindId, featured, audience, borrowType and pagination are set, the
        // zero ids being the no-filter values.
        return kind.name + ": " + queryForSearch(imprintId = 0L, publisherId = 0L,
                seriesId = 0L, kindId = kind.id.toLong(), featured = true,
                audience = audience, borrowType = licenseType, pagination = SearchPagination(page, pageSize))
    }

    /**
     * Popular titles of the given kind
     */
    fun queryForPopularTitles(kind: Kind, licenseType: LicenseType, audience: Audience, page: Int, pageSize: Int): String {
        // Same alias form as queryForFeaturedTitles, with popular in place of featured. The result
        // ends with a space, which the featured variant does not add.
        return kind.name + ": " + queryForSearch(imprintId = 0L, publisherId = 0L,
                seriesId = 0L, kindId = kind.id.toLong(), popular = true,
                audience = audience, borrowType = licenseType, pagination = SearchPagination(page, pageSize)) + " "
    }

    /**
     * Each argument becomes a criterion only when it differs from its neutral default, so a call
     * with only a non-children audience and a null pagination produces an empty criteria object.
     */
    private fun queryForSearch(q: String = "", artistId: Long = 0L, artistName: String = "", genreName: String = "",
                               collectionId: Long = 0L, genreId: Long = 0L, isbn: String = "", imprintId: Long = 0L,
                               publisherId: Long = 0L, publisherName: String = "", seriesId: Long = 0L,
                               seriesName: String = "", tagId: Long = 0L, title: String = "", kindId: Long = 0L,
                               bisacId: String = "", popular: Boolean = false, featured: Boolean = false, abridged: Boolean = false,
                               excludeParentalAdvisory: Boolean = false,
                               audience: Audience, availability: AvailabilityType = AvailabilityType.ALL_TITLES, borrowType: LicenseType? = LicenseType.NONE,
                               stars: Int = 0, releaseDate: DateRange = DateRange.ALL, displayDate: DateRange = DateRange.ALL,
                               languageId: Long = 0L, comicType: ComicType = ComicType.ALL,
                               pagination: SearchPagination?, sort: Sort = Sort.NONE,
                               selectFields: String = "hits { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType " +
                                       "status overlay { backColor foreColor id name } } algorithm"): String {
        val arguments = ElementContext()
        val criteria = Query.ObjectQueryParameter()
        addQuery(criteria, q)
        // Numeric ids are sent only when positive; collectionId is the exception and is sent for
        // any non-zero value, negatives included.
        if (artistId > 0) {
            criteria.keyValues["artistId"] = artistId
        }
        if (!artistName.isBlank()) {
            criteria.putEscapedString("artistName", artistName)
        }
        if (!genreName.isBlank()) {
            criteria.putEscapedString("genreName", genreName)
        }
        if (collectionId != 0L) {
            criteria.keyValues["collectionId"] = collectionId
        }
        if (genreId > 0) {
            criteria.keyValues["genreId"] = genreId
        }
        if (!isbn.isBlank()) {
            criteria.putEscapedString("isbn", isbn)
        }
        if (imprintId > 0) {
            criteria.keyValues["imprintId"] = imprintId
        }
        if (publisherId > 0) {
            criteria.keyValues["publisherId"] = publisherId
        }
        if (!publisherName.isBlank()) {
            criteria.putEscapedString("publisherName", publisherName)
        }
        if (seriesId > 0) {
            criteria.keyValues["seriesId"] = seriesId
        }
        if (!seriesName.isBlank()) {
            criteria.putEscapedString("seriesName", seriesName)
        }
        if (tagId > 0) {
            criteria.keyValues["tagId"] = tagId
        }
        if (!title.isBlank()) {
            criteria.putEscapedString("title", title)
        }
        addKindId(criteria, kindId)
        if (!bisacId.isBlank()) {
            criteria.putEscapedString("bisacId", bisacId)
        }
        if (popular) {
            criteria.keyValues["popular"] = true
        }
        if (featured) {
            criteria.keyValues["featured"] = true
        }
        // abridged set to true is sent as excludeAbridged, so the flag asks for abridged titles to
        // be left out.
        if (abridged) {
            criteria.keyValues["excludeAbridged"] = true
        }
        if (excludeParentalAdvisory) {
            criteria.keyValues["excludeParentalAdvisory"] = true
        }
        if (audience == Audience.CHILDREN) {
            criteria.putString(KEY_AUDIENCE, audience.name)
        }
        if (languageId > 0) {
            criteria.keyValues["languageId"] = languageId
        }
        // ALL_TITLES is the neutral value here and is omitted, whereas queryForFavoriteItem
        // forwards it.
        if (availability != AvailabilityType.ALL_TITLES) {
            criteria.putString(KEY_AVAILABILITY, availability.name)
        }
        if (comicType != ComicType.ALL) {
            criteria.putString("comicType", comicType.name)
        }
        if (borrowType != null && borrowType != LicenseType.NONE) {
            criteria.putString("borrowType", borrowType.name)
        }
        // Stars go out as an escaped string, so 4 is sent as the text 4 rather than as a number.
        if (stars > 0) {
            criteria.putEscapedString("stars", stars.toString())
        }
        // Here the date ranges are sent by enum name, with no conversion to timestamps.
        if (releaseDate != DateRange.ALL) {
            criteria.putString("releaseDate", releaseDate.name)
        }
        if (displayDate != DateRange.ALL) {
            criteria.putString("displayDate", displayDate.name)
        }
        if (pagination != null) {
            addPagination(criteria, pagination.page, pagination.pageSize)
        }
        arguments.map["criteria"] = criteria
        // sort is an argument of the search itself, not part of the criteria
        if (sort != Sort.NONE) {
            arguments.map["sort"] = sort.name
        }
        return listOf(Query.QueryBlock("search", arguments, selectFields)).joinToString(" ")
    }

}
