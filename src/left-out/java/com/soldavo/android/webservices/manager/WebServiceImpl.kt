/*
 * Builds requests for catalog, account, holds, playback, analytics and chat features, and runs
 * them on a set of service clients that all wrap the one HttpClient given to the constructor. REST
 * calls append a path to restWebService's base URL and run on its client. Most GraphQL calls build
 * a query string in one of two ways: a criteria object is put into QueryArguments and rendered
 * with StateMachine.buildQuery, or QueryBuilder is asked for the text. The string is then passed
 * through wrapQuery or wrapMutation and posted to graphQLWebService's URL with its headers. Hold,
 * playback and analytics calls take both their URL builder and their client from their own service
 * objects. The class keeps no mutable state of its own, and no method depends on another having
 * run first; caching, authentication and retry are chosen per call through the flags on each
 * Request.
 */
package com.soldavo.android.webservices.manager

import android.location.Location

import androidx.emoji2.text.EmojiProcessor
import androidx.fragment.app.FragmentManager
import com.soldavo.android.ui.leanback.util.StateMachine

import com.bugsnag.android.DeviceBuildInfo
import com.soldavo.android.audio.AudiobookBookmark
import com.soldavo.android.bean.HoldRecord
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.ComicType
import com.soldavo.android.bean.graphql.CuratedBingePassContentCriteria
import com.soldavo.android.bean.graphql.DateRange
import com.soldavo.android.bean.graphql.FavoriteItemType
import com.soldavo.android.bean.graphql.FavoritesFilter
import com.soldavo.android.bean.graphql.FavoritesSort
import com.soldavo.android.bean.graphql.SearchCriteria
import com.soldavo.android.bean.graphql.SearchPagination
import com.soldavo.android.bean.graphql.Sort
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.ui.fragment.EventResponseParser
import com.soldavo.android.util.getDeviceId
import com.soldavo.android.util.getICUFormatLocale
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.WebServiceAudience
import com.soldavo.android.webservices.manager.graphql.GraphQLModel
import com.soldavo.android.webservices.manager.graphql.GraphQLModel.SearchSeriesCriteria
import com.soldavo.android.webservices.manager.graphql.GraphQLModel.SeriesSort

import io.branch.referral.DeviceInfo

import kotlinx.coroutines.internal.Symbol

import org.json.JSONObject

/**
 * The suppression covers the unchecked generic casts below, such as the header maps to Map<String,
 * String> and the argument maps to LinkedHashMap<String, Any>. Type erasure leaves the runtime
 * unable to check them.
 */
@Suppress("UNCHECKED_CAST")
class WebServiceImpl(deviceBuildInfo: DeviceBuildInfo, httpClient: HttpClient, deviceId: String) : ChatAssistantWebService {

    /**
     * Every client built here shares the single httpClient passed in; they differ only in the URL
     * source each is given. The casts on deviceBuildInfo fields in these initializers run during
     * construction, where no catch turns a ClassCastException into an ErrorResponse.
     */
    val restWebService: RestWebServiceImpl = RestWebServiceImpl(Symbol(deviceBuildInfo.osVersion, 4), httpClient)

    private val kmmWebService : KmmWebService by lazy { KmmWebService() }

    /**
     * The GraphQL methods read three of its members through casts: mMetadataRepo as the HttpClient
     * that runs the request, mSpanFactory as the endpoint URL string, and mGlyphChecker as the
     * header map sent with every query or mutation. It is also passed to most of the GraphQL
     * parsers. Every GraphQL request in this class sets authenticated to true and retryOnError to
     * false.
     */
    val graphQLWebService: EmojiProcessor =
        EmojiProcessor(deviceBuildInfo.model, httpClient)

    /**
     * Unlike graphQLWebService, this client is also given deviceId. getPlaybackPosition reads its
     * mMetadataRepo as the HttpClient. It reads its mSpanFactory as a StateMachine.Event that
     * builds the position URL from a circulation id.
     */
    val playbackWebService: EmojiProcessor =
        EmojiProcessor(StateMachine.Event(deviceBuildInfo.fingerprint, 4), httpClient, deviceId)

    /**
     * logEvent is the only method here that uses this client. It reads context_ as the HttpClient
     * and systemObserver_ as a Symbol whose symbol text is the base URL, to which /patron/event is
     * appended.
     */
    val businessAnalyticsWebService: DeviceInfo = DeviceInfo(Symbol(deviceBuildInfo.apiLevel as String, 2), httpClient)

    /**
     * The four ChatAssistantWebService overrides near the end forward their arguments to this
     * object, so every chat call this class receives goes through it.
     */
    val chatAssistantWebService: StateMachine = StateMachine(deviceBuildInfo.cpuAbis as String, httpClient)

    val licenseWebService: DeviceInfo = DeviceInfo(Symbol(deviceBuildInfo.osBuild, 3), httpClient, 0.toByte())

    val gatewayWebService: DeviceInfo = DeviceInfo(StateMachine.Event(deviceBuildInfo.manufacturer, 3), httpClient)

    /**
     * The hold and title-request methods, apart from getPatronHoldSettings, read context_ as the
     * HttpClient and systemObserver_ as a UrlProvider that builds the per-user hold URLs. A
     * different UrlProvider passed here changes the URLs of all of those methods at once.
     */
    val holdsWebService: DeviceInfo = DeviceInfo(UrlProvider(deviceBuildInfo.tags, 6), httpClient, 0.toByte())

    val bingeWebService: DeviceInfo = DeviceInfo(UrlProvider(deviceBuildInfo.brand, 5), httpClient)

    /**
     * Looks up the email for a library card with a GET on the REST base URL. The result is
     * whatever execute returns, decoded by a RestResponseParser bound to restWebService.
     */
    fun fetchEmail(libraryId: Long, libraryCard: String): GenericResponse {
        return try {
            // replace binds tighter than +, so the placeholders are filled in the path literal
            // only, and the base URL is prepended afterwards. For libraryId 42 and card 1234 the
            // path becomes /libraries/42/card/1234/email. No authenticated flag is set on this
            // request.
            restWebService.httpClient.execute(
                Request(
                    method = Method.GET,
                    url = restWebService.urlProvider.symbol + "/libraries/{library_id}/card/{card}/email"
                        .replace("{library_id}", libraryId.toString())
                        .replace("{card}", libraryCard),
                    parser = RestResponseParser(restWebService, 24)
                )
            )
        } catch (e: Throwable) {
            // The caught exception is dropped. A network failure, a parser exception or even an
            // Error such as OutOfMemoryError all reach the caller as the same ErrorResponse, with
            // nothing telling which step failed.
            ErrorResponse()
        }
    }

