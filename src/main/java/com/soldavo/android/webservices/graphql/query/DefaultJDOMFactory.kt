// The library roles merged into this class (exoplayer's codec list, okhttp's cache-control parser, LaunchDarkly's
// function) use those libraries' non-public members; no app caller uses those roles. The codec list and the function
// keep their members without their interfaces, which are package-private in the libraries (a class implementing
// them cannot be loaded, and the help screen builds one).
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_INTERFACE")

package com.soldavo.android.webservices.graphql.query

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaDrmException
import android.media.MediaFormat
import android.net.Uri
import android.text.Editable
import android.text.Selection
import android.view.inputmethod.InputConnection
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPresenter
import androidx.emoji2.text.TypefaceEmojiSpan
import com.bumptech.glide.load.engine.executor.GlideExecutor
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.UrlUriLoader
import com.google.android.exoplayer2.decoder.CryptoConfig
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmInitData
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.gson.internal.ObjectConstructor
import com.soldavo.android.audio.AudiobookBookmark
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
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
import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight
import com.soldavo.android.ui.ebook.presenter.reflowable.WikipediaSuggestion
import com.soldavo.android.util.DateTime
import com.soldavo.android.webservices.manager.Query
import com.soldavo.android.webservices.manager.QueryBuilder
import com.launchdarkly.sdk.LDContext
import com.launchdarkly.sdk.LDUser
import com.launchdarkly.sdk.android.IContextModifier
import okhttp3.CacheControl
import okhttp3.Dns
import okhttp3.Headers
import okhttp3.Protocol
import okhttp3.internal.http.StatusLine
import okhttp3.internal.toNonNegativeInt
import org.apache.commons.io.IOUtils
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import org.json.JSONObject
import java.io.InputStream
import java.net.InetAddress
import java.net.ProtocolException
import java.net.URL
import java.net.URLEncoder
import java.net.UnknownHostException
import java.nio.charset.Charset
import javax.net.ssl.HttpsURLConnection
import org.jdom2.Content
import org.jdom2.Document
import org.jdom2.Element
import org.jdom2.Parent

/**
 * Builds GraphQL query and mutation text for the app's web services by filling
 * Query.ObjectQueryParameter maps with only the filters that differ from their defaults, nesting
 * them under a "criteria" or "bookmark" key and calling Query.buildQuery. The highlight and
 * bookmark mutations are instead concatenated by hand into a JSON request body, with
 * escapeStringForJson escaping free text. It also fetches Wikipedia suggestions, parses
 * Cache-Control headers and HTTP status lines into okhttp types, and widens emoji deletions to
 * whole emoji spans. The instance methods are fixed-answer callbacks, and the only shared objects
 * are an empty array and INSTANCE.
 */
class DefaultJDOMFactory() : MenuPresenter.Callback, GlideExecutor.UncaughtThrowableStrategy,
    ObjectConstructor<Any>, IContextModifier, Dns {

    /**
     * Discards its argument and builds the same stateless object, so code that must pass one value
     * to construct this class still works.
     */
    constructor(ignored: Any?) : this()

    /**
     * Nothing needs undoing when a menu closes, because this callback keeps no state about open
     * menus.
     */
    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
    }

    /**
     * Returning false reports that the submenu opening was not handled here, so the menu framework
     * carries on with its default handling.
     */
    override fun onOpenSubMenu(subMenu: MenuBuilder): Boolean {
        return false
    }

    companion object {
        /**
         * Zero-length array handed out by getWebViewFeatures, so each call reports no features
         * without allocating a new array.
         */
        @JvmField
        val EMPTY_STRING_ARRAY = arrayOf<String>()

        /**
         * One shared instance is enough because the class has no fields; every method on it
         * returns the same answer whichever caller uses it.
         */
        @JvmField
        val INSTANCE = DefaultJDOMFactory()

        /**
         * Formats the low 24 bits of a color int as a "#RRGGBB" string.
         *
         * @return hex color string. on error it will return empty string
         */
        @JvmStatic
        fun convertColorIntToColorString(cff: Int): String {
            // The catch swallows any formatting failure and falls through to the empty-string
            // return. Example: 0xFF336699 masked with 0xFFFFFF gives 0x336699, which prints as
            // "#336699". The %06X pattern pads to six upper-case digits, so 0xFF becomes
            // "#0000FF".
            try {
                return String.format("#%06X", 0xFFFFFF and cff) // ignore top bits in int
            } catch (t: Throwable) {
            }
            return ""
        }

        /**
         * Appends content as the last child of a Document or an Element. Any other Parent
         * implementation makes the cast throw ClassCastException.
         */
        @JvmStatic
        fun addContent(parent: Parent, content: Content) {
            if (parent is Document) {
                parent.content.add(content)
            } else {
                (parent as Element).content.add(content)
            }
        }

        /**
         * Null, empty or whitespace-only text adds no "q" key, so the search stays unfiltered.
         * Otherwise the text goes through putEscapedString rather than putString.
         */
        @JvmStatic
        fun addQuery(parameter: Query.ObjectQueryParameter, q: String?) {
            if (q != null && !q.isBlank()) {
                parameter.putEscapedString("q", q)
            }
        }

        /**
         * Only CHILDREN is written, as the literal "CHILDREN". ALL, null or any other value leaves
         * the key out, so the server applies its own default audience.
         */
        @JvmStatic
        fun addAudience(parameter: Query.ObjectQueryParameter, audience: Audience?) {
            if (audience === Audience.CHILDREN) {
                parameter.putString("audience", "CHILDREN")
            }
        }

        /**
         * Zero and negative ids are skipped, so both the 0 and the -1 defaults used by the
         * builders below mean no kind filter. A positive id goes into keyValues as a raw Long
         * rather than as a string.
         */
        @JvmStatic
        fun addKindId(parameter: Query.ObjectQueryParameter, kindId: Long) {
            if (kindId > 0L) {
                parameter.keyValues.put("kindId", kindId)
            }
        }

        /**
         * A null kind name adds nothing. Otherwise the enum constant's name is written as the
         * value.
         */
        @JvmStatic
        fun addKindName(parameter: Query.ObjectQueryParameter, kindName: KindName?) {
            if (kindName != null) {
                parameter.putString("kindName", kindName.name)
            }
        }

        /**
         * Always writes the value, even for page 0 or a negative size. It is written as inline
         * object text rather than as a nested ObjectQueryParameter: page 2 and pageSize 25 give
         * "{page: 2, pageSize:25}".
         */
        @JvmStatic
        fun addPagination(parameter: Query.ObjectQueryParameter, page: Int, pageSize: Int) {
            parameter.putString("pagination", "{page: " + page + ", pageSize:" + pageSize + "}")
        }

        @JvmStatic
        fun addAvailability(parameter: Query.ObjectQueryParameter, availabilityType: AvailabilityType?) {
            if (availabilityType != null) {
                parameter.putString("availability", availabilityType.name)
            }
        }

        /**
         * Writes the list under the fixed key "contentIds", e.g. [12, 7, 40] becomes "[12,7,40]"
         * and an empty list becomes "[]". Each element is cast to Number, so any other element
         * type throws ClassCastException. toLong truncates fractional numbers, so 3.9 becomes 3.
         */
        @JvmStatic
        fun addLongArray(parameter: Query.ObjectQueryParameter, input: List<*>) {
            val builder = StringBuilder()
            // This flag puts a comma before every element except the first, so the list never
            // starts or ends with a comma.
            var first = true
            builder.append("[")
            var i = 0
            val len = input.size
            while (i < len) {
                if (!first) {
                    builder.append(",")
                }
                builder.append(
                    java.lang.String.valueOf(
                        (input[i] as Number).toLong()
                    )
                )
                first = false
                i++
            }
            builder.append("]")
            val delimeted = builder.toString()
            parameter.putString("contentIds", delimeted)
        }

        /**
         * Builds a "promotions" query. marquee and home are sent only when non-null, so null means
         * no filter on that flag rather than false. kindId ≤ 0 and any audience but CHILDREN are
         * omitted, and isManga appears only when true. The selected fields are fixed.
         */
        @JvmStatic
        fun queryForPromo(
            kindId: Long = 0L,
            home: Boolean? = null,
            marquee: Boolean? = null,
            audience: Audience = Audience.ALL,
            isManga: Boolean = false
        ): String {
            val criteria = Query.ObjectQueryParameter()
            val parameter = Query.ObjectQueryParameter()
            if (marquee != null) {
                parameter.keyValues.put("marquee", marquee)
            }
            if (home != null) {
                parameter.keyValues.put("home", home)
            }
            addKindId(parameter, kindId)
            addAudience(parameter, audience)
            if (isManga) {
                parameter.keyValues.put("isManga", true)
            }
            // The filters sit one level down under "criteria", the argument shape every query
            // builder here uses.
            criteria.keyValues.put("criteria", parameter)
            val fields = "image overlayText overlayColor target targetId"
            val promoQuery = Query("promotions", criteria, fields)
            return promoQuery.buildQuery()
        }

        /**
         * Builds a "searchCollections" query. Blank text, kindId -1 and CollectionType.ALL all
         * drop out of the criteria. Unlike queryForGenres, pagination is always sent; with the
         * defaults it becomes page 1 with 30 per page. Each collection returns its id, name and
         * kind id.
         */
        @JvmStatic
        fun queryForCollections(
            q: String = "",
            kindId: Long = -1,
            type: QueryBuilder.CollectionType = QueryBuilder.CollectionType.ALL,
            audience: Audience = Audience.ALL,
            isManga: Boolean = false,
            page: Int = 1,
            pageSize: Int = 30
        ): String? {
            val criteria = Query.ObjectQueryParameter()
            val param = Query.ObjectQueryParameter()
            addQuery(param, q)
            addKindId(param, kindId)
            // Enum constants are singletons, so the identity check is enough to detect ALL. Any
            // other constant is sent by its name.
            if (type !== QueryBuilder.CollectionType.ALL) {
                param.putString("type", type.name)
            }
            addAudience(param, audience)
            if (isManga) {
                param.keyValues.put("isManga", true)
            }
            addPagination(param, page, pageSize)
            criteria.keyValues.put("criteria", param)
            val genresQuery = Query("searchCollections", criteria, "collections{id name kind { id }}")
            return genresQuery.buildQuery()
        }

        /**
         * Builds a "favoriteItems" query. Pagination is always sent. borrowType NONE, null options
         * and FavoritesSort.NONE are omitted, and date ranges are expanded into min/max timestamps
         * by addDateRange. The type chooses both the "type" filter and which result block is
         * selected.
         */
        @JvmStatic
        fun queryForFavoriteItem(
            type: FavoriteItemType = FavoriteItemType.ALL,
            kindId: Long = 0L,
            page: Int = 1,
            pageSize: Int = 25,
            q: String? = null,
            borrowType: LicenseType? = null,
            availability: AvailabilityType? = null,
            audience: Audience? = null,
            releaseDateRange: DateRange? = null,
            displayDateRange: DateRange? = null,
            sort: FavoritesSort? = null
        ): String {
            val criteriaExperiment = Query.ObjectQueryParameter()
            val criteria = Query.ObjectQueryParameter()
            if (type !== FavoriteItemType.ALL) {
                criteria.putString("type", type.name)
            }
            addPagination(criteria, page, pageSize)
            addKindId(criteria, kindId)
            addQuery(criteria, q)
            if (borrowType != null && borrowType !== LicenseType.NONE) {
                criteria.putString("borrowType", borrowType.name)
            }
            // Only these two availability values are forwarded. Any other AvailabilityType
            // constant is left out of the criteria, the same as null.
            if (availability != null
                && (availability === AvailabilityType.ALL_TITLES || availability === AvailabilityType.AVAILABLE_NOW)
            ) {
                criteria.putString("availability", availability.name)
            }
            addAudience(criteria, audience)
            // addDateRange returns early for DateRange.ALL, so a non-null ALL range also adds no
            // keys.
            if (releaseDateRange != null) {
                addDateRange(criteria, releaseDateRange, "releaseDateMin", "releaseDateMax")
            }
            if (displayDateRange != null) {
                addDateRange(criteria, displayDateRange, "displayDateMin", "displayDateMax")
            }
            if (sort != null && sort !== FavoritesSort.NONE) {
                criteria.putString("sort", sort.name)
            }
            criteriaExperiment.keyValues.put("criteria", criteria)
            val fields: String
            // The when is an expression over the enum, so it must name every FavoriteItemType. ALL
            // selects both a title block and a series block for each result, while ARTIST, SERIES
            // and TITLE each select one block. A new enum constant will not compile until it gets
            // a branch here.
            fields = when (type) {
                FavoriteItemType.ALL -> "results { title { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } " +
                        "issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } } " +
                        "series { id name artKey kind { id name } } }"
                FavoriteItemType.ARTIST -> "results { artist { id name artKey } }"
                FavoriteItemType.SERIES -> "results { series { id name artKey kind { id name } } }"
                FavoriteItemType.TITLE -> "results { title { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } " +
                        "issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } } }"
            }
            val favoritesQuery = Query("favoriteItems", criteriaExperiment, fields)
            return favoritesQuery.buildQuery()
        }

        /**
         * Builds a "genres" query with a field selection the caller can replace. Pagination is
         * added only when a SearchPagination is given, so by default the page size is left to the
         * server.
         */
        @JvmStatic
        fun queryForGenres(
            q: String = "",
            kindId: Long = -1,
            type: QueryBuilder.GenreType = QueryBuilder.GenreType.ALL,
            audience: Audience = Audience.ALL,
            isManga: Boolean = false,
            fields: String = "id isParent name kind { id } " + "ancestors { name }",
            pagination: SearchPagination? = null
        ): String? {
            val criteria = Query.ObjectQueryParameter()
            val param = Query.ObjectQueryParameter()
            addQuery(param, q)
            addKindId(param, kindId)
            if (type !== QueryBuilder.GenreType.ALL) {
                param.putString("type", type.name)
            }
            // isManga is written only when true. A false value is never sent as false.
            if (isManga) param.keyValues.put("isManga", true)
            addAudience(param, audience)
            if (pagination != null) {
                addPagination(param, pagination.page, pagination.pageSize)
            }
            criteria.keyValues.put("criteria", param)
            val genresQuery = Query("genres", criteria, fields)
            return genresQuery.buildQuery()
        }

        /**
         * Builds a series query nested inside an imprint query.
         */
        @JvmStatic
        fun queryForImprintSeries(imprintId: Long, kindId: Long, audience: Audience?, page: Int, pageSize: Int): String? {
            // The series query is built first, and its buildQuery text becomes the field selection
            // of the imprint query. The kind filter and paging therefore apply to the nested
            // series list, while the audience applies to the imprint lookup.
            val innerCriteria = Query.ObjectQueryParameter()
            val parameters = Query.ObjectQueryParameter()
            addKindId(parameters, kindId)
            addPagination(parameters, page, pageSize)
            innerCriteria.keyValues.put("criteria", parameters)
            val innerQuery = Query(
                "series", innerCriteria,
                "id name artKey kind { id name singular plural }"
            )
            val criteria = Query.ObjectQueryParameter()
            val parameter = Query.ObjectQueryParameter()
            // The imprint id is always written, even when it is 0 or negative, unlike kindId,
            // which addKindId filters.
            parameter.keyValues.put("id", imprintId)
            addAudience(parameter, audience)
            criteria.keyValues.put("criteria", parameter)
            val query = Query("imprint", criteria, innerQuery.buildQuery())
            return query.buildQuery()
        }

        /**
         * Builds a series query nested inside a publisher query.
         */
        @JvmStatic
        fun queryForPublisherSeries(publisherId: Long, kindId: Long, audience: Audience, page: Int, pageSize: Int): String? {
            // Uses the same nesting as queryForImprintSeries: the paged series query text is
            // passed to queryForPublisher as its field selection.
            val innerCriteria = Query.ObjectQueryParameter()
            val parameters = Query.ObjectQueryParameter()
            addKindId(parameters, kindId)
            addPagination(parameters, page, pageSize)
            innerCriteria.keyValues.put("criteria", parameters)
            val fields = "id name artKey kind { id name singular plural }"
            val titlesQuery = Query("series", innerCriteria, fields)
            return queryForPublisher(publisherId, audience, titlesQuery.buildQuery())
        }

        /**
         * Sends the id unconditionally and passes fields through unchanged, so plain field names
         * and nested query text both work as the selection.
         */
        @JvmStatic
        fun queryForPublisher(id: Long, audience: Audience, fields: String): String? {
            val criteria = Query.ObjectQueryParameter()
            val parameter = Query.ObjectQueryParameter()
            parameter.keyValues.put("id", id)
            addAudience(parameter, audience)
            criteria.keyValues.put("criteria", parameter)
            val query = Query("publisher", criteria, fields)
            return query.buildQuery()
        }

        /**
         * Passes every SearchCriteria property to the long overload by position, so the order must
         * match that parameter list. Notably, subjectId lands in bisacId, abridged in
         * excludeAbridged and availability in availabilityType. Any change to either signature
         * requires checking this mapping.
         */
        @JvmStatic
        fun queryForSearch(criteria: SearchCriteria, fields: String): String? {
            return queryForSearch(criteria.q, criteria.artistId, criteria.artistName, criteria.genreName,
                    criteria.collectionId, criteria.genreId,
                    criteria.isbn, criteria.imprintId, criteria.publisherId, criteria.publisherName,
                    criteria.seriesId, criteria.seriesName,
                    criteria.tagId, criteria.title,
                    criteria.kindId, criteria.subjectId,
                    criteria.popular, criteria.featured, criteria.abridged,
                    criteria.excludeParentalAdvisory, criteria.audience,
                    criteria.availability, criteria.licenseType,
                    criteria.stars, criteria.releaseDate,
                    criteria.displayDate, criteria.languageId,
                    criteria.comicType, criteria.pagination,
                    criteria.sort, fields)
        }

        /**
         * Requests aggregation buckets (name, key, value) alongside the hits, together with hold,
         * rating and lending data for each title. It then goes through the criteria overload.
         */
        @JvmStatic
        fun queryForSeriesTitleListItems(criteria: SearchCriteria): String? {
            val fields = (" aggregations { name buckets { key value } }"
                    + " hits { id title subtitle artKey demo seriesNumber status licenseType lendingMessage overlay { backColor foreColor name } zombieHoldCount"
                    + " holdsPerCopy"
                    + " authors { name } readers { name } patronRating { stars } titleRating { totalCount weightedAverage } hold { id } kind { name }"
                    + " lastBorrowed}")
            return queryForSearch(criteria, fields)
        }

        /**
         * Adds each filter only when it differs from its default: positive ids, non-blank strings,
         * true flags and non-ALL or non-NONE enums. Free text goes through putEscapedString, while
         * ids and flags go into keyValues as raw values. With every argument at its default, only
         * the required fields are used and the criteria object is empty.
         */
        @JvmStatic
        fun queryForSearch(
            q: String? = "", artistId: Long = 0, artistName: String = "", genreName: String = "",
            collectionId: Long = 0, genreId: Long = 0, isbn: String = "", imprintId: Long = 0,
            publisherId: Long = 0, publisherName: String = "", seriesId: Long = 0, seriesName: String = "",
            tagId: Long = 0, title: String = "", kindId: Long = 0, bisacId: String = "", popular: Boolean = false,
            featured: Boolean = false, excludeAbridged: Boolean = false, excludeParentalAdvisory: Boolean = false,
            audience: Audience? = Audience.ALL, availabilityType: AvailabilityType = AvailabilityType.ALL_TITLES,
            licenseType: LicenseType? = LicenseType.NONE, stars: Int = 0, releaseDate: DateRange = DateRange.ALL,
            displayDate: DateRange = DateRange.ALL, languageId: Long = 0, comicType: ComicType = ComicType.ALL,
            pagination: SearchPagination? = null, sort: Sort = Sort.NONE, fields: String
        ): String? {
            val criteria = Query.ObjectQueryParameter()
            val param = Query.ObjectQueryParameter()
            addQuery(param, q)
            if (artistId > 0) {
                param.keyValues.put("artistId", artistId)
            }
            if (!artistName.isBlank()) {
                param.putEscapedString("artistName", artistName)
            }
            if (!genreName.isBlank()) {
                param.putEscapedString("genreName", genreName)
            }
            // collectionId is tested with != 0, so a negative collection id is still sent, while
            // the other ids need to be > 0.
            if (collectionId != 0L) {
                param.keyValues.put("collectionId", collectionId)
            }
            if (genreId > 0) {
                param.keyValues.put("genreId", genreId)
            }
            if (!isbn.isBlank()) {
                param.putEscapedString("isbn", isbn)
            }
            if (imprintId > 0) {
                param.keyValues.put("imprintId", imprintId)
            }
            if (publisherId > 0) {
                param.keyValues.put("publisherId", publisherId)
            }
            if (!publisherName.isBlank()) {
                param.putEscapedString("publisherName", publisherName)
            }
            if (seriesId > 0) {
                param.keyValues.put("seriesId", seriesId)
            }
            if (!seriesName.isBlank()) {
                param.putEscapedString("seriesName", seriesName)
            }
            if (tagId > 0) {
                param.keyValues.put("tagId", tagId)
            }
            if (!title.isBlank()) {
                param.putEscapedString("title", title)
            }
            addKindId(param, kindId)
            if (!bisacId.isBlank()) {
                param.putEscapedString("bisacId", bisacId)
            }
            if (popular) {
                param.keyValues.put("popular", true)
            }
            if (featured) {
                param.keyValues.put("featured", true)
            }
            if (excludeAbridged) {
                param.keyValues.put("excludeAbridged", true)
            }
            if (excludeParentalAdvisory) {
                param.keyValues.put("excludeParentalAdvisory", true)
            }
            // This is the same test addAudience makes, written inline: only CHILDREN is sent.
            if (audience === Audience.CHILDREN) {
                param.putString("audience", "CHILDREN")
            }
            if (languageId > 0) {
                param.keyValues.put("languageId", languageId)
            }
            if (availabilityType !== AvailabilityType.ALL_TITLES) {
                param.putString("availability", availabilityType.name)
            }
            if (comicType !== ComicType.ALL) {
                param.putString("comicType", comicType.name)
            }
            if (licenseType != null && licenseType !== LicenseType.NONE) {
                param.putString("borrowType", licenseType.name)
            }
            // The star count is sent through putEscapedString as text, e.g. 4 becomes "4", rather
            // than as a number in keyValues.
            if (stars > 0) {
                param.putEscapedString("stars", stars.toString())
            }
            // Here a DateRange is sent as its enum name, whereas addDateRange turns a range into
            // two RFC 3339 timestamps.
            if (releaseDate !== DateRange.ALL) {
                param.putString("releaseDate", releaseDate.name)
            }
            if (displayDate !== DateRange.ALL) {
                param.putString("displayDate", displayDate.name)
            }
            if (pagination != null) {
                addPagination(param, pagination.page, pagination.pageSize)
            }
            criteria.keyValues.put("criteria", param)
            // sort is placed beside "criteria" in the outer object, not inside it, so it becomes a
            // separate argument of the search field.
            if (sort !== Sort.NONE) {
                criteria.putString("sort", sort.name)
            }
            val seriesQuery = Query("search", criteria, fields)
            return seriesQuery.buildQuery()
        }

        /**
         * DateRange.ALL adds nothing. Otherwise getMaxMinDatePair yields the max first and the min
         * second. Each is converted to Long, formatted as RFC 3339 and stored under the caller's
         * key names, such as "releaseDateMin" and "releaseDateMax".
         */
        @JvmStatic
        fun addDateRange(criteria: Query.ObjectQueryParameter, dateRange: DateRange, minName: String?, maxName: String?) {
            if (dateRange === DateRange.ALL) {
                return
            }
            val maxMinDatePair = dateRange.getMaxMinDatePair()
            val max: Long = maxMinDatePair.first.toLong()
            val min: Long = maxMinDatePair.second.toLong()
            // The min key is written before the max key, even though the pair holds them in the
            // opposite order.
            val minDate: String = DateTime(true, min, null).toStringRfc3339()
            criteria.putEscapedString(minName, minDate)
            val maxDate: String = DateTime(true, max, null).toStringRfc3339()
            criteria.putEscapedString(maxName, maxDate)
        }

        /**
         * Builds a "bisacs" query that returns each subject's id, name, ancestor names and
         * isParent flag. It has no pagination, and blank text, kindId ≤ 0, SubjectType.ALL and any
         * audience but CHILDREN are omitted.
         */
        @JvmStatic
        fun queryForSubjects(
            q: String = "",
            kindId: Long = -1,
            type: QueryBuilder.SubjectType = QueryBuilder.SubjectType.ALL,
            audience: Audience = Audience.ALL
        ): String? {
            val criteria = Query.ObjectQueryParameter()
            val param = Query.ObjectQueryParameter()
            addQuery(param, q)
            addKindId(param, kindId)
            if (type !== QueryBuilder.SubjectType.ALL) {
                param.putString("type", type.name)
            }
            addAudience(param, audience)
            criteria.keyValues.put("criteria", param)
            val fields = "id name ancestors { name } isParent"
            val genresQuery = Query("bisacs", criteria, fields)
            return genresQuery.buildQuery()
        }

        /**
         * Unlike the search builders, this one always sends bingePassId, both date ranges and sort
         * by their names, even when they hold default values. Only audience, kindName and q are
         * conditional. Pagination is always added from criteria.pagination.
         */
        @JvmStatic
        fun queryForBingePassBundleContent(criteria: CuratedBingePassContentCriteria): String? {
            val innerCriteria = Query.ObjectQueryParameter()
            val parameters = Query.ObjectQueryParameter()
            addAudience(parameters, criteria.audience)
            parameters.keyValues.put("bingePassId", criteria.bingePassId)
            parameters.putString("releaseDateRange", criteria.releaseDateRange.name)
            parameters.putString("displayDateRange", criteria.displayDateRange.name)
            addKindName(parameters, criteria.kindName)
            parameters.putString("sort", criteria.sort.name)
            addQuery(parameters, criteria.q)
            val pagination = criteria.pagination
            addPagination(
                parameters,
                pagination.page,
                pagination.pageSize
            )
            innerCriteria.keyValues.put("criteria", parameters)
            val fields = "results { id title episodeTitle artKey episode demo issueNumberDescription " +
                    "kind { id name } language { label } captions { cc format } overlay { backColor foreColor id name } " +
                    "manga pages parentalAdvisory playbackPosition { percentComplete lastPlayed } primaryArtist { name } rating " +
                    "releaseDate season seconds series { name } seriesNumberLabel synopsis traditionalManga " +
                    "trackCount year }"
            val titlesQuery = Query("curatedBingePassContent", innerCriteria, fields)
            return titlesQuery.buildQuery()
        }

        /**
         * @param contentId
         * @param bookmark
         */
        @JvmStatic
        fun mutationToCreateAudioBookBookmark(contentId: Long, bookmark: AudiobookBookmark): String? {
            // contentId and seconds go in as raw numbers, and createdDate is the bookmark
            // timestamp formatted as RFC 3339. The note goes through escapeStringForJson and then
            // putEscapedString. It is omitted only when escapeStringForJson returns null, which
            // happens just for a null note.
            val innerCriteria = Query.ObjectQueryParameter()
            val parameters = Query.ObjectQueryParameter()
            parameters.keyValues.put("contentId", contentId)
            parameters.keyValues.put("seconds", bookmark.seconds)
            parameters.putEscapedString("createdDate", DateTime(bookmark.timestamp).toStringRfc3339())
            val escapedNote = escapeStringForJson(bookmark.note)
            if (escapedNote != null) {
                parameters.putEscapedString("note", escapedNote)
            }
            // The fields are wrapped under "bookmark" rather than "criteria", matching the
            // mutation's argument name.
            innerCriteria.keyValues.put("bookmark", parameters)
            val fields = "id seconds createdDate note pageInChapter chapter { id title }"
            val titlesQuery = Query("createBookmark", innerCriteria, fields)
            return titlesQuery.buildQuery()
        }

        /**
         * @param bookmark
         */
        @JvmStatic
        fun mutationToUpdateAudioBookBookmark(bookmark: AudiobookBookmark): String? {
            // The id is written with putEscapedString, so it is sent as a string, while seconds
            // stays numeric. The selection asks for __typename with an inline fragment on
            // Bookmark, so a result of another type returns only its __typename.
            val innerCriteria = Query.ObjectQueryParameter()
            val parameters = Query.ObjectQueryParameter()
            parameters.putEscapedString("id", bookmark.id)
            parameters.keyValues.put("seconds", bookmark.seconds)
            parameters.putEscapedString("createdDate", DateTime(bookmark.timestamp).toStringRfc3339())
            val escapedNote = escapeStringForJson(bookmark.note)
            if (escapedNote != null) {
                parameters.putEscapedString("note", escapedNote)
            }
            innerCriteria.keyValues.put("bookmark", parameters)
            val fields = "__typename ... on Bookmark {id seconds createdDate note pageInChapter " +
                    "chapter { id title }}"
            val titlesQuery = Query("updateBookmark", innerCriteria, fields)
            return titlesQuery.buildQuery()
        }

        /**
         * Escapes quotes, backslashes, slashes and control characters so the text can be embedded
         * in a GraphQL string that is itself inside a JSON body.
         * On any error the input is returned unchanged.
         */
        @JvmStatic
        fun escapeStringForJson(input: String?): String? {
            // The output is embedded twice, as a GraphQL string inside a JSON string, so most
            // escapes carry an extra backslash. A null input makes the !! throw, the catch keeps
            // result as the input, and null is returned. Any non-null input always yields a
            // non-null string.
            var result = input
            try {
                val j = input!!.length
                val w = StringBuilder()
                for (i in 0 until j) {
                    val c = input[i]
                    // A quote or backslash becomes three backslashes followed by the character,
                    // e.g. a"b becomes a\\\"b.
                    if (c == '"' || c == '\\') {
                        w.append('\\').append('\\')
                        w.append("\\").append(c)
                    } else if (c == '/') {
                        // A forward slash gets only one backslash, so "/" becomes "\/".
                        w.append('\\').append(c)
                    } else if (c == '\t') {
                        // Tab, backspace, newline and carriage return become two backslashes plus
                        // a letter, e.g. a tab becomes \\t. Other control characters, such as form
                        // feed, are copied unchanged.
                        w.append("\\\\t")
                    } else if (c == 8.toChar()) {
                        w.append("\\\\b")
                    } else if (c == '\n') {
                        w.append("\\\\n")
                    } else if (c == '\r') {
                        w.append("\\\\r")
                    } else {
                        w.append(c)
                    }
                }
                result = w.toString()
            } catch (t: Throwable) {
            }
            return result
        }

        /**
         * @param phrase
         * @return wikipedia suggestions for a phrase
         *
         */
        @JvmStatic
        fun getSuggestionsForPhrase(phrase: String): ArrayList<WikipediaSuggestion> {
            // Makes blocking HTTPS calls, so it must run off the Android main thread; there, the
            // connection error is caught and an empty list comes back. The first request asks the
            // Wikipedia search API for at most three hits for the UTF-8 URL-encoded phrase. Each
            // hit's page id then drives a second request through getWikipediaSuggestionForPageId.
            // Any exception ends the loop and returns whatever was collected so far.
            val result = ArrayList<WikipediaSuggestion>()
            try {
                val baseEndpointUrl = "https://en.wikipedia.org/w/api.php?action=query"
                val listNumberString = "&srlimit=3"
                val formatJson = "&format=json"
                // Formatting with a lone "%s" gives back the base URL unchanged.
                val suggestionSearchEndpointUrl = String.format("%s", baseEndpointUrl)
                val searchAction = "&list=search&srsearch="
                val params = "&srprop="
                val suggestionIdsJson = executeGETForJson(
                    suggestionSearchEndpointUrl + searchAction + URLEncoder.encode(
                        phrase,
                        "utf-8"
                    ) + listNumberString + formatJson + params
                )
                val searchJsonObject = JSONObject(suggestionIdsJson)
                val searchesArray = searchJsonObject.getJSONObject("query").getJSONArray("search")
                // il is the last index, so an empty search array gives -1 and the loop body never
                // runs.
                val il: Int = searchesArray.length() - 1
                var i = 0
                while (i <= il) {
                    val suggestionJsonObject: JSONObject = searchesArray.getJSONObject(i)
                    // org.json's getString converts a numeric pageid into its string form, which
                    // is also the key used to read the page object in the second request.
                    val pageId: String = suggestionJsonObject.getString("pageid")
                    val suggestion = getWikipediaSuggestionForPageId(pageId)
                    // Pages whose details could not be read come back as null and are skipped, so
                    // the result can hold fewer entries than the search returned.
                    if (suggestion != null) {
                        result.add(suggestion)
                    }
                    i++
                }
            } catch (t: Throwable) {
            }
            return result
        }

        /**
         * @param pageId
         * @return a wikipedia suggestion object for page id
         *
         */
        @JvmStatic
        fun getWikipediaSuggestionForPageId(pageId: String): WikipediaSuggestion? {
            // One request asks for page info with the full URL, the original image, and a
            // plain-text extract limited to three sentences. The "pages" object is keyed by the
            // page id string, hence getJSONObject(pageId). A missing title, extract or fullurl
            // throws, and the method returns null.
            var result: WikipediaSuggestion? = null
            try {
                val baseEndpointUrl = "https://en.wikipedia.org/w/api.php?action=query"
                val formatJson = "&format=json"
                val properties = "&prop=info|pageimages|extracts"
                val inprop = "&inprop=url"
                val piprop = "&piprop=original"
                val exsentences = "&exsentences=3"
                val exlimit = "&exlimit=1"
                val explaintext = "&explaintext=true"
                val exsectionformat = "&exsectionformat=plain"
                // The two %s slots simply join the base URL and the property list.
                val pageIdSearchEndpointUrl = String.format("%s%s", baseEndpointUrl, properties)
                val pageIdSearchAction = "&pageids="
                val additionalFlags = exsentences + exlimit + explaintext + exsectionformat + piprop
                val responseJson = executeGETForJson(
                    pageIdSearchEndpointUrl + inprop + pageIdSearchAction + pageId + additionalFlags + formatJson
                )
                val responseJsonObject = JSONObject(responseJson)
                val pageJsonObject = responseJsonObject.getJSONObject("query").getJSONObject("pages")
                val mainNodeJsonObject = pageJsonObject.getJSONObject(pageId)
                val title: String = mainNodeJsonObject.getString("title")
                val extract: String = mainNodeJsonObject.getString("extract")
                val fullUrl: String = mainNodeJsonObject.getString("fullurl")
                result = WikipediaSuggestion(title, extract, fullUrl)
            } catch (t: Throwable) {
                return result
            }
            return result
        }

        /**
         * @param requestUrl
         * @return response data as STRING, or an empty string on any failure
         */
        @JvmStatic
        fun executeGETForJson(requestUrl: String): String {
            // Opens an HTTPS connection; a non-HTTPS URL fails the cast and ends in the catch. The
            // whole body is read with the platform default charset. The stream and connection are
            // closed on both paths, and errors from closing are ignored. Any failure, including an
            // error status that makes inputStream throw, returns "". JSONObject("") then throws in
            // the callers, whose own catches handle it.
            var inputStream: InputStream? = null
            var urlConnection: HttpsURLConnection? = null
            return try {
                val url: URL = URL(requestUrl)
                urlConnection = url.openConnection() as HttpsURLConnection
                // The stream is stored before reading, so the catch path can still close it when
                // reading fails.
                inputStream = urlConnection.inputStream
                val jsonResponseAsString: String = IOUtils.toString(inputStream, Charset.defaultCharset())
                try {
                    inputStream?.close()
                } catch (t4: Throwable) {
                }
                try {
                    urlConnection.disconnect()
                } catch (t: Throwable) {
                }
                jsonResponseAsString
            } catch (t: Throwable) {
                try {
                    inputStream?.close()
                } catch (t3: Throwable) {
                }
                try {
                    urlConnection?.disconnect()
                } catch (t2: Throwable) {
                }
                ""
            }
        }

        /**
         * @param highlight
         */
        @JvmStatic
        fun getMutationForUpdateHighlight(highlight: Highlight): String {
            // Builds the whole request body by hand: an outer {"query": "..."} JSON object whose
            // GraphQL string values are delimited by backslash-quote. Only note and snippet go
            // through escapeStringForJson, while id, cfi and the decoration name are inserted as
            // they are. pageInChapterLabel is unquoted, so its text must be a valid GraphQL
            // literal. The result selection uses fragments on Highlight and Error.
            return "{\"query\": \"mutation { updateHighlight(highlight: { id: \\\"" +
                    highlight.id + "\\\", " +
                    "cfi:\\\"" + highlight.cfi + "\\\", " +
                    "note: \\\"" + escapeStringForJson(highlight.note) + "\\\", " +
                    "createdDate: \\\"" + DateTime(highlight.timestamp).toStringRfc3339() + "\\\", " +
                    "pageInChapter:" + highlight.pageInChapterLabel + "," +
                    "snippet: \\\"" + escapeStringForJson(highlight.snippet) + "\\\", " +
                    "decoration: \\\"" + highlight.decoration.name +
                    "\\\"}) { __typename ... on Highlight { " +
                    "id " +
                    "createdDate " +
                    "cfi " +
                    "pageInChapter " +
                    "snippet " +
                    "note " +
                    "decoration " +
                    "} ... on Error { message } } }" +
                    "\"}"
        }

        /**
         * @param contentId
         * @param highlight
         */
        @JvmStatic
        fun getMutationForCreateHighlight(contentId: Long, highlight: Highlight): String {
            // Follows the same hand-built JSON pattern as the update mutation, but contentId is
            // inserted as a bare number. The selection reads the created fields directly, with no
            // __typename or Error fragment.
            return "{\"query\": \"mutation { createHighlight(highlight: { " +
                    "contentId:" + contentId + ", " +
                    "cfi:\\\"" + highlight.cfi + "\\\", " +
                    "note: \\\"" + escapeStringForJson(highlight.note) + "\\\", " +
                    "createdDate: \\\"" + DateTime(highlight.timestamp).toStringRfc3339() + "\\\", " +
                    "pageInChapter:" + highlight.pageInChapterLabel + "," +
                    "snippet: \\\"" + escapeStringForJson(highlight.snippet) + "\\\", " +
                    "decoration: \\\"" + highlight.decoration.name +
                    "\\\"}) { " +
                    "id " +
                    "createdDate " +
                    "cfi " +
                    "pageInChapter " +
                    "snippet " +
                    "note " +
                    "decoration " +
                    "} }" +
                    "\"}"
        }

        /**
         * @param contentId
         * @param bookmark
         */
        @JvmStatic
        fun getMutationForCreateBookmark(contentId: Long, bookmark: Bookmark): String {
            // Follows the same pattern as the highlight mutations, without a decoration field. A
            // null note or snippet passes through escapeStringForJson as null, and concatenation
            // writes the text null between the quotes.
            return "{\"query\": \"mutation { createBookmark(bookmark: { " +
                    "contentId:" + contentId + ", " +
                    "cfi:\\\"" + bookmark.cfi + "\\\", " +
                    "note: \\\"" + escapeStringForJson(bookmark.note) + "\\\", " +
                    "createdDate: \\\"" + DateTime(bookmark.timestamp).toStringRfc3339() + "\\\", " +
                    "pageInChapter:" + bookmark.pageInChapterLabel + "," +
                    "snippet: \\\"" + escapeStringForJson(bookmark.snippet) +
                    "\\\"}) { " +
                    "id " +
                    "createdDate " +
                    "cfi " +
                    "snippet " +
                    "note " +
                    "pageInChapter " +
                    "} }" +
                    "\"}"
        }

        /** Returns the index of the first character of [input] from [startPos] that is in [delimiters], or the length. */
        @JvmStatic
        fun indexOfElement(input: String, startPos: Int, delimiters: String): Int {
            // Scans forward one character at a time. Example: "max-age=60, public" from 0 with
            // "=,;" returns 7, the index of '='. A startPos at or beyond the end returns the
            // length, which the caller treats as the end of the value.
            val limit: Int = input.length
            var i = startPos
            while (i < limit) {
                if (delimiters.contains(input[i])) {
                    return i
                }
                i++
            }
            return input.length
        }

        @JvmStatic
        fun parse(headers: Headers): CacheControl {
            var noCache = false
            var noStore = false
            var maxAgeSeconds = -1
            var sMaxAgeSeconds = -1
            var isPrivate = false
            var isPublic = false
            var mustRevalidate = false
            var maxStaleSeconds = -1
            var minFreshSeconds = -1
            var onlyIfCached = false
            var noTransform = false
            var immutable = false
            var canUseHeaderValue = true
            var headerValue: String? = null
            // Walks the headers by index, so multiple headers with the same name are each seen in
            // order.
            for (i in 0 until headers.size) {
                val name: String = headers.name(i)
                val value: String = headers.value(i)
                if (name.equals("Cache-Control", ignoreCase = true)) {
                    if (headerValue != null) {
                        // Multiple cache-control headers means we can't use the raw value.
                        canUseHeaderValue = false
                    } else {
                        headerValue = value
                    }
                } else if (name.equals("Pragma", ignoreCase = true)) {
                    canUseHeaderValue = false
                } else {
                    continue
                }
                // Each pass reads one directive: a token up to '=', ',' or ';', then an optional
                // parameter.
                var pos = 0
                while (pos < value.length) {
                    val tokenStart = pos
                    pos = indexOfElement(value, pos, "=,;")
                    val token: String = value.substring(tokenStart, pos).trim()
                    val parameter: String?
                    if (pos == value.length || value[pos] == ',' || value[pos] == ';') {
                        // For a bare directive, this step skips the delimiter (or moves one past
                        // the end, which ends the loop) and leaves the parameter null.
                        pos++
                        parameter = null
                    } else {
                        // skip '=' and any following spaces or tabs
                        pos++
                        while (pos < value.length) {
                            val c = value[pos]
                            if (c != ' ' && c != '\t') {
                                break
                            }
                            pos++
                        }
                        // A quoted parameter runs to the next quote, and the final pos++ steps
                        // over the closing quote. The comma that follows then produces an empty
                        // token, which matches nothing and is ignored.
                        if (pos < value.length && value[pos] == '"') {
                            pos++
                            val parameterStart = pos
                            pos = value.indexOf('"', pos)
                            parameter = value.substring(parameterStart, pos)
                            pos++
                        } else {
                            // An unquoted parameter runs to the next ',' or ';', and the trimmed
                            // text is the value.
                            val parameterStart = pos
                            pos = indexOfElement(value, pos, ",;")
                            parameter = value.substring(parameterStart, pos).trim()
                        }
                    }
                    if ("no-cache".equals(token, ignoreCase = true)) {
                        noCache = true
                    } else if ("no-store".equals(token, ignoreCase = true)) {
                        noStore = true
                    } else if ("max-age".equals(token, ignoreCase = true)) {
                        // Uses -1 when the value is absent or unparsable, the same value that
                        // means the directive was not present.
                        maxAgeSeconds = parameter.toNonNegativeInt(-1)
                    } else if ("s-maxage".equals(token, ignoreCase = true)) {
                        sMaxAgeSeconds = parameter.toNonNegativeInt(-1)
                    } else if ("private".equals(token, ignoreCase = true)) {
                        isPrivate = true
                    } else if ("public".equals(token, ignoreCase = true)) {
                        isPublic = true
                    } else if ("must-revalidate".equals(token, ignoreCase = true)) {
                        mustRevalidate = true
                    } else if ("max-stale".equals(token, ignoreCase = true)) {
                        // Uses Integer.MAX_VALUE when the value is absent or unparsable, so a bare
                        // max-stale accepts a response of any staleness.
                        maxStaleSeconds = parameter.toNonNegativeInt(Integer.MAX_VALUE)
                    } else if ("min-fresh".equals(token, ignoreCase = true)) {
                        minFreshSeconds = parameter.toNonNegativeInt(-1)
                    } else if ("only-if-cached".equals(token, ignoreCase = true)) {
                        onlyIfCached = true
                    } else if ("no-transform".equals(token, ignoreCase = true)) {
                        noTransform = true
                    } else if ("immutable".equals(token, ignoreCase = true)) {
                        immutable = true
                    }
                }
            }
            // The raw text is kept only when a single Cache-Control header was seen; otherwise
            // CacheControl receives null for it.
            var tempCacheHeaderValue: String? = headerValue
            if (!canUseHeaderValue) {
                tempCacheHeaderValue = null
            }
            return CacheControl(
                noCache,
                noStore,
                maxAgeSeconds,
                sMaxAgeSeconds,
                isPrivate,
                isPublic,
                mustRevalidate,
                maxStaleSeconds,
                minFreshSeconds,
                onlyIfCached,
                noTransform,
                immutable,
                tempCacheHeaderValue
            )
        }

        /**
         * Accepts "HTTP/1.0 ", "HTTP/1.1 " or "ICY ", followed by exactly three code characters
         * and then either the end or one space before the message. Example: "HTTP/1.1 404 Not
         * Found" gives HTTP_1_1, 404 and "Not Found", while "HTTP/1.1 200" gives an empty message.
         * Any other prefix throws ProtocolException.
         */
        @JvmStatic
        @Throws(ProtocolException::class)
        fun parse(statusLine: String): StatusLine {
            val codeStart: Int
            val protocol: Protocol
            if (statusLine.startsWith("HTTP/1.")) {
                // "HTTP/1.x" fills indexes 0 to 7, so index 8 must exist and be the space before
                // the code.
                if (statusLine.length < 9 || statusLine[8] != ' ') {
                    throw ProtocolException("Unexpected status line: $statusLine")
                }
                // Subtracting '0' turns the digit character into its value: '1' gives 1. Any other
                // character gives a number the when rejects.
                val httpMinorVersion = statusLine[7] - '0'
                codeStart = 9
                protocol = when (httpMinorVersion) {
                    0 -> Protocol.HTTP_1_0
                    1 -> Protocol.HTTP_1_1
                    else -> throw ProtocolException("Unexpected status line: $statusLine")
                }
            } else if (statusLine.startsWith("ICY ")) {
                // ICY status lines are treated as HTTP/1.0
                protocol = Protocol.HTTP_1_0
                codeStart = 4
            } else {
                throw ProtocolException("Unexpected status line: $statusLine")
            }
            // The line must hold at least three characters for the code after its prefix.
            if (statusLine.length < codeStart + 3) {
                throw ProtocolException("Unexpected status line: $statusLine")
            }
            val code: Int = try {
                statusLine.substring(codeStart, codeStart + 3).toInt()
            } catch (e: NumberFormatException) {
                throw ProtocolException("Unexpected status line: $statusLine")
            }
            var message = ""
            if (statusLine.length > codeStart + 3) {
                // Anything after the code must start with a single space; the message is
                // everything after that space.
                if (statusLine[codeStart + 3] != ' ') {
                    throw ProtocolException("Unexpected status line: $statusLine")
                }
                message = statusLine.substring(codeStart + 4)
            }
            return StatusLine(protocol, code, message)
        }

        /**
         * Handles deletion of a surrounding text considering a special case of deleting emoji and
         * spans attached to it.
         *
         * @param inputConnection the [InputConnection] instance, can be null.
         * @param editable the [Editable] instance, can be null.
         * @param beforeLength the number of characters before the cursor to be deleted.
         * @param afterLength the number of characters after the cursor to be deleted
         * @param inCodePoints `true` if the lengths are in code points, false if the lengths are
         * in Java characters.
         *
         * @return `true` if the `inputConnection` modifications are handled by EmojiCompat,
         * `false` otherwise.
         */
        @JvmStatic
        fun handleDeleteSurroundingText(
            inputConnection: InputConnection?,
            editable: Editable?, beforeLength: Int, afterLength: Int, inCodePoints: Boolean
        ): Boolean {
            // Returns false for a missing input connection or editable, a negative length, no
            // cursor, or a ranged selection. In each case the caller is left to do its own
            // deletion.
            if (editable == null || inputConnection == null || beforeLength < 0 || afterLength < 0) {
                return false
            }
            val selectionStart: Int = Selection.getSelectionStart(editable)
            val selectionEnd: Int = Selection.getSelectionEnd(editable)
            if (selectionStart == -1 || selectionEnd == -1) {
                return false
            }
            if (selectionStart != selectionEnd) {
                // there is a selection, and there is no API to delete selection, just return.
                return false
            }
            var spanStart: Int
            var spanEnd: Int
            if (inCodePoints) {
                // walk back over the requested number of code points; an unpaired surrogate gives -1
                spanStart = selectionStart
                // Example for "a😀|" with the cursor at 3 and beforeLength 1: index 2 is a low
                // surrogate, so the walk waits. Index 1 is its high surrogate, so one code point
                // is counted and spanStart becomes 1.
                var remaining = Math.max(beforeLength, 0)
                if (spanStart < 0 || editable.length < spanStart || remaining < 0) {
                    spanStart = -1
                } else {
                    var waitingHighSurrogate = false
                    while (remaining != 0) {
                        spanStart--
                        if (spanStart < 0) {
                            // Running off the start is fine on a whole code point (0), but -1 if a
                            // low surrogate was still waiting for its high half.
                            spanStart = if (waitingHighSurrogate) -1 else 0
                            break
                        }
                        val charBefore: Char = editable[spanStart]
                        if (waitingHighSurrogate) {
                            if (!Character.isHighSurrogate(charBefore)) {
                                spanStart = -1
                                break
                            }
                            waitingHighSurrogate = false
                            remaining--
                        } else if (!Character.isSurrogate(charBefore)) {
                            remaining--
                        } else if (Character.isHighSurrogate(charBefore)) {
                            // A high surrogate met first when walking backwards has no low half
                            // after it, so the range is rejected.
                            spanStart = -1
                            break
                        } else {
                            waitingHighSurrogate = true
                        }
                    }
                }
                // walk forward over the requested number of code points; an unpaired surrogate gives -1
                spanEnd = selectionEnd
                remaining = Math.max(afterLength, 0)
                val len: Int = editable.length
                if (spanEnd < 0 || len < spanEnd || remaining < 0) {
                    spanEnd = -1
                } else {
                    var waitingLowSurrogate = false
                    while (remaining != 0) {
                        if (spanEnd >= len) {
                            // Running off the end is fine on a whole code point (len), but -1 if a
                            // high surrogate was still waiting for its low half.
                            spanEnd = if (waitingLowSurrogate) -1 else len
                            break
                        }
                        val charAfter: Char = editable[spanEnd]
                        if (waitingLowSurrogate) {
                            if (!Character.isLowSurrogate(charAfter)) {
                                spanEnd = -1
                                break
                            }
                            waitingLowSurrogate = false
                            remaining--
                            spanEnd++
                        } else if (!Character.isSurrogate(charAfter)) {
                            remaining--
                            spanEnd++
                        } else if (Character.isLowSurrogate(charAfter)) {
                            // A low surrogate met first when walking forwards has no high half
                            // before it, so the range is rejected.
                            spanEnd = -1
                            break
                        } else {
                            // A high surrogate is stepped over, and the next character must be its
                            // low half before the code point is counted.
                            spanEnd++
                            waitingLowSurrogate = true
                        }
                    }
                }
                if (spanStart == -1 || spanEnd == -1) {
                    return false
                }
            } else {
                // Character mode just clamps the range to [0, length] with no surrogate checks.
                spanStart = Math.max(selectionStart - beforeLength, 0)
                spanEnd = Math.min(selectionEnd + afterLength, editable.length)
            }
            // Collects the emoji spans that overlap the computed range. Without any, false hands
            // the deletion back to the caller.
            val emojiSpans = editable.getSpans(spanStart, spanEnd, TypefaceEmojiSpan::class.java)
            if (emojiSpans == null || emojiSpans.size == 0) {
                return false
            }
            // Widens the range to cover every overlapping emoji span whole. Example: cursor 7 with
            // beforeLength 1 gives [6,7), and an emoji span at [5,7) widens it to [5,7), so no
            // half emoji is left.
            for (emojiSpan in emojiSpans) {
                spanStart = Math.min(editable.getSpanStart(emojiSpan), spanStart)
                spanEnd = Math.max(editable.getSpanEnd(emojiSpan), spanEnd)
            }
            // The span bounds are clamped so the delete never leaves the editable's range.
            spanStart = Math.max(spanStart, 0)
            spanEnd = Math.min(spanEnd, editable.length)
            // The batch edit groups the deletion so the input method sees it as one change.
            inputConnection.beginBatchEdit()
            editable.delete(spanStart, spanEnd)
            inputConnection.endBatchEdit()
            return true
        }
    }

    /**
     * Returns the kind name, ": " and a featured search query for that kind. The query uses the
     * given license type (NONE omits borrowType), the audience and the paging. The result
     * therefore has a label prefix and is not bare query text.
     */
    fun queryForFeaturedTitles(kind: Kind, type: LicenseType, audience: Audience, page: Int, pageLimit: Int): String {
        val sb = StringBuilder()
        sb.append(kind.name).append(": ")
        val id: Long = kind.id
        val fields = ("hits { id title primaryArtist { id name } artKey demo parentalAdvisory "
                + "kind { id name } issueNumberDescription releaseDate licenseType status "
                + "overlay { backColor foreColor id name } } algorithm")
        sb.append(
            queryForSearch(
                kindId = id,
                featured = true,
                audience = audience,
                licenseType = type,
                pagination = SearchPagination(page, pageLimit),
                fields = fields
            )
        )
        return sb.toString()
    }

    /**
     * Same as queryForFeaturedTitles but filters on popular instead of featured. It also appends
     * one trailing space after the query text.
     */
    fun queryForPopularTitles(kind: Kind, type: LicenseType, audience: Audience, page: Int, pageLimit: Int): String {
        val sb = StringBuilder()
        sb.append(kind.name).append(": ")
        val id: Long = kind.id
        val fields = ("hits { id title primaryArtist { id name } artKey demo parentalAdvisory "
                + "kind { id name } issueNumberDescription releaseDate licenseType status "
                + "overlay { backColor foreColor id name } } algorithm")
        sb.append(
            queryForSearch(
                kindId = id,
                popular = true,
                audience = audience,
                licenseType = type,
                pagination = SearchPagination(page, pageLimit),
                fields = fields
            )
        )
        sb.append(' ')
        return sb.toString()
    }

    /**
     * Reports support only for the secure-playback feature on the AVC video MIME type. The
     * capabilities argument is not consulted.
     */
    fun isFeatureSupported(
        feature: String,
        codecMimeType: String,
        capabilities: MediaCodecInfo.CodecCapabilities
    ): Boolean {
        return if ((MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback == feature
                    && MediaFormat.MIMETYPE_VIDEO_AVC == codecMimeType)
        ) {
            true
        } else {
            false
        }
    }

    /**
     * No codec feature is ever reported as required.
     */
    fun isFeatureRequired(feature: String, codecMimeType: String, capabilities: MediaCodecInfo.CodecCapabilities): Boolean {
        return false
    }

    fun getCryptoType(): Int {
        return 1
    }

    /**
     * Always throws, so no crypto configuration can be created through this object.
     */
    fun createCryptoConfig(scopeId: ByteArray): CryptoConfig {
        throw IllegalStateException()
    }

    /**
     * Always throws MediaDrmException, so no DRM session can start. The key and provisioning
     * methods below throw IllegalStateException for the same reason.
     */
    @Throws(MediaDrmException::class)
    fun openSession(): ByteArray {
        throw MediaDrmException("Attempting to open a session using a dummy ExoMediaDrm.")
    }

    /**
     * A no-op, since openSession never yields a session to close.
     */
    fun closeSession(sessionId: ByteArray) {}

    fun getKeyRequest(
        scopeId: ByteArray,
        init: List<DrmInitData.SchemeData>?,
        keyType: Int,
        properties: HashMap<String, String>?
    ): ExoMediaDrm.KeyRequest {
        throw IllegalStateException()
    }

    fun provideKeyResponse(scopeId: ByteArray, response: ByteArray): ByteArray {
        throw IllegalStateException()
    }

    fun provideProvisionResponse(response: ByteArray) {
        throw IllegalStateException()
    }

    fun getProvisionRequest(): ExoMediaDrm.ProvisionRequest {
        throw IllegalStateException()
    }

    fun queryKeyStatus(sessionId: ByteArray): Map<String, String> {
        throw IllegalStateException()
    }

    /**
     * The listener is dropped, so no DRM events are ever delivered.
     */
    fun setOnEventListener(listener: ExoMediaDrm.OnEventListener?) {}

    fun restoreKeys(sessionId: ByteArray, keySetId: ByteArray) {
        throw IllegalStateException()
    }

    /**
     * Releasing has no effect, and acquire below does the same, so no reference count is kept.
     */
    fun release() {}

    fun acquire() {}

    fun requiresSecureDecoder(sessionId: ByteArray, mimeType: String): Boolean {
        throw IllegalStateException()
    }

    /**
     * Reports that secure decoders are not listed explicitly.
     */
    fun secureDecodersExplicit(): Boolean {
        return false
    }

    /**
     * Maps a user to its key and ignores every other attribute.
     */
    fun apply(user: LDUser): Any? {
        return user.key
    }

    /**
     * Wraps the throwable in a RuntimeException and rethrows it. Failures on Glide's executor
     * threads therefore propagate on that thread instead of being swallowed.
     */
    override fun handle(e: Throwable) {
        throw RuntimeException("Request threw uncaught throwable", e)
    }

    /**
     * Builds a Uri loader that hands each Uri to the loader the factory registers for GlideUrl to
     * InputStream.
     */
    fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<Uri, InputStream> {
        return UrlUriLoader(multiFactory.build(GlideUrl::class.java, InputStream::class.java))
    }

    /**
     * Resolves the name through the platform resolver. A NullPointerException from that call is
     * rethrown as UnknownHostException with the original as its cause, so callers that handle only
     * UnknownHostException also see this failure.
     */
    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        try {
            return InetAddress.getAllByName(hostname).toList()
        } catch (e: NullPointerException) {
            val enue = UnknownHostException("Broken system behaviour for dns lookup of $hostname")
            enue.initCause(e)
            throw enue
        }
    }

    /**
     * Returns a new empty LinkedHashSet on each call, so each collection built from it keeps
     * insertion order and is never shared.
     */
    override fun construct(): Any {
        return LinkedHashSet<Any?>()
    }

    /**
     * Returns the context unchanged.
     */
    override fun modifyContext(context: LDContext): LDContext {
        return context
    }

    /**
     * Always throws UnsupportedOperationException, so callers must not ask for this converter from
     * this object.
     */
    fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        throw UnsupportedOperationException(
            "This should never happen, "
                    + "if this method was called it means we're trying to reach into WebView APK code on "
                    + "an incompatible device. This most likely means the current method is being called "
                    + "too early, or is being called on start-up rather than lazily"
        )
    }

    /**
     * Reports that no WebView features are available.
     */
    fun getWebViewFeatures(): Array<String> {
        return EMPTY_STRING_ARRAY
    }

    /**
     * Delegates to the platform MediaCodecList count.
     */
    fun getCodecCount(): Int {
        return MediaCodecList.getCodecCount()
    }

    /**
     * Delegates to the platform codec list; the index must lie in [0, getCodecCount()).
     */
    fun getCodecInfoAt(index: Int): MediaCodecInfo {
        return MediaCodecList.getCodecInfoAt(index)
    }
}