    /**
     * The server's answer decides whether to prompt. This method only issues the request and hands
     * the body to a RestResponseParser; it adds no logic of its own.
     */
    fun checkShouldPromptForAppReview(): GenericResponse {
        // An authenticated GET with no cacheKey, so each call asks the server again.
        return try {
            restWebService.httpClient.execute(
                Request(
                    method = Method.GET,
                    url = restWebService.urlProvider.symbol + "/patrons/should-review",
                    authenticated = true,
                    parser = RestResponseParser(restWebService, 3)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Fetches the enabled content kinds, each with its id, name, enabled flag and singular and
     * plural labels. The GraphQL query is built by hand from a criteria object rather than taken
     * from QueryBuilder.
     */
    fun getEnabledKinds(): GenericResponse {
        return try {
            // The cache key carries the ICU locale, so a response cached under one locale is not
            // reused after the locale changes.
            val queryArguments = QueryArguments(5)
            // The criteria object collects filter fields. Here it holds only isEnabled set to
            // true, so only enabled kinds are asked for.
            val criteria = Query.ObjectQueryParameter()
            criteria.keyValues.put("isEnabled", true)
            (queryArguments.arguments as LinkedHashMap<String, Any>).put("criteria", criteria)
            // buildQuery renders the kinds field with the criteria argument and the listed
            // selection. wrapQuery turns that fragment into the string posted as the request body
            // below.
            val query = EmojiProcessor.wrapQuery(
                StateMachine("kinds", queryArguments, "id name enabled singular plural").buildQuery()
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    cacheKey = "ENABLED-KINDS-" + getICUFormatLocale(),
                    retryOnError = false,
                    parser = GraphQLResponseParser(graphQLWebService, 15)
                )
            )
        } catch (e: Throwable) {
            // Besides network and parsing failures, this also covers a ClassCastException from the
            // three casts on graphQLWebService's members, which run inside the try.
            ErrorResponse()
        }
    }

    /**
     * Fetches the non-marquee promos for the home screen. Passing home = true with marquee = false
     * picks them out in queryForPromo. The body carries no alias, unlike getMarqueePromosForHome.
     */
    fun getHomeStaticPromos(audience: Audience): GenericResponse {
        return try {
            // The cache key is per audience name. Audience.CHILDREN gives "PROMOS-HOME-CHILDREN".
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForPromo(home = true, marquee = false, audience = audience)
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    cacheKey = "PROMOS-HOME-" + audience.name,
                    retryOnError = false,
                    parser = GraphQLResultParser(graphQLWebService, 24)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Fetches the non-marquee manga promos. It passes manga = true and no home flag, and sends the
     * body without the marquee alias that getMangaMarqueePromos adds. Its key uses audience's
     * toString where the home keys use name; the two agree only while Audience keeps the default
     * enum toString.
     */
    fun getMangaStaticPromos(audience: Audience): GenericResponse {
        return try {
            // The cache key uses the audience's string form, so each audience is cached
            // separately.
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForPromo(marquee = false, audience = audience, manga = true)
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    cacheKey = "MANGA-STATIC-PROMOS-$audience",
                    retryOnError = false,
                    parser = GraphQLResultParser(graphQLWebService, 13)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Fetches the home marquee promos. The "marquee: " prefix aliases the promo field, so the data
     * comes back under marquee instead of the field's own name. Audience.CHILDREN is cached as
     * MARQUEE-PROMOS-FOR-HOME-CHILDREN, apart from the static home promos under
     * PROMOS-HOME-CHILDREN.
     */
    fun getMarqueePromosForHome(audience: Audience): GenericResponse {
        return try {
            val query = EmojiProcessor.wrapQuery(
                "marquee: " + QueryBuilder.queryForPromo(home = true, marquee = true, audience = audience)
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    cacheKey = "MARQUEE-PROMOS-FOR-HOME-" + audience.name,
                    retryOnError = false,
                    parser = GraphQLResponseParser(graphQLWebService, 22)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getMangaMarqueePromos(audience: Audience): GenericResponse {
        return try {
            // The "marquee: " prefix is a GraphQL alias, so the result arrives under the key
            // marquee. The cache key is per audience.
            val query = EmojiProcessor.wrapQuery(
                "marquee: " + QueryBuilder.queryForPromo(marquee = true, audience = audience, manga = true)
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    cacheKey = "MANGA-MARQUEE-PROMOS-$audience",
                    retryOnError = false,
                    parser = GraphQLResponseParser(graphQLWebService, 6)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * The key begins with SEARCH-COLLECTIONS-BROWSE-HOME-, even though the collection type is
     * HOME. getSearchCollections uses the same SEARCH-COLLECTIONS-BROWSE- prefix followed by a
     * numeric kind id, so the two key families stay apart: one has the literal HOME where the
     * other has a number.
     */
    fun getHomeSearchCollection(audience: Audience): GenericResponse {
        return try {
            // A page size of 1 fetches only the first home collection.
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForCollections(
                    collectionType = QueryBuilder.CollectionType.HOME,
                    audience = audience,
                    page = 1,
                    pageSize = 1
                )
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    cacheKey = "SEARCH-COLLECTIONS-BROWSE-HOME-" + audience.name,
                    retryOnError = false,
                    parser = GraphQLResponseParser(graphQLWebService, 16)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Unlike getHomeSearchCollection, this asks for BROWSE collections flagged manga. Its key,
     * MANGA-COLLECTIONS-CURATED-SEARCH- plus the audience name, keeps it apart from the home
     * entry.
     */
    fun getMangaSearchCollections(audience: Audience): GenericResponse {
        return try {
            // A page size of Int.MAX_VALUE fetches every manga browse collection on the first
            // page.
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForCollections(
                    collectionType = QueryBuilder.CollectionType.BROWSE,
                    audience = audience,
                    manga = true,
                    page = 1,
                    pageSize = Int.MAX_VALUE
                )
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    cacheKey = "MANGA-COLLECTIONS-CURATED-SEARCH-" + audience.name,
                    retryOnError = false,
                    parser = GraphQLResultParser(graphQLWebService, 17)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * The selection covers only the circulation of the title: id, due date, maximum due date,
     * download flag, renewability, license type and the id of the patron holding the loan.
     */
    fun getCircForTitle(id: Long): GenericResponse {
        return try {
            // This fetches circulation state for one title, and no cacheKey is set.
            val queryArguments = QueryArguments(5)
            val criteria = Query.ObjectQueryParameter()
            // The title id goes into the criteria as a raw Long under id. getTitleRefreshData
            // follows the same pattern with a much larger selection.
            criteria.keyValues.put("id", id)
            (queryArguments.arguments as LinkedHashMap<String, Any>).put("criteria", criteria)
            val query = EmojiProcessor.wrapQuery(
                StateMachine(
                    "title",
                    queryArguments,
                    "circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } }"
                ).buildQuery()
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLResponseParser(graphQLWebService, 17)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getPublisherImprints(id: Long): GenericResponse {
        return try {
            // The audience is fixed to ALL, so the cache key needs only the publisher id.
            val audience = Audience.ALL
            val queryArguments = QueryArguments(5)
            val criteria = Query.ObjectQueryParameter()
            criteria.keyValues.put("id", id)
            // addAudience writes the fixed ALL audience into the same criteria object that already
            // holds the id, so both reach the publisher field as one criteria argument.
            QueryBuilder.addAudience(criteria, audience)
            (queryArguments.arguments as LinkedHashMap<String, Any>).put("criteria", criteria)
            val query = EmojiProcessor.wrapQuery(
                StateMachine("publisher", queryArguments, "imprints { id name }").buildQuery()
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    cacheKey = "PUBLISHER-IMPRINTS-$id",
                    retryOnError = false,
                    parser = GraphQLResponseParser(graphQLWebService, 0)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Pages through the series of one publisher imprint, using offset and limit from the caller.
     * Every argument is part of the cache key, so publisher 3, imprint 8, Audience.CHILDREN,
     * offset 0 and limit 20 give IMPRINT-SERIES-3-8-CHILDREN-0-20, and each page is cached on its
     * own.
     */
    fun getPublisherImprintSeries(
        publisherId: Long,
        imprintId: Long,
        audience: Audience,
        offset: Int,
        limit: Int
    ): GenericResponse {
        return try {
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForImprintSeries(publisherId, imprintId, audience, offset, limit)
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    cacheKey = "IMPRINT-SERIES-$publisherId-$imprintId-${audience.name}-$offset-$limit",
                    retryOnError = false,
                    parser = GraphQLResultParser(graphQLWebService, 15)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getRecentSeriesTitles(id: Long, audience: Audience): GenericResponse {
        return try {
            // This returns the 25 newest titles in the series by release date, with no cache.
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForSearch(
                    seriesId = id,
                    audience = audience,
                    pagination = SearchPagination(1, 25),
                    sort = Sort.RELEASE_DATE
                )
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLResultParser(graphQLWebService, 12)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * ComicType.ISSUE narrows the series search to issues. The special-edition and
     * collected-edition methods below differ from this one only in the ComicType they pass and in
     * the parser.
     */
    fun getSeriesIssuesTitles(id: Long, audience: Audience): GenericResponse {
        return try {
            // This returns the first 25 issues in the series. No sort is given, so the builder's
            // default order applies.
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForSearch(
                    seriesId = id,
                    audience = audience,
                    comicType = ComicType.ISSUE,
                    pagination = SearchPagination(1, 25)
                )
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLResponseParser(graphQLWebService, 4)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getSeriesSpecialEditionTitles(id: Long, audience: Audience): GenericResponse {
        return try {
            // This returns the first 25 special editions in the series, with the builder's default
            // order.
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForSearch(
                    seriesId = id,
                    audience = audience,
                    comicType = ComicType.SPECIAL,
                    pagination = SearchPagination(1, 25)
                )
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = RestResponseMapper(graphQLWebService, 1)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getSeriesCollectedEditionTitles(id: Long, audience: Audience): GenericResponse {
        return try {
            // This returns the first 25 collected editions in the series, with the builder's
            // default order.
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForSearch(
                    seriesId = id,
                    audience = audience,
                    comicType = ComicType.CE,
                    pagination = SearchPagination(1, 25)
                )
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLResultParser(graphQLWebService, 7)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Searches collections by text within a kind and audience. For query space, kind 5 and an
     * audience that prints as ALL, the key is COLLECTIONS-space-5-ALL, so every query text typed
     * gets its own entry.
     */
    fun getCollections(
        query: String,
        kindId: Long,
        audience: Audience
    ): GenericResponse {
        return try {
            // The cache key holds the query text, kind id and audience. Each distinct search
            // therefore has its own entry.
            val graphQLQuery = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForCollections(query = query, kindId = kindId, audience = audience)
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = graphQLQuery,
                    authenticated = true,
                    cacheKey = "COLLECTIONS-$query-$kindId-$audience",
                    retryOnError = false,
                    parser = RestResponseMapper(graphQLWebService, 10)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Every argument to queryForSearch here is positional, so the list must follow that function's
     * parameter order exactly. collectionId is the fifth value, kindId the fifteenth and audience
     * the twenty-first; the rest are empty strings, zeros, false flags and ALL or NONE values.
     * Collection 12, an audience that prints as ALL and kind 5 give the key COLLECTION-12-ALL-5.
     * Here the audience comes before the kind, the reverse of the COLLECTIONS- keys.
     */
    fun getCollectionTitles(
        collectionId: Long,
        kindId: Long,
        audience: Audience
    ): GenericResponse {
        return try {
            // The query is limited to the audience, which also separates the cache entries
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForSearch(
                    "", 0L, "", "", collectionId, 0L, "", 0L, 0L, "", 0L, "", 0L, "", kindId, "",
                    false, false, false, false,
                    audience, AvailabilityType.ALL_TITLES, LicenseType.NONE, 0,
                    DateRange.ALL, DateRange.ALL, 0L, ComicType.ALL,
                    SearchPagination(), Sort.NONE,
                    " found aggregations { name buckets { key value } } hits { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } } algorithm"
                )
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    cacheKey = "COLLECTION-$collectionId-$audience-$kindId",
                    retryOnError = false,
                    parser = GraphQLResultParser(graphQLWebService, 1)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Searches subjects by text, in the same way getCollections and getGenres search their own
     * types. Query art, kind 5 and an audience printing as ALL give SUBJECTS-art-5-ALL.
     */
    fun getSubjects(
        query: String,
        kindId: Long,
        audience: Audience
    ): GenericResponse {
        return try {
            // The cache key holds the query text, kind id and audience.
            val graphQLQuery = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForSubjects(query = query, kindId = kindId, audience = audience)
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = graphQLQuery,
                    authenticated = true,
                    cacheKey = "SUBJECTS-$query-$kindId-$audience",
                    retryOnError = false,
                    parser = RestResponseMapper(graphQLWebService, 9)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Lists the child subjects under a parent subject code. The code, the optional kind id and the
     * optional audience go straight into the argument map rather than into a criteria object.
     */
    fun getSubjectChildren(
        parentSubjectCode: String,
        kindId: Long,
        audience: Audience
    ): GenericResponse {
        return try {
            val queryArguments = QueryArguments(5)
            // arguments is the same map object as queryArguments.arguments, only cast. Entries put
            // through it therefore land in the query that buildQuery renders.
            val arguments = queryArguments.arguments as LinkedHashMap<String, Any>
            // The subject code is a string, so it goes through putEscapedString. The numeric
            // kindId is put as is. The cache key holds only the parent code.
            queryArguments.putEscapedString("id", parentSubjectCode)
            // kindId is added only when positive, so 0 or a negative id leaves the kind argument
            // out. Only CHILDREN is sent as an audience; any other audience leaves the argument
            // off.
            if (kindId > 0L) {
                arguments.put("kindId", kindId)
            }
            if (audience == Audience.CHILDREN) {
                arguments.put("audience", "CHILDREN")
            }
            // The bisac field is asked for its children, each with its id, name, ancestor names
            // and a flag saying whether it is itself a parent.
            val query = EmojiProcessor.wrapQuery(
                StateMachine("bisac", queryArguments, "children {id name ancestors { name } isParent}").buildQuery()
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    cacheKey = "SUBJECT-CHILDREN-$parentSubjectCode",
                    retryOnError = false,
                    parser = RestResponseMapper(graphQLWebService, 11)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getBrowseKindGenreSummaries(kindId: Long): GenericResponse {
        // The carousel query asks for the first 20 genres, with only id and name.
        return try {
            // No audience is passed, so queryForGenres uses its default. Kind 4 is cached as
            // BROWSE-KIND-GENRES-4.
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForGenres(
                    kindId = kindId,
                    genreType = QueryBuilder.GenreType.CAROUSEL,
                    fields = "id name",
                    pagination = SearchPagination(1, 20)
                )
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    cacheKey = "BROWSE-KIND-GENRES-$kindId",
                    retryOnError = false,
                    parser = GraphQLResultParser(graphQLWebService, 18)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Searches genres by text within a kind and audience. Query drama, kind 5 and an audience
     * printing as ALL are cached as GENRES-drama-5-ALL.
     */
    fun getGenres(
        query: String,
        kindId: Long,
        audience: Audience
    ): GenericResponse {
        return try {
            // The cache key holds the query text, kind id and audience.
            val graphQLQuery = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForGenres(query = query, kindId = kindId, audience = audience)
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = graphQLQuery,
                    authenticated = true,
                    cacheKey = "GENRES-$query-$kindId-$audience",
                    retryOnError = false,
                    parser = RestResponseMapper(graphQLWebService, 8)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Lists the direct children of one genre, with each child's id, name, parent flag and kind id.
     * The genre id goes in as a raw Long beside the optional CHILDREN audience.
     */
    fun getSubGenres(id: Long, audience: Audience): GenericResponse {
        return try {
            val queryArguments = QueryArguments(5)
            val arguments = queryArguments.arguments as LinkedHashMap<String, Any>
            arguments.put("id", id)
            // Only CHILDREN is sent as an audience; every other audience leaves the argument off.
            // The cache key holds only the genre id.
            if (audience == Audience.CHILDREN) {
                arguments.put("audience", "CHILDREN")
            }
            val query = EmojiProcessor.wrapQuery(
                StateMachine("genre", queryArguments, "children { id isParent name kind { id } }").buildQuery()
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    cacheKey = "SUB-GENRES-$id",
                    retryOnError = false,
                    parser = RestResponseMapper(graphQLWebService, 12)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Kind 5 is cached as GENRES-TOP-5, and that entry holds every top-level genre of the kind.
     */
    fun getAllTopLevelGenres(kindId: Long): GenericResponse {
        return try {
            // The top-level genre query uses Audience.ALL, so the cache key needs only the kind
            // id.
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForGenres(
                    kindId = kindId,
                    genreType = QueryBuilder.GenreType.TOP_LEVEL,
                    audience = Audience.ALL
                )
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    cacheKey = "GENRES-TOP-$kindId",
                    retryOnError = false,
                    parser = RestResponseMapper(graphQLWebService, 6)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getAllTopLevelSubjects(kindId: Long): GenericResponse {
        return try {
            // The top-level subject query uses Audience.ALL, so the cache key needs only the kind
            // id.
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForSubjects(
                    kindId = kindId,
                    subjectType = QueryBuilder.SubjectType.TOP_LEVEL,
                    audience = Audience.ALL
                )
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    cacheKey = "SUBJECTS-TOP-$kindId",
                    retryOnError = false,
                    parser = RestResponseMapper(graphQLWebService, 2)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Kind 5 with an audience that prints as ALL is cached as SEARCH-COLLECTIONS-BROWSE-5-ALL.
     */
    fun getSearchCollections(id: Long, audience: Audience): GenericResponse {
        return try {
            // The first 10 browse collections of the kind are cached per kind id and audience.
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForCollections(
                    kindId = id,
                    collectionType = QueryBuilder.CollectionType.BROWSE,
                    audience = audience,
                    page = 1,
                    pageSize = 10
                )
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    cacheKey = "SEARCH-COLLECTIONS-BROWSE-$id-$audience",
                    retryOnError = false,
                    parser = GraphQLResponseParser(graphQLWebService, 2)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getFeaturedTitles(
        kind: Kind,
        type: LicenseType,
        audience: Audience
    ): GenericResponse {
        return try {
            // The parser receives the kind itself. Page 1 of 25 featured titles is requested, with
            // no cache.
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForFeaturedTitles(kind, type, audience, 1, 25)
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = KindResponseParser(kind, 0)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Differs from getFeaturedTitles only in calling queryForPopularTitles and in the second
     * argument given to KindResponseParser. Kind, license type, audience, page 1 and 25 per page
     * are the same.
     */
    fun getPopularTitles(
        kind: Kind,
        type: LicenseType,
        audience: Audience
    ): GenericResponse {
        return try {
            // The parser receives the kind itself. Page 1 of 25 popular titles is requested, with
            // no cache.
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForPopularTitles(kind, type, audience, 1, 25)
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = KindResponseParser(kind, 1)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * manga = true with only an audience asks for the popular manga genres. An audience printing
     * as ALL is cached as MANGA-GENRES-TOP-ALL.
     */
    fun getPopularMangaGenres(audience: Audience): GenericResponse {
        return try {
            // Popular manga genres are cached per audience.
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForGenres(audience = audience, manga = true)
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    cacheKey = "MANGA-GENRES-TOP-$audience",
                    retryOnError = false,
                    parser = GraphQLResultParser(graphQLWebService, 10)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * This query comes from queryForSeries and takes a GraphQLModel.Audience rather than Audience.
     * It is used as the body directly, without wrapQuery.
     */
    fun getPopularMangaSeries(audience: GraphQLModel.Audience): GenericResponse {
        return try {
            // SearchSeriesCriteria pairs the audience with SeriesSort.POPULARITY, so the series
            // are requested in popularity order. The cache key uses the string form of the
            // GraphQLModel.Audience value.
            val query = FragmentManager.FragmentIntentSenderContract.queryForSeries(
                SearchSeriesCriteria(audience, SeriesSort.POPULARITY)
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    cacheKey = "SEARCH-MANGA-SERIES-$audience",
                    retryOnError = false,
                    parser = GraphQLModelParser(graphQLWebService, 1)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getFilterLabels(): GenericResponse {
        return try {
            // The two built queries are concatenated into one operation. Kinds and languages come
            // back together in a single response under one cache key.
            val query = EmojiProcessor.wrapQuery(
                StateMachine("kinds", null, "id plural").buildQuery() +
                    StateMachine("languages", null, "id name label").buildQuery()
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    cacheKey = "FILTER-LABELS",
                    retryOnError = false,
                    parser = GraphQLResponseParser(graphQLWebService, 25)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Asks only for languages, with the same id, name and label selection that getFilterLabels
     * sends, but under its own key LANGUAGES. The key holds no argument, so every call shares the
     * one entry.
     */
    fun getLanguages(): GenericResponse {
        return try {
            val query = EmojiProcessor.wrapQuery(StateMachine("languages", null, "id name label").buildQuery())
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    cacheKey = "LANGUAGES",
                    retryOnError = false,
                    parser = GraphQLResultParser(graphQLWebService, 27)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Refreshes the circulation of many contents in one request. addLongArray puts the id list
     * into the criteria, and the contents field returns each content id with its circulation.
     */
    fun getUpdatedCircRecords(hooplaContentIds: List<Long>): GenericResponse {
        return try {
            val queryArguments = QueryArguments(5)
            val criteria = Query.ObjectQueryParameter()
            // Every id in the list goes into one criteria object. Circulation for all of them
            // comes back in one uncached request.
            QueryBuilder.addLongArray(criteria, hooplaContentIds)
            (queryArguments.arguments as LinkedHashMap<String, Any>).put("criteria", criteria)
            val query = EmojiProcessor.wrapQuery(
                StateMachine(
                    "contents",
                    queryArguments,
                    "contents { id circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } } }"
                ).buildQuery()
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLResponseParser(graphQLWebService, 3)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getBorrowedTitlesSummaries(): GenericResponse {
        return try {
            val queryArguments = QueryArguments(5)
            val criteria = Query.ObjectQueryParameter()
            // Pagination is passed as a literal string. 2147483647 is Int.MAX_VALUE, so every
            // borrowed title comes back on a single page.
            criteria.putString("pagination", "{page: 1, pageSize:2147483647}")
            (queryArguments.arguments as LinkedHashMap<String, Any>).put("criteria", criteria)
            // Only id, binge pass type and kind name are selected. getHomeBorrowedTitles queries
            // the same currentlyBorrowed field with full title details, page size 25 and an
            // optional audience.
            val query = EmojiProcessor.wrapQuery(
                StateMachine("currentlyBorrowed", queryArguments, "id bingePassType kind { name }").buildQuery()
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLResponseParser(graphQLWebService, 20)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Returns a GenericResponse decoded by a PlaybackResponseParser bound to playbackWebService.
     */
    fun getPlaybackPosition(circId: Long): GenericResponse {
        // This goes through the playback client, not the REST or GraphQL one. The URL is built
        // from the circulation id, and no cacheKey is set.
        return try {
            (playbackWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.GET,
                    url = (playbackWebService.mSpanFactory as StateMachine.Event).setPlaybackPositionUrl(circId),
                    authenticated = true,
                    parser = PlaybackResponseParser(playbackWebService, 0)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getRecentFavoriteTitlesAndSeries(audience: Audience): GenericResponse {
        return try {
            // This returns the first 25 favorites across titles and series, with no cache.
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForFavoriteItem(page = 1, pageSize = 25, audience = audience)
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLResultParser(graphQLWebService, 0)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Pages through recent titles of one publisher imprint, 25 at a time, filtered by kind and
     * audience. With pages counted from 1, as every other call here starts at page 1, page 3
     * covers titles 51 to 75.
     */
    fun getRecentPublisherImprintTitles(
        publisherId: Long,
        imprintId: Long,
        kindId: Long,
        audience: Audience,
        page: Int
    ): GenericResponse {
        return try {
            // The caller chooses the page; each page holds 25 titles sorted by release date. No
            // cacheKey is set.
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForSearch(
                    imprintId = imprintId,
                    publisherId = publisherId,
                    kindId = kindId,
                    audience = audience,
                    pagination = SearchPagination(page, 25),
                    sort = Sort.RELEASE_DATE
                )
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLResultParser(graphQLWebService, 14)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getRecentPublisherTitles(
        publisherId: Long,
        kindId: Long,
        audience: Audience
    ): GenericResponse {
        return try {
            // This returns the first 25 titles of the publisher by release date, with no cache.
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForSearch(
                    publisherId = publisherId,
                    kindId = kindId,
                    audience = audience,
                    pagination = SearchPagination(1, 25),
                    sort = Sort.RELEASE_DATE
                )
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLResponseParser(graphQLWebService, 10)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getRecentTitles(kindId: Long, audience: Audience): GenericResponse {
        return try {
            // This returns the first 25 titles of the kind by release date, with no cache.
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForSearch(
                    kindId = kindId,
                    audience = audience,
                    pagination = SearchPagination(1, 25),
                    sort = Sort.RELEASE_DATE
                )
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLResponseParser(graphQLWebService, 27)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getAlsoBorrowedTitles(titleId: Long): GenericResponse {
        return try {
            // The placeholder is filled in the path literal before the base URL is prepended.
            // Title 7 becomes /titles/7/also-borrowed. Unlike the GraphQL reads, this request is
            // retried on error and cached per title.
            restWebService.httpClient.execute(
                Request(
                    method = Method.GET,
                    url = restWebService.urlProvider.symbol +
                        "/titles/{title_id}/also-borrowed".replace("{title_id}", titleId.toString()),
                    authenticated = true,
                    cacheKey = "ALSO-BORROWED-$titleId",
                    retryOnError = true,
                    parser = RestResponseParser(restWebService, 10)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getArtistProfile(artistId: Long): GenericResponse {
        return try {
            // The "?idtype=cloudsearch" suffix is part of the literal, and replace leaves it
            // untouched. Artist 99 becomes /artists/99?idtype=cloudsearch. The request is retried
            // on error.
            restWebService.httpClient.execute(
                Request(
                    method = Method.GET,
                    url = restWebService.urlProvider.symbol +
                        "/artists/{artist_id}?idtype=cloudsearch".replace("{artist_id}", artistId.toString()),
                    authenticated = true,
                    retryOnError = true,
                    parser = RestResponseParser(restWebService, 25)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getBundledPlayableContents(bingePassId: Long, kindName: KindName): GenericResponse {
        return try {
            // The binge pass id and kind name narrow the contents. The selection includes
            // circulation for each item.
            val queryArguments = QueryArguments(5)
            val criteria = Query.ObjectQueryParameter()
            // bingePassId goes in as a raw Long, while addKindName and addPagination add their own
            // entries to the same criteria. All three travel as one criteria argument.
            criteria.keyValues.put("bingePassId", bingePassId)
            QueryBuilder.addKindName(criteria, kindName)
            // A page size of Int.MAX_VALUE returns every bundled item of the binge pass on one
            // page.
            QueryBuilder.addPagination(criteria, 1, Int.MAX_VALUE)
            (queryArguments.arguments as LinkedHashMap<String, Any>).put("criteria", criteria)
            val query = EmojiProcessor.wrapQuery(
                StateMachine(
                    "curatedBingePassContent",
                    queryArguments,
                    "results { artKey chapters { id title start duration } childrens circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } } demo episodeTitle fixedLayout id issueNumberDescription kind { id name } manga mediaKey mediaType parentalAdvisory primaryArtist { name } readAlong seconds traditionalManga title titleId tracks { id mediaKey name seconds } year }"
                ).buildQuery()
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLResponseParser(graphQLWebService, 18)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Asks the postPlay field about a circulation. The selection covers the patron's star rating
     * of the current title, whether a return is suggested, the suggested next content with its
     * license type and status, and a list of suggested titles.
     */
    fun getPostPlaySuggestion(circId: Long, audience: WebServiceAudience): GenericResponse {
        return try {
            val queryArguments = QueryArguments(5)
            val arguments = queryArguments.arguments as LinkedHashMap<String, Any>
            // circulationId is a top-level argument beside criteria. The audience goes inside
            // criteria as its enum name.
            arguments.put("circulationId", circId)
            val criteria = Query.ObjectQueryParameter()
            criteria.putString("audience", audience.name)
            arguments.put("criteria", criteria)
            val query = EmojiProcessor.wrapQuery(
                StateMachine(
                    "postPlay",
                    queryArguments,
                    "current { patronTitleRating {stars} } suggestReturn suggestedNext { content { contentId artKey issueNumberDescription kind { id name } parentalAdvisory primaryArtist {id name} releaseDate titleId title } licenseType status type } suggestedTitles { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } }"
                ).buildQuery()
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLResultParser(graphQLWebService, 6)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * The prefix bat is cached as SEARCH-SUGGESTION-bat. The answer lists matching artists, titles
     * and series, each as an id with display text.
     */
    fun getSearchSuggestions(query: String): GenericResponse {
        return try {
            val queryArguments = QueryArguments(5)
            // The prefix is user-typed text, so it is escaped. The cache key uses the exact
            // prefix, so each distinct prefix has its own entry.
            queryArguments.putEscapedString("prefix", query)
            val graphQLQuery = EmojiProcessor.wrapQuery(
                StateMachine(
                    "searchSuggestions",
                    queryArguments,
                    "artists { id text } titles { id text } series { id text }"
                ).buildQuery()
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = graphQLQuery,
                    authenticated = true,
                    cacheKey = "SEARCH-SUGGESTION-$query",
                    retryOnError = false,
                    parser = GraphQLResultParser(graphQLWebService, 9)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun search(criteria: SearchCriteria): GenericResponse {
        return try {
            // The field selection matches the one in getCollectionTitles. No cacheKey is set, as
            // the criteria vary per call.
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForSearch(
                    criteria,
                    " found aggregations { name buckets { key value } } hits { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } } algorithm"
                )
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = RestResponseMapper(graphQLWebService, 13)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Only FavoriteItemType.TITLE is requested here, while getRecentFavoriteTitlesAndSeries calls
     * the same builder with only page, page size and audience. Offset 25 with limit 25 asks for
     * the second block of 25 favorites.
     */
    fun getFavoriteTitles(
        id: Long,
        filter: FavoritesFilter,
        sort: FavoritesSort,
        offset: Int,
        limit: Int
    ): GenericResponse {
        return try {
            // The caller pages with offset and limit; filter fields are passed one by one. No
            // cacheKey is set.
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForFavoriteItem(
                    FavoriteItemType.TITLE,
                    id,
                    offset,
                    limit,
                    filter.query,
                    filter.licenseType,
                    filter.availabilityType,
                    filter.audience,
                    filter.releaseDate,
                    filter.displayDate,
                    sort
                )
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLResponseParser(graphQLWebService, 9)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Adds or removes a series favorite on one URL: favorite true sends POST and false sends
     * DELETE. Series 314 uses /v2/favorites/series/314. No parser is set, so only the generic
     * response comes back.
     */
    fun favoriteSeries(id: Long, favorite: Boolean): GenericResponse {
        return try {
            restWebService.httpClient.execute(
                Request(
                    method = if (favorite) Method.POST else Method.DELETE,
                    url = restWebService.urlProvider.symbol + "/v2/favorites/series/" + id,
                    authenticated = true
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * The same toggle as favoriteSeries, on the artists path. Artist 99 with favorite false sends
     * DELETE to /v2/favorites/artists/99.
     */
    fun favoriteArtist(id: Long, favorite: Boolean): GenericResponse {
        return try {
            restWebService.httpClient.execute(
                Request(
                    method = if (favorite) Method.POST else Method.DELETE,
                    url = restWebService.urlProvider.symbol + "/v2/favorites/artists/" + id,
                    authenticated = true
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getHomeBorrowedTitles(audience: Audience): GenericResponse {
        return try {
            // The first 25 borrowed titles, with no cache.
            val queryArguments = QueryArguments(5)
            val criteria = Query.ObjectQueryParameter()
            QueryBuilder.addPagination(criteria, 1, 25)
            // Audience is added only for CHILDREN, so any other audience sends no audience filter.
            // getHomeHistoryTitles, by contrast, always adds it.
            if (audience == Audience.CHILDREN) {
                QueryBuilder.addAudience(criteria, audience)
            }
            (queryArguments.arguments as LinkedHashMap<String, Any>).put("criteria", criteria)
            val query = EmojiProcessor.wrapQuery(
                StateMachine(
                    "currentlyBorrowed",
                    queryArguments,
                    "id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } percentComplete bingePassType"
                ).buildQuery()
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLResultParser(graphQLWebService, 3)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * The recommendation query asks for hits with full title details and the name of the algorithm
     * that produced them.
     */
    fun getHomeRecommendedTitles(availability: AvailabilityType, audience: WebServiceAudience): GenericResponse {
        return try {
            // The first 25 recommendations, with no cache.
            val queryArguments = QueryArguments(5)
            val criteria = Query.ObjectQueryParameter()
            criteria.putString("audience", audience.name)
            // The device id is read at call time and escaped as a string. Availability and
            // audience are sent as enum names.
            criteria.putEscapedString("hooplaDeviceId", getDeviceId())
            criteria.putString("availability", availability.name)
            QueryBuilder.addPagination(criteria, 1, 25)
            (queryArguments.arguments as LinkedHashMap<String, Any>).put("criteria", criteria)
            val query = EmojiProcessor.wrapQuery(
                StateMachine(
                    "recommendedTitlesV2",
                    queryArguments,
                    "hits { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } } algorithm"
                ).buildQuery()
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLResponseParser(graphQLWebService, 14)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * History entries wrap each title in a title field, and only page 1 is ever requested. Page
     * size 10 returns at most the 10 entries on that page.
     */
    fun getHomeHistoryTitles(pageSize: Int, audience: Audience): GenericResponse {
        return try {
            val queryArguments = QueryArguments(5)
            val criteria = Query.ObjectQueryParameter()
            // Audience is always added here, unlike in getHomeBorrowedTitles. Only page 1 is
            // requested, with its size taken from the caller.
            QueryBuilder.addAudience(criteria, audience)
            QueryBuilder.addPagination(criteria, 1, pageSize)
            (queryArguments.arguments as LinkedHashMap<String, Any>).put("criteria", criteria)
            val query = EmojiProcessor.wrapQuery(
                StateMachine(
                    "history",
                    queryArguments,
                    "title { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } }"
                ).buildQuery()
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLResponseParser(graphQLWebService, 24)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun clearHistory(): GenericResponse {
        return try {
            // This is a PUT with no body; no parser is set.
            restWebService.httpClient.execute(
                Request(
                    method = Method.PUT,
                    url = restWebService.urlProvider.symbol + "/v2/borrowed/history/clear",
                    authenticated = true
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun hideCirc(circId: String): GenericResponse {
        return try {
            // The circulation id is placed in the path literal before the base URL is prepended,
            // so circ "55" becomes /v2/borrowed/history/55/hide. An empty JSON object is sent as
            // the PUT body.
            restWebService.httpClient.execute(
                Request(
                    method = Method.PUT,
                    url = restWebService.urlProvider.symbol +
                        "/v2/borrowed/history/{circ_id}/hide".replace("{circ_id}", circId),
                    body = "{}",
                    authenticated = true
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * The whole query comes from queryForBingePassBundleContent. Unlike
     * getBundledPlayableContents, this method sets no kind name or page size of its own.
     */
    fun getBingePassBundledListItems(criteria: CuratedBingePassContentCriteria): GenericResponse {
        return try {
            // The criteria object supplies the whole query, and no cacheKey is set.
            val query = EmojiProcessor.wrapQuery(QueryBuilder.queryForBingePassBundleContent(criteria))
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLResponseParser(graphQLWebService, 8)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getMarqueePromosForKind(kindId: Long): GenericResponse {
        return try {
            // The "marquee: " prefix is a GraphQL alias, so the result arrives under the key
            // marquee. The cache key is per kind id.
            val query = EmojiProcessor.wrapQuery(
                "marquee: " + QueryBuilder.queryForPromo(kindId = kindId, marquee = true)
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    cacheKey = "MARQUEE-PROMOS-FOR-KIND-$kindId",
                    retryOnError = false,
                    parser = GraphQLResultParser(graphQLWebService, 25)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Kind 5 is cached as STATIC-PROMOS-5. getMarqueePromosForKind keeps its own
     * MARQUEE-PROMOS-FOR-KIND- entries, so the two promo sets of a kind are cached apart.
     */
    fun getStaticPromosForKind(kindId: Long): GenericResponse {
        return try {
            // This is the non-marquee promo query for a kind, cached per kind id.
            val query = EmojiProcessor.wrapQuery(
                QueryBuilder.queryForPromo(kindId = kindId, marquee = false)
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    cacheKey = "STATIC-PROMOS-$kindId",
                    retryOnError = false,
                    parser = GraphQLResponseParser(graphQLWebService, 5)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getIPAuthenticatedLibraries(): GenericResponse {
        return try {
            // This request is unauthenticated. The for-ip query parameter selects libraries by the
            // caller's network address.
            restWebService.httpClient.execute(
                Request(
                    method = Method.GET,
                    url = restWebService.urlProvider.symbol + "/libraries",
                    params = mapOf("for-ip" to "true"),
                    parser = RestResponseParser(restWebService, 1)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getAuthToken(username: String, password: String): GenericResponse {
        return try {
            // The credentials travel as request parameters on an unauthenticated POST. The token
            // is read from the response.
            restWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = restWebService.urlProvider.symbol + "/tokens",
                    params = mapOf("username" to username, "password" to password),
                    parser = RestResponseParser(restWebService, 17)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun legacyBorrowContentForUser(
        contentId: Long,
        kindId: Long,
        userId: String
    ): GenericResponse {
        return try {
            // This uses the legacy URL builder, keyed by content id, kind id and user id.
            restWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = restWebService.urlProvider.legacyBorrowContentUrl(contentId, kindId, userId),
                    authenticated = true,
                    parser = RestResponseParser(restWebService, 8)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Checks a library card and pin against a library at the registration library-check path. Of
     * all the requests here, only this one sets a timeout, 60000, and only this one hands errors
     * to parseRegistrationErrorType.
     */
    fun validateLibraryCredentials(libraryId: Long, libraryCard: String, libraryPin: String, isProvisionalCard: Boolean, location: Location?): GenericResponse {
        return try {
            // Coordinates travel as headers, and only when a location is known. With no location
            // the request carries no extra headers. Values are Double.toString text, so latitude
            // 41.88 is sent as "41.88".
            val locationHeaders = if (location == null) {
                emptyMap()
            } else {
                mapOf(
                    "latitude" to location.latitude.toString(),
                    "longitude" to location.longitude.toString()
                )
            }
            val body = JSONObject()
            // The library id is sent as a string. A blank card or pin is omitted rather than sent
            // empty. provisional is added only when true, so a false value never appears in the
            // body.
            body.put("libraryId", libraryId.toString())
            if (!libraryCard.isBlank()) {
                body.put("libraryCard", libraryCard)
            }
            if (!libraryPin.isBlank()) {
                body.put("libraryPin", libraryPin)
            }
            if (isProvisionalCard) {
                body.put("provisional", isProvisionalCard)
            }
            // No success parser is set; only failures are parsed, by parseRegistrationErrorType.
            // The request is unauthenticated, as the patron has no session yet.
            restWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = restWebService.urlProvider.symbol + "/v1/register/library-check",
                    headers = locationHeaders,
                    body = body.toString(),
                    timeout = 60000,
                    errorParser = restWebService::parseRegistrationErrorType
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getLibrary(libraryId: Long): GenericResponse {
        return try {
            // This is cached per library id and sent authenticated, with no retry flag.
            restWebService.httpClient.execute(
                Request(
                    method = Method.GET,
                    url = restWebService.urlProvider.symbol + "/libraries/" + libraryId,
                    authenticated = true,
                    cacheKey = "LIBRARY-$libraryId",
                    parser = RestResponseParser(restWebService, 5)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun requestLibrary(email: String?, postalCode: String?): GenericResponse {
        return try {
            val body = JSONObject()
            // org.json's put with a null value removes the key. A null email or postal code is
            // therefore left out of the body entirely, not sent as a JSON null.
            body.put("email", email)
            body.put("postal", postalCode)
            restWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = restWebService.urlProvider.symbol + "/v1/register/without-library",
                    body = body.toString(),
                    parser = RestResponseMapper(0)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getPatronLibraryHoldsInfo(): GenericResponse {
        return try {
            // The patron query takes no arguments. The patron comes only from the authenticated
            // request.
            val query = EmojiProcessor.wrapQuery(
                StateMachine("patron", null, "library{ settings{ holdReservationHours enableAutoLend }}").buildQuery()
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = RestResponseMapper(graphQLWebService, 14)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * getPatronLibraryHoldsInfo, this method and getPatronLibrarySplashConfig send the same
     * argument-free patron query. They differ only in the library fields selected and in the
     * parser.
     */
    fun getPatronLibraryLendingInfo(): GenericResponse {
        return try {
            // The patron query takes no arguments; only the library lending limits are selected.
            val query = EmojiProcessor.wrapQuery(
                StateMachine(
                    "patron",
                    null,
                    "library{ settings{ maxConcurrentEstCirculations maxPPUCirculationsPerMonth }}"
                ).buildQuery()
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLResponseParser(graphQLWebService, 11)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getPatronLibrarySplashConfig(): GenericResponse {
        return try {
            // The patron query takes no arguments; only the library splash settings are selected.
            val query = EmojiProcessor.wrapQuery(
                StateMachine(
                    "patron",
                    null,
                    "library{ splashConfig{ backgroundColor displayText imageName seconds textColor }}"
                ).buildQuery()
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLResultParser(graphQLWebService, 21)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Registers a new patron. The library id, card and pin are handled as in
     * validateLibraryCredentials, and names, email, password and consent flags are added. Success
     * and failure are decoded by two RestResponseParsers that differ only in their second
     * argument.
     */
    fun registerPatron(
        libraryId: Long,
        libraryCard: String,
        libraryPin: String,
        firstName: String,
        lastName: String,
        emailAddress: String?,
        accountPassword: String?,
        emailConsent: Boolean,
        notificationConsent: Boolean
    ): GenericResponse {
        return try {
            val body = JSONObject()
            body.put("libraryId", libraryId.toString())
            if (!libraryCard.isBlank()) {
                body.put("libraryCard", libraryCard)
            }
            if (!libraryPin.isBlank()) {
                body.put("libraryPin", libraryPin)
            }
            // Blank names are left out just like a blank card or pin. isBlank also counts text
            // made only of spaces as blank, so a first name of two spaces is omitted.
            if (!firstName.isBlank()) {
                body.put("firstName", firstName)
            }
            if (!lastName.isBlank()) {
                body.put("lastName", lastName)
            }
            // A null email or password drops its key from the body, as put with null does. The
            // consent flags go out as the strings "true" or "false", not as JSON booleans.
            body.put("email", emailAddress)
            body.put("password", accountPassword)
            body.put("emailConsent", emailConsent.toString())
            body.put("notificationConsent", notificationConsent.toString())
            restWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = restWebService.urlProvider.symbol + "/v1/register",
                    body = body.toString(),
                    parser = RestResponseParser(restWebService, 20),
                    errorParser = RestResponseParser(restWebService, 21)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun sendForgotKidsModePinEmail(pin: String): GenericResponse {
        return try {
            val body = JSONObject()
            body.put("pin", pin)
            // The pin goes in a JSON body on an authenticated POST; no parser is set.
            restWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = restWebService.urlProvider.symbol + "/v2/users/pin",
                    body = body.toString(),
                    authenticated = true
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun resetPassword(emailAddress: String?): GenericResponse {
        return try {
            // This is a DELETE with query parameters and no authentication. mobile is always
            // "true".
            restWebService.httpClient.execute(
                Request(
                    method = Method.DELETE,
                    url = restWebService.urlProvider.symbol + "/v2/users/password/reset",
                    params = mapOf("email" to emailAddress, "mobile" to "true")
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun changePassword(authToken: String?, password: String?, confirmPassword: String?): GenericResponse {
        return try {
            val body = JSONObject()
            // Any null argument drops its key from the body, as put with null does. The body
            // therefore holds only the values actually supplied.
            body.put("token", authToken)
            body.put("password", password)
            body.put("confirmPassword", confirmPassword)
            // No authenticated flag is set on this PUT; the token travels in the JSON body.
            restWebService.httpClient.execute(
                Request(
                    method = Method.PUT,
                    url = restWebService.urlProvider.symbol + "/v2/users/password",
                    body = body.toString(),
                    parser = RestResponseParser(restWebService, 23)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getLendingInfo(patronId: Long, userId: String): GenericResponse {
        return try {
            // No method is given, so Request's default is used. The URL is the same one
            // getLendingMessagesForPatron requests, read by a different parser.
            restWebService.httpClient.execute(
                Request(
                    url = restWebService.urlProvider.fetchLendingInfoUrl(patronId, userId),
                    authenticated = true,
                    parser = RestResponseParser(restWebService, 4)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getTitleRefreshData(titleId: Long): GenericResponse {
        return try {
            // This fetches a title's current lending, hold and playback fields, and no cacheKey is
            // set.
            val queryArguments = QueryArguments(5)
            val criteria = Query.ObjectQueryParameter()
            // Besides the title's own circulation, the selection covers the circulation of each
            // episode, the hold id, the hold counts and the playback progress of bundled content,
            // so one response carries all of them.
            criteria.keyValues.put("id", titleId)
            (queryArguments.arguments as LinkedHashMap<String, Any>).put("criteria", criteria)
            val query = EmojiProcessor.wrapQuery(
                StateMachine(
                    "title",
                    queryArguments,
                    "favorite status licenseType lendingMessage circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } } episodes { id status licenseType circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } } } hold { id } holdsPerCopy zombieHoldCount bundledContent { id playbackPosition { percentComplete lastPlayed } }"
                ).buildQuery()
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = query,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLResponseParser(graphQLWebService, 19)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Fetches one hold of a user through the holds service. userHoldsUrl builds the URL from the
     * user id and the hold id, and no retry flag is set.
     */
    fun getHoldWithId(userId: String, holdId: String): GenericResponse {
        return try {
            (holdsWebService.context_ as HttpClient).execute(
                Request(
                    method = Method.GET,
                    url = (holdsWebService.systemObserver_ as UrlProvider).userHoldsUrl(userId, holdId),
                    authenticated = true,
                    parser = HoldsResponseParser(holdsWebService, 3)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * The title-request counterpart of getHoldWithId. userTitleRequestsUrl builds the URL from the
     * user id and the request id.
     */
    fun getRequestWithId(userId: String, requestId: String): GenericResponse {
        return try {
            (holdsWebService.context_ as HttpClient).execute(
                Request(
                    method = Method.GET,
                    url = (holdsWebService.systemObserver_ as UrlProvider).userTitleRequestsUrl(userId, requestId),
                    authenticated = true,
                    parser = HoldsResponseParser(holdsWebService, 4)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getHoldsForUser(userId: String): GenericResponse {
        // This uses the same URL builder as getHoldWithId with an empty hold id. Unlike the
        // single-hold lookup, it is retried on error.
        return try {
            (holdsWebService.context_ as HttpClient).execute(
                Request(
                    method = Method.GET,
                    url = (holdsWebService.systemObserver_ as UrlProvider).userHoldsUrl(userId, ""),
                    authenticated = true,
                    retryOnError = true,
                    parser = HoldsResponseParser(holdsWebService, 5)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getTitleRequestsForUser(userId: String): GenericResponse {
        // This uses the same URL builder as getRequestWithId with an empty request id. It is
        // retried on error.
        return try {
            (holdsWebService.context_ as HttpClient).execute(
                Request(
                    method = Method.GET,
                    url = (holdsWebService.systemObserver_ as UrlProvider).userTitleRequestsUrl(userId, ""),
                    authenticated = true,
                    retryOnError = true,
                    parser = HoldsResponseParser(holdsWebService, 1)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Fetches a patron's hold status. The patron id goes first and the user id second to
     * userPatronHoldsStatusUrl; no retry or cache flag is set.
     */
    fun getHoldStatusForPatronWithId(id: Long, userId: String): GenericResponse {
        return try {
            (holdsWebService.context_ as HttpClient).execute(
                Request(
                    method = Method.GET,
                    url = (holdsWebService.systemObserver_ as UrlProvider).userPatronHoldsStatusUrl(id, userId),
                    authenticated = true,
                    parser = HoldsResponseParser(holdsWebService, 2)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * The title-request counterpart of getHoldStatusForPatronWithId, with the same argument order
     * in userPatronTitleRequestsStatusUrl.
     */
    fun getTitleRequestsStatusForPatronWithId(id: Long, userId: String): GenericResponse {
        return try {
            (holdsWebService.context_ as HttpClient).execute(
                Request(
                    method = Method.GET,
                    url = (holdsWebService.systemObserver_ as UrlProvider).userPatronTitleRequestsStatusUrl(id, userId),
                    authenticated = true,
                    parser = HoldsResponseParser(holdsWebService, 6)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getPatronHoldSettings(id: Long, userId: String): GenericResponse {
        return try {
            // This GET uses the URL builder for updating patron settings, keyed by patron id and
            // user id.
            restWebService.httpClient.execute(
                Request(
                    method = Method.GET,
                    url = restWebService.urlProvider.updatePatronSettingsUrl(id, userId),
                    authenticated = true,
                    parser = RestResponseParser(restWebService, 7)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Snoozes a hold with a bodiless PUT. The hold record supplies both the patron id and the hold
     * id for the URL. Of the hold actions from here to declineHold, this is the only one that sets
     * a parser.
     */
    fun snoozeHold(userId: String, hold: HoldRecord): GenericResponse {
        return try {
            (holdsWebService.context_ as HttpClient).execute(
                Request(
                    method = Method.PUT,
                    url = (holdsWebService.systemObserver_ as UrlProvider)
                        .userPatronSnoozeHoldUrl(hold.patronId, userId, hold.id),
                    authenticated = true,
                    parser = HoldsResponseParser(holdsWebService, 0)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Suspends a hold with a PUT whose body is the empty JSON object. unsuspendHold and
     * declineHold send their PUTs with no body at all.
     */
    fun suspendHold(userId: String, hold: HoldRecord): GenericResponse {
        return try {
            (holdsWebService.context_ as HttpClient).execute(
                Request(
                    method = Method.PUT,
                    url = (holdsWebService.systemObserver_ as UrlProvider)
                        .userPatronSuspendHoldUrl(hold.patronId, userId, hold.id),
                    body = "{}",
                    authenticated = true
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun unsuspendHold(userId: String, hold: HoldRecord): GenericResponse {
        return try {
            (holdsWebService.context_ as HttpClient).execute(
                Request(
                    method = Method.PUT,
                    url = (holdsWebService.systemObserver_ as UrlProvider)
                        .userPatronUnsuspendUrl(hold.patronId, userId, hold.id),
                    authenticated = true
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Cancels a hold with a DELETE on userPatronHoldsUrl, built from the hold's patron id, the
     * user id and the hold id. cancelTitleRequest makes the same call on the title-requests URL.
     */
    fun cancelHold(userId: String, hold: HoldRecord): GenericResponse {
        return try {
            (holdsWebService.context_ as HttpClient).execute(
                Request(
                    method = Method.DELETE,
                    url = (holdsWebService.systemObserver_ as UrlProvider)
                        .userPatronHoldsUrl(hold.patronId, userId, hold.id),
                    authenticated = true
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun cancelTitleRequest(userId: String, hold: HoldRecord): GenericResponse {
        return try {
            (holdsWebService.context_ as HttpClient).execute(
                Request(
                    method = Method.DELETE,
                    url = (holdsWebService.systemObserver_ as UrlProvider)
                        .userPatronTitleRequestsUrl(hold.patronId, userId, hold.id),
                    authenticated = true
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Declines a hold with a bodiless PUT, like unsuspendHold but on the URL from
     * userPatronDeclineHoldUrl.
     */
    fun declineHold(userId: String, hold: HoldRecord): GenericResponse {
        return try {
            (holdsWebService.context_ as HttpClient).execute(
                Request(
                    method = Method.PUT,
                    url = (holdsWebService.systemObserver_ as UrlProvider)
                        .userPatronDeclineHoldUrl(hold.patronId, userId, hold.id),
                    authenticated = true
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * The media key is appended as is, so key abc is checked at /v2/patrons/downloads/abc.
     */
    fun checkDASHContentDownloadable(mediaKey: String): GenericResponse {
        return try {
            // No parser is set, so the caller reads only the generic response.
            restWebService.httpClient.execute(
                Request(
                    method = Method.GET,
                    url = restWebService.urlProvider.symbol + "/v2/patrons/downloads/" + mediaKey,
                    authenticated = true
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun borrowContentForUser(
        patronId: Long,
        contentId: Long,
        userId: String
    ): GenericResponse {
        return try {
            // This uses borrowContentUrl, keyed by patron, content and user.
            // legacyBorrowContentForUser instead keys by content, kind and user.
            restWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = restWebService.urlProvider.borrowContentUrl(patronId, contentId, userId),
                    authenticated = true,
                    parser = RestResponseParser(restWebService, 6)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getLendingMessagesForPatron(patronId: Long, userId: String): GenericResponse {
        return try {
            // The URL is the same one getLendingInfo uses, read by a different parser.
            restWebService.httpClient.execute(
                Request(
                    method = Method.GET,
                    url = restWebService.urlProvider.fetchLendingInfoUrl(patronId, userId),
                    authenticated = true,
                    parser = RestResponseParser(restWebService, 9)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * The chat assistant overrides delegate without a try. Unlike every other method here, an
     * exception from chatAssistantWebService reaches the caller instead of becoming an
     * ErrorResponse.
     */
    override fun initializeSession(): GenericResponse {
        return chatAssistantWebService.initializeSession()
    }

    /**
     * This and getAllTitleTeaserRefresh differ only in taking one circulation id or a list of
     * them. Both pass their argument to the delegate unchanged.
     */
    override fun getTitleTeaserRefresh(circulationId: String): GenericResponse {
        return chatAssistantWebService.getTitleTeaserRefresh(circulationId)
    }

    override fun getAllTitleTeaserRefresh(circulationIds: ArrayList<String>): GenericResponse {
        return chatAssistantWebService.getAllTitleTeaserRefresh(circulationIds)
    }

    override fun prompt(prompt: String): GenericResponse {
        return chatAssistantWebService.prompt(prompt)
    }

    fun createAudiobookBookmark(patronId: Long, bookmark: AudiobookBookmark): GenericResponse {
        // A bookmark can't be created without a patron
        if (patronId == 0L) {
            // Only exactly 0 is rejected. Any other value, negative ones included, goes on to
            // build the mutation.
            return ErrorResponse()
        }
        return try {
            // Mutations are wrapped with wrapMutation rather than wrapQuery. The patron id check
            // above ensures this line is reached only with a non-zero patron.
            val mutation = EmojiProcessor.wrapMutation(
                QueryBuilder.mutationToCreateAudioBookBookmark(patronId, bookmark)
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = mutation,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLResponseParser(graphQLWebService, 21)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun updateAudioBookBookmark(bookmark: AudiobookBookmark): GenericResponse {
        return try {
            // The bookmark carries everything the update needs, so no patron id is passed or
            // checked here, unlike createAudiobookBookmark.
            val mutation = EmojiProcessor.wrapMutation(QueryBuilder.mutationToUpdateAudioBookBookmark(bookmark))
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = mutation,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLResponseParser(graphQLWebService, 12)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun deleteAudiobookBookmark(bookmark: AudiobookBookmark): GenericResponse {
        return try {
            val queryArguments = QueryArguments(5)
            // The bookmark id is a string, so it goes through putEscapedString. The selection uses
            // __typename with an inline fragment on Bookmark, so the bookmark fields are filled
            // only when the result is a Bookmark.
            queryArguments.putEscapedString("id", bookmark.id)
            // The create and update bookmark mutations come from QueryBuilder, but this one is put
            // together here with StateMachine and then wrapped by wrapMutation.
            val mutation = EmojiProcessor.wrapMutation(
                StateMachine(
                    "deleteBookmark",
                    queryArguments,
                    "__typename ... on Bookmark {id seconds createdDate note pageInChapter chapter { id title }}"
                ).buildQuery()
            )
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = mutation,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLResultParser(graphQLWebService, 16)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun logEvent(params: LinkedHashMap<String, Any?>): GenericResponse {
        // This is posted to the analytics client without authentication. The map is serialized to
        // JSON through JSONObject(Map).
        return try {
            (businessAnalyticsWebService.context_ as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = (businessAnalyticsWebService.systemObserver_ as Symbol).symbol + "/patron/event",
                    body = JSONObject(params).toString(),
                    parser = EventResponseParser(26)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun createEbookBookmark(patronId: Long, bookmark: Bookmark): GenericResponse {
        // A bookmark can't be created without a patron
        if (patronId == 0L) {
            return ErrorResponse()
        }
        // This body and the one in getPopularMangaSeries are the only two posted without wrapQuery
        // or wrapMutation. They are also the only two requests decoded by GraphQLModelParser.
        return try {
            // The builder's result is sent as the body as is. It does not pass through
            // wrapMutation, unlike the audiobook bookmark mutations.
            val mutation = QueryBuilder.getMutationForCreateBookmark(patronId, bookmark)
            (graphQLWebService.mMetadataRepo as HttpClient).execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.mSpanFactory as String,
                    headers = graphQLWebService.mGlyphChecker as Map<String, String>,
                    body = mutation,
                    authenticated = true,
                    retryOnError = false,
                    parser = GraphQLModelParser(graphQLWebService, 3)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Kotlin string concatenation turns a null token into the text "null" in the path.
     */
    fun linkRendezvousToken(token: String?): GenericResponse {
        return try {
            restWebService.httpClient.execute(
                Request(
                    method = Method.PUT,
                    url = restWebService.urlProvider.symbol + "/link/" + token,
                    authenticated = true
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun legacyGetCollection(tagId: Long): GenericResponse {
        return try {
            // The library id is read from Framework.instance.user at call time and sent as a query
            // parameter. The same applies to the other legacy lookups below.
            val params = mapOf("libraryId" to Framework.instance.user.libraryId.toString())
            // Tag 12 is requested at /collections/12, cached as LEGACY-COLLECTION-12 and retried
            // on error.
            restWebService.httpClient.execute(
                Request(
                    method = Method.GET,
                    url = restWebService.urlProvider.symbol + "/collections/" + tagId,
                    params = params,
                    authenticated = true,
                    cacheKey = "LEGACY-COLLECTION-$tagId",
                    retryOnError = true,
                    parser = RestResponseParser(restWebService, 27)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun legacyGetGenre(id: Long): GenericResponse {
        return try {
            val params = mapOf("libraryId" to Framework.instance.user.libraryId.toString())
            // Genre 7 is requested at /genres/7 with the current user's library id, and cached as
            // LEGACY-GENRE-7.
            restWebService.httpClient.execute(
                Request(
                    method = Method.GET,
                    url = restWebService.urlProvider.symbol + "/genres/" + id,
                    params = params,
                    authenticated = true,
                    cacheKey = "LEGACY-GENRE-$id",
                    retryOnError = true,
                    parser = RestResponseParser(restWebService, 16)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun legacyGetTag(id: Long): GenericResponse {
        return try {
            val params = mapOf("libraryId" to Framework.instance.user.libraryId.toString())
            // Tag 7 is requested at /tags/7, and cached as LEGACY-TAG-7 apart from the
            // LEGACY-COLLECTION- entries that also key on tag ids.
            restWebService.httpClient.execute(
                Request(
                    method = Method.GET,
                    url = restWebService.urlProvider.symbol + "/tags/" + id,
                    params = params,
                    authenticated = true,
                    cacheKey = "LEGACY-TAG-$id",
                    retryOnError = true,
                    parser = RestResponseParser(restWebService, 14)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

}
