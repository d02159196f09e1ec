@file:Suppress("UNCHECKED_CAST")

package com.soldavo.android.webservices.manager

import android.location.Location

import com.bugsnag.android.DeviceBuildInfo
import com.google.gson.internal.`ConstructorConstructor$3`
import com.google.gson.internal.`ConstructorConstructor$8`
import com.soldavo.android.audio.AudiobookBookmark
import com.soldavo.android.bean.HoldRecord
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.util.BlurUtilKt
import com.squareup.picasso.LruCache

import o.androidx.compose.ui.tooling.`ComposableInvoker$$ExternalSyntheticOutline0`
import o.coil.ImageLoaders
import o.coil.memory.EmptyStrongMemoryCache
import o.coil.size.Dimension
import o.com.google.common.base.Joiner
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
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.WebServiceAudience
import com.soldavo.android.webservices.kmm.`KMMAdapter$$ExternalSyntheticLambda0`
import com.soldavo.android.webservices.kmm.KMMWebService
import com.soldavo.android.webservices.manager.graphql.GraphQLModel
import o.kotlin.Pair
import o.kotlin.SynchronizedLazyImpl
import o.kotlin.collections.CollectionsKt
import o.kotlin.collections.EmptyMap
import o.kotlin.collections.MapsKt__MapsKt
import o.kotlin.text.StringsKt
import o.kotlin.text.StringsKt__StringsJVMKt
import o.kotlinx.coroutines.`JobKt__JobKt$invokeOnCompletion$1`
import o.kotlinx.serialization.`SerializersCacheKt$$ExternalSyntheticLambda0`
import o.okhttp3.internal.cache.CacheStrategy
import o.org.jsoup.Jsoup
import o.org.koin.core.Koin

import org.json.JSONObject

// Facade over the REST, GraphQL, holds, playback, analytics and chat assistant services;
// any failure while building or executing a request yields a generic ErrorResponse.
class WebServiceImpl(
    info: DeviceBuildInfo,
    httpClient: EmptyStrongMemoryCache,
    deviceId: String
) : WebService {

    @JvmField
    val gatewayWebService: CacheStrategy

    @JvmField
    val graphQLWebService: Koin

    @JvmField
    val restWebService: RestWebServiceImpl

    @JvmField
    val licenseWebService: CacheStrategy

    @JvmField
    val playbackWebService: Koin

    @JvmField
    val holdsWebService: CacheStrategy

    @JvmField
    val bingeWebService: CacheStrategy

    @JvmField
    val businessAnalyticsWebService: BusinessAnalyticsWebServiceImpl

    @JvmField
    val chatAssistantWebService: HootieChatAssistantWebService

    @JvmField
    val kmmWebServiceDelegate: SynchronizedLazyImpl

    /**
     * Each service takes its base URL from a different field of info, and the field names do not
     * match what they hold here. Every field is cast to String, so a null or non-String value
     * throws from the constructor. No try/catch covers this, so no WebServiceImpl is built.
     */
    init {
        val gatewayBaseUrl = info.manufacturer as String
        val gatewayUrlProvider = `ConstructorConstructor$3`(gatewayBaseUrl, 2)
        gatewayWebService = CacheStrategy(gatewayUrlProvider, httpClient)
        val graphQLBaseUrl = info.model as String
        // GraphQL and the chat assistant take the base URL string directly, while the other
        // services wrap it in a URL provider object.
        graphQLWebService = Koin(graphQLBaseUrl, httpClient)
        val restBaseUrl = info.osVersion as String
        val restUrlProvider = `ConstructorConstructor$8`(restBaseUrl, 4)
        restWebService = RestWebServiceImpl(restUrlProvider, httpClient)
        val licenseBaseUrl = info.osBuild as String
        val licenseUrlProvider = `ConstructorConstructor$8`(licenseBaseUrl, 3)
        licenseWebService = CacheStrategy(licenseUrlProvider, httpClient)
        val playbackBaseUrl = info.fingerprint as String
        val playbackUrlProvider = `ConstructorConstructor$3`(playbackBaseUrl, 3)
        // The playback service is the only one that also receives deviceId.
        playbackWebService = Koin(playbackUrlProvider, httpClient, deviceId)
        val holdsBaseUrl = info.tags as String
        val holdsUrlProvider = Joiner(holdsBaseUrl, 4)
        holdsWebService = CacheStrategy(holdsUrlProvider, httpClient, 0.toByte())
        val bingeBaseUrl = info.brand as String
        val bingeUrlProvider = Joiner(bingeBaseUrl, 3)
        bingeWebService = CacheStrategy(bingeUrlProvider, httpClient)
        val analyticsBaseUrl = info.apiLevel as String
        val analyticsUrlProvider = `ConstructorConstructor$8`(analyticsBaseUrl, 2)
        businessAnalyticsWebService = BusinessAnalyticsWebServiceImpl(analyticsUrlProvider, httpClient)
        val hootieBaseUrl = info.cpuAbis as String
        chatAssistantWebService = HootieChatAssistantWebService(hootieBaseUrl, httpClient)
        // The KMM service is not built in init. The lazy delegate creates it on the first
        // getKmmWebService call and hands back that same instance afterwards.
        kmmWebServiceDelegate = ImageLoaders.lazy(`KMMAdapter$$ExternalSyntheticLambda0`(5))
    }

    /**
     * mediaKey is appended directly to the downloads path. No parser is supplied, so the raw
     * Response from execute is returned.
     */
    fun checkDASHContentDownloadable(mediaKey: String): Response {
        return try {
            restWebService.httpClient.execute(
                Request(
                    Method.GET,
                    restWebService.urlProvider.`val$exceptionMessage` + "/v2/patrons/downloads/" + mediaKey, null,
                    null, null, true, null, false, 0, null, null, null, 8124
                )
            )
        } catch (e: Throwable) {
            // Catching Throwable turns anything thrown while building the request or inside
            // execute into one ErrorResponse, Errors included. The exception itself is dropped, so
            // no cause or message reaches the caller. Every other catch in this class behaves the
            // same way.
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    /**
     * A PUT with neither body nor parser; the caller receives whatever execute returns.
     */
    fun clearHistory(): Response {
        return try {
            restWebService.httpClient.execute(
                Request(
                    Method.PUT,
                    restWebService.urlProvider.`val$exceptionMessage` + "/v2/borrowed/history/clear", null, null,
                    null, true, null, false, 0, null, null, null, 8124
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    /**
     * borrowContentUrl builds the whole URL from the circulation, patron and user ids; no other
     * data is sent.
     */
    fun borrowContentForUser(circulationId: Long, patronId: Long, userId: String): Response {
        return try {
            restWebService.httpClient.execute(
                Request(
                    Method.POST, restWebService.urlProvider.borrowContentUrl(circulationId, patronId, userId), null,
                    null, null, true, null, false, 0, null,
                    `RestWebServiceImpl$$ExternalSyntheticLambda0`(restWebService, 7), null, 6076
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun changePassword(token: String, password: String, confirmPassword: String): Response {
        return try {
            val httpClient = restWebService.httpClient
            val url = restWebService.urlProvider.`val$exceptionMessage` + "/v2/users/password"
            val json = JSONObject()
            // All three values go to the server as given; nothing here checks that password and
            // confirmPassword match.
            json.put("token", token)
            json.put("password", password)
            json.put("confirmPassword", confirmPassword)
            val body = json.toString()
            val parser = `RestWebServiceImpl$$ExternalSyntheticLambda0`(restWebService, 22)
            httpClient.execute(
                Request(Method.PUT, url, null, null, body, false, null, false, 0, null, parser, null, 6108)
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun checkShouldPromptForAppReview(): Response {
        return try {
            restWebService.httpClient.execute(
                Request(
                    Method.GET, restWebService.urlProvider.`val$exceptionMessage` + "/patrons/should-review", null,
                    null, null, true, null, false, 0, null,
                    `RestWebServiceImpl$$ExternalSyntheticLambda0`(restWebService, 4), null, 6076
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun fetchEmail(patronId: Long, libraryCard: String): Response {
        return try {
            val httpClient = restWebService.httpClient
            // The placeholders are filled by plain text replacement, and {library_id} receives
            // patronId. For example, patronId 12 and card "A1" give "/libraries/12/card/A1/email".
            val path = StringsKt__StringsJVMKt.`replace$default`(
                StringsKt__StringsJVMKt.`replace$default`(
                    "/libraries/{library_id}/card/{card}/email", "{library_id}", patronId.toString()
                ),
                "{card}", libraryCard
            )
            val url = restWebService.urlProvider.`val$exceptionMessage` + path
            val parser = `RestWebServiceImpl$$ExternalSyntheticLambda9`(restWebService, 1)
            httpClient.execute(
                Request(Method.GET, url, null, null, null, false, null, false, 0, null, parser, null, 6140)
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getAllTopLevelGenres(libraryId: Long): Response {
        return try {
            // On graphQLWebService, instanceRegistry holds the HTTP client and scopeRegistry the
            // endpoint URL. logger is cast to a string map and passed in the third slot of every
            // GraphQL request. These unchecked casts run inside the try, so a wrong type becomes
            // the generic ErrorResponse rather than a crash.
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val audience = Audience.ALL
            val body = Koin.wrapQuery(
                QueryBuilder.`queryForGenres$default`(
                    null, libraryId, QueryBuilder.GenreType.TOP_LEVEL, audience, false, null, null, 113
                )
            )
            // One cached entry per library; for example, library 5 gives "GENRES-TOP-5".
            val cacheKey = "GENRES-TOP-$libraryId"
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `SerializersCacheKt$$ExternalSyntheticLambda0`(graphQLWebService, 4), null, 5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getAllTopLevelSubjects(libraryId: Long): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val audience = Audience.ALL
            val body = Koin.wrapQuery(
                QueryBuilder.`queryForSubjects$default`(
                    null, libraryId, QueryBuilder.SubjectType.TOP_LEVEL, audience, 1
                )
            )
            // One cached entry per library; for example, library 5 gives "SUBJECTS-TOP-5".
            val cacheKey = "SUBJECTS-TOP-$libraryId"
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `BingeWebServiceImpl$$ExternalSyntheticLambda0`(graphQLWebService, 14), null, 5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    /**
     * Chat assistant calls are forwarded without the try/catch the other methods use. A throw from
     * chatAssistantWebService therefore reaches the caller instead of becoming an ErrorResponse.
     */
    override fun getAllTitleTeaserRefresh(economyInfos: ArrayList<*>): Response {
        return chatAssistantWebService.getAllTitleTeaserRefresh(economyInfos)
    }

    fun getAlsoBorrowedTitles(titleId: Long): Response {
        return try {
            val httpClient = restWebService.httpClient
            // For example, titleId 42 gives "/titles/42/also-borrowed" and the cache key
            // "ALSO-BORROWED-42".
            val path = StringsKt__StringsJVMKt.`replace$default`(
                "/titles/{title_id}/also-borrowed", "{title_id}", titleId.toString()
            )
            val url = restWebService.urlProvider.`val$exceptionMessage` + path
            val cacheKey = "ALSO-BORROWED-$titleId"
            httpClient.execute(
                Request(
                    Method.GET, url, null, null, null, true, cacheKey, true, 0, null,
                    `RestWebServiceImpl$$ExternalSyntheticLambda0`(restWebService, 10), null, 5692
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getArtistProfile(artistId: Long): Response {
        return try {
            val httpClient = restWebService.httpClient
            // Only the placeholder is replaced, and the idtype=cloudsearch query string stays in
            // place. For example, artistId 9 gives "/artists/9?idtype=cloudsearch".
            val path = StringsKt__StringsJVMKt.`replace$default`(
                "/artists/{artist_id}?idtype=cloudsearch", "{artist_id}", artistId.toString()
            )
            val url = restWebService.urlProvider.`val$exceptionMessage` + path
            httpClient.execute(
                Request(
                    Method.GET, url, null, null, null, true, null, true, 0, null,
                    `RestWebServiceImpl$$ExternalSyntheticLambda0`(restWebService, 24), null, 5820
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getAuthToken(username: String, password: String): Response {
        return try {
            // username and password go in the same parameter-map slot that the legacy lookups use
            // for queryParams.
            restWebService.httpClient.execute(
                Request(
                    Method.POST, restWebService.urlProvider.`val$exceptionMessage` + "/tokens", null,
                    MapsKt__MapsKt.mapOf(Pair("username", username), Pair("password", password)), null, false,
                    null, false, 0, null, `RestWebServiceImpl$$ExternalSyntheticLambda0`(restWebService, 17), null,
                    6124
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getBingePassBundledListItems(
        criteria: CuratedBingePassContentCriteria
    ): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(QueryBuilder.queryForBingePassBundleContent(criteria))
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `BingeWebServiceImpl$$ExternalSyntheticLambda0`(graphQLWebService, 12), null, 5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getBorrowedTitlesSummaries(): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            // The LruCache only holds the block's arguments. Its cache map is filled directly and
            // handed to the QueryBlock.
            val arguments = LruCache(25)
            val criteria = Query.ObjectQueryParameter()
            // Page 1 with Int.MAX_VALUE as the size asks for every borrowed title in a single
            // page, so callers need no paging loop.
            QueryBuilder.addPagination(criteria, 1, Int.MAX_VALUE)
            (arguments.cache as LinkedHashMap<String, Any?>).put("criteria", criteria)
            // The single QueryBlock is wrapped in a list and joined with spaces. More blocks could
            // be added to the list to fetch several roots in one request.
            val body = Koin.wrapQuery(
                CollectionsKt.`joinToString$default`(
                    Jsoup.listOf(
                        Query.QueryBlock("currentlyBorrowed", arguments, "id bingePassType kind { name }")
                    ) as Iterable<*>,
                    " ", null, null, `SerializersCacheKt$$ExternalSyntheticLambda0`(26), 30
                )
            )
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `BingeWebServiceImpl$$ExternalSyntheticLambda0`(graphQLWebService, 28), null, 5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getCollectionTitles(libraryId: Long, audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val dateRange = DateRange.ALL
            val allAudiences = Audience.ALL
            val comicType = ComicType.ALL
            val availability = AvailabilityType.ALL_TITLES
            val licenseType = LicenseType.NONE
            val pagination = SearchPagination(0, 3, 0)
            val sort = Sort.NONE
            val body = Koin.wrapQuery(
                QueryBuilder.queryForSearch(
                    "", 0L, "", "", libraryId, 0L, "", 0L, 0L, "", 0L, "", 0L, "",
                    0L, "", false, false, false, false, allAudiences, availability, licenseType, 0, dateRange,
                    dateRange, 0L, comicType, pagination, sort,
                    " found aggregations { name buckets { key value } } hits { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } } algorithm"
                )
            )
            val cacheKey = "COLLECTION-$libraryId-$audience"
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `BingeWebServiceImpl$$ExternalSyntheticLambda0`(graphQLWebService, 18), null, 5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getCircForTitle(titleId: Long): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val arguments = LruCache(25)
            val criteria = Query.ObjectQueryParameter()
            // The id is placed inside the criteria object, which then becomes the only argument of
            // the title block.
            criteria.keyValues.put("id", titleId)
            (arguments.cache as LinkedHashMap<String, Any?>).put("criteria", criteria)
            val body = Koin.wrapQuery(
                CollectionsKt.`joinToString$default`(
                    Jsoup.listOf(
                        Query.QueryBlock(
                            "title", arguments,
                            "circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } }"
                        )
                    ) as Iterable<*>,
                    " ", null, null, `SerializersCacheKt$$ExternalSyntheticLambda0`(26), 30
                )
            )
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `BingeWebServiceImpl$$ExternalSyntheticLambda0`(graphQLWebService, 25), null, 5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getFavoriteTitles(
        libraryId: Long,
        filter: FavoritesFilter,
        sort: FavoritesSort,
        page: Int,
        pageSize: Int
    ): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(
                QueryBuilder.queryForFavoriteItem(
                    FavoriteItemType.TITLE, libraryId, page, pageSize, filter.query, filter.licenseType,
                    filter.availabilityType, filter.audience, filter.releaseDate, filter.displayDate, sort
                )
            )
            // No cache key is passed, unlike the catalog lookups, so nothing is stored under a key
            // for favorites.
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `BingeWebServiceImpl$$ExternalSyntheticLambda0`(graphQLWebService, 13), null, 5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getFeaturedTitles(
        kind: Kind,
        licenseType: LicenseType,
        audience: Audience
    ): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(
                QueryBuilder.INSTANCE.queryForFeaturedTitles(kind, licenseType, audience, 1, 25)
            )
            // The parser is built from kind rather than from graphQLWebService, so the response is
            // parsed with the requested kind at hand.
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `GraphQLWebServiceImpl$$ExternalSyntheticLambda1`(kind, 0), null, 5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getFilterLabels(): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(
                `ComposableInvoker$$ExternalSyntheticOutline0`.m(
                    `ComposableInvoker$$ExternalSyntheticOutline0`.m(
                        `ComposableInvoker$$ExternalSyntheticOutline0`.m("kinds", null, "id plural") as Iterable<*>,
                        " ", null, null, 30
                    ),
                    `ComposableInvoker$$ExternalSyntheticOutline0`.m(
                        `ComposableInvoker$$ExternalSyntheticOutline0`.m("languages", null, "id name label") as Iterable<*>,
                        " ", null, null, 30
                    )
                )
            )
            // Kinds and languages are fetched in one request and cached under the fixed key
            // "FILTER-LABELS".
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true,
                    "FILTER-LABELS", false, 0, null,
                    `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(graphQLWebService, 0), null, 5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getGenres(libraryId: Long, query: String, audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(
                QueryBuilder.`queryForGenres$default`(query, libraryId, null, audience, false, null, null, 116)
            )
            // Query, library and audience all feed the key, so each distinct filter text is cached
            // separately.
            val cacheKey = "GENRES-$query-$libraryId-$audience"
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(graphQLWebService, 15), null,
                    5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getBundledPlayableContents(titleId: Long, kindName: KindName): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(QueryBuilder.queryForBundledPlayableContents(titleId, kindName))
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `BingeWebServiceImpl$$ExternalSyntheticLambda0`(graphQLWebService, 26), null, 5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getCollections(
        libraryId: Long,
        query: String,
        audience: Audience
    ): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(
                QueryBuilder.`queryForCollections$default`(query, libraryId, null, audience, false, 0, 0, 116)
            )
            // Same key shape as getGenres, under the COLLECTIONS prefix.
            val cacheKey = "COLLECTIONS-$query-$libraryId-$audience"
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(graphQLWebService, 27), null,
                    5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getEnabledKinds(): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val arguments = LruCache(25)
            val criteria = Query.ObjectQueryParameter()
            criteria.keyValues.put("isEnabled", true)
            (arguments.cache as LinkedHashMap<String, Any?>).put("criteria", criteria)
            val body = Koin.wrapQuery(
                CollectionsKt.`joinToString$default`(
                    Jsoup.listOf(
                        Query.QueryBlock("kinds", arguments, "id name enabled singular plural")
                    ) as Iterable<*>,
                    " ", null, null, `SerializersCacheKt$$ExternalSyntheticLambda0`(26), 30
                )
            )
            // The cache key includes the current ICU locale. Entries fetched under one locale are
            // never reused after the locale changes; a new request is made under the new key.
            val cacheKey = "ENABLED-KINDS-" + BlurUtilKt.getICUFormatLocale()
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `BingeWebServiceImpl$$ExternalSyntheticLambda0`(graphQLWebService, 23), null, 5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getBrowseKindGenreSummaries(kindId: Long): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(
                QueryBuilder.`queryForGenres$default`(
                    null, kindId, QueryBuilder.GenreType.CAROUSEL, null, false, "id name", SearchPagination(1, 20), 25
                )
            )
            // One cached entry per kind; for example, kind 3 gives "BROWSE-KIND-GENRES-3".
            val cacheKey = "BROWSE-KIND-GENRES-$kindId"
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(graphQLWebService, 28), null,
                    5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getHomeRecommendedTitles(availability: AvailabilityType, audience: WebServiceAudience): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(QueryBuilder.`queryForRecommended$default`(audience, availability, 0, 25))
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `BingeWebServiceImpl$$ExternalSyntheticLambda0`(graphQLWebService, 21), null, 5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getHomeSearchCollection(audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(
                QueryBuilder.`queryForCollections$default`(
                    null, 0L, QueryBuilder.CollectionType.HOME, audience, false, 1, 1, 19
                )
            )
            // The key uses audience.name, so each audience gets its own entry; ALL gives
            // "SEARCH-COLLECTIONS-BROWSE-HOME-ALL".
            val cacheKey = "SEARCH-COLLECTIONS-BROWSE-HOME-" + audience.name
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `BingeWebServiceImpl$$ExternalSyntheticLambda0`(graphQLWebService, 24), null, 5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getHomeStaticPromos(audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(QueryBuilder.`queryForPromo$default`(0L, true, false, audience, false, 17))
            // One cached entry per audience name; for example, CHILDREN gives
            // "PROMOS-HOME-CHILDREN".
            val cacheKey = "PROMOS-HOME-" + audience.name
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `SerializersCacheKt$$ExternalSyntheticLambda0`(graphQLWebService, 8), null, 5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getIPAuthenticatedLibraries(): Response {
        return try {
            // for-ip=true goes in the parameter map; nothing identifies a library in this request.
            restWebService.httpClient.execute(
                Request(
                    Method.GET, restWebService.urlProvider.`val$exceptionMessage` + "/libraries", null,
                    MapsKt__MapsKt.mapOf(Pair("for-ip", "true")), null, false, null, false, 0, null,
                    `RestWebServiceImpl$$ExternalSyntheticLambda0`(restWebService, 2), null, 6124
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getKmmWebService(): KMMWebService {
        // The first call runs the lazy initializer. The cast expects a KMMWebService, and any
        // other type throws ClassCastException, which nothing here catches.
        return kmmWebServiceDelegate.value as KMMWebService
    }

    fun getLanguages(): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(
                CollectionsKt.`joinToString$default`(
                    Jsoup.listOf(Query.QueryBlock("languages", null, "id name label")) as Iterable<*>,
                    " ", null, null, `SerializersCacheKt$$ExternalSyntheticLambda0`(26), 30
                )
            )
            // A fixed key, "LANGUAGES", so every call shares one entry.
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true,
                    "LANGUAGES", false, 0, null,
                    `SerializersCacheKt$$ExternalSyntheticLambda0`(graphQLWebService, 12), null, 5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getLendingInfo(patronId: Long, userId: String): Response {
        return try {
            val httpClient = restWebService.httpClient
            val request = Request(
                null, restWebService.urlProvider.fetchLendingInfoUrl(patronId, userId), null, null, null,
                true, null, false, 0, null, `RestWebServiceImpl$$ExternalSyntheticLambda0`(restWebService, 5),
                null, 6077
            )
            httpClient.execute(request)
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getLendingMessagesForPatron(patronId: Long, userId: String): Response {
        return try {
            val httpClient = restWebService.httpClient
            // Uses the same fetchLendingInfoUrl as getLendingInfo; the parser supplied here is
            // what sets the two apart.
            val request = Request(
                Method.GET, restWebService.urlProvider.fetchLendingInfoUrl(patronId, userId), null, null,
                null, true, null, false, 0, null,
                `RestWebServiceImpl$$ExternalSyntheticLambda0`(restWebService, 9), null, 6076
            )
            httpClient.execute(request)
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getLibrary(libraryId: Long): Response {
        return try {
            val httpClient = restWebService.httpClient
            val url = restWebService.urlProvider.`val$exceptionMessage` + "/libraries/" + libraryId
            // One cached entry per library id; for example, 5 gives "LIBRARY-5".
            val cacheKey = "LIBRARY-$libraryId"
            httpClient.execute(
                Request(
                    Method.GET, url, null, null, null, true, cacheKey, false, 0, null,
                    `RestWebServiceImpl$$ExternalSyntheticLambda0`(restWebService, 6), null, 5948
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getMangaMarqueePromos(audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            // "marquee: " is a GraphQL alias, so the promo result comes back under the field name
            // marquee instead of the query's own name.
            val body = Koin.wrapQuery(
                "marquee: " + QueryBuilder.`queryForPromo$default`(0L, null, true, audience, true, 3)
            )
            val cacheKey = "MANGA-MARQUEE-PROMOS-$audience"
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `BingeWebServiceImpl$$ExternalSyntheticLambda0`(graphQLWebService, 10), null, 5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getMangaSearchCollections(audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            // Int.MAX_VALUE again requests all browse collections for manga in one page.
            val body = Koin.wrapQuery(
                QueryBuilder.`queryForCollections$default`(
                    null, 0L, QueryBuilder.CollectionType.BROWSE, audience, true, 1, Int.MAX_VALUE, 3
                )
            )
            // Keyed by audience.name, so each audience keeps its own manga collection list.
            val cacheKey = "MANGA-COLLECTIONS-CURATED-SEARCH-" + audience.name
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(graphQLWebService, 26), null,
                    5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getMangaStaticPromos(audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(QueryBuilder.`queryForPromo$default`(0L, null, false, audience, true, 3))
            val cacheKey = "MANGA-STATIC-PROMOS-$audience"
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(graphQLWebService, 20), null,
                    5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getMarqueePromosForKind(kindId: Long): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            // Same marquee alias as the manga marquee query, here for one kind.
            val body = Koin.wrapQuery(
                "marquee: " + QueryBuilder.`queryForPromo$default`(kindId, null, true, null, false, 26)
            )
            val cacheKey = "MARQUEE-PROMOS-FOR-KIND-$kindId"
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `SerializersCacheKt$$ExternalSyntheticLambda0`(graphQLWebService, 9), null, 5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getPatronHoldSettings(patronId: Long, userId: String): Response {
        return try {
            val httpClient = restWebService.httpClient
            // The settings are read through updatePatronSettingsUrl; no separate read URL exists
            // here.
            val request = Request(
                Method.GET, restWebService.urlProvider.updatePatronSettingsUrl(patronId, userId), null, null,
                null, true, null, false, 0, null,
                `RestWebServiceImpl$$ExternalSyntheticLambda0`(restWebService, 8), null, 6076
            )
            httpClient.execute(request)
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getPatronLibraryHoldsInfo(): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(
                CollectionsKt.`joinToString$default`(
                    Jsoup.listOf(
                        Query.QueryBlock("patron", null, "library{ settings{ holdReservationHours enableAutoLend }}")
                    ) as Iterable<*>,
                    " ", null, null, `SerializersCacheKt$$ExternalSyntheticLambda0`(26), 30
                )
            )
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `SerializersCacheKt$$ExternalSyntheticLambda0`(graphQLWebService, 21), null, 5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getPatronLibraryLendingInfo(): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(
                CollectionsKt.`joinToString$default`(
                    Jsoup.listOf(
                        Query.QueryBlock(
                            "patron", null,
                            "library{ settings{ maxConcurrentEstCirculations maxPPUCirculationsPerMonth }}"
                        )
                    ) as Iterable<*>,
                    " ", null, null, `SerializersCacheKt$$ExternalSyntheticLambda0`(26), 30
                )
            )
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `BingeWebServiceImpl$$ExternalSyntheticLambda0`(graphQLWebService, 16), null, 5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getPatronLibrarySplashConfig(): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(
                CollectionsKt.`joinToString$default`(
                    Jsoup.listOf(
                        Query.QueryBlock(
                            "patron", null,
                            "library{ splashConfig{ backgroundColor displayText imageName seconds textColor }}"
                        )
                    ) as Iterable<*>,
                    " ", null, null, `SerializersCacheKt$$ExternalSyntheticLambda0`(26), 30
                )
            )
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `SerializersCacheKt$$ExternalSyntheticLambda0`(graphQLWebService, 6), null, 5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    /**
     * The position is read with a GET on setPlaybackPositionUrl, the same builder used for writing
     * it.
     */
    fun getPlaybackPosition(contentId: Long): Response {
        return try {
            (playbackWebService.instanceRegistry as EmptyStrongMemoryCache).execute(
                Request(
                    Method.GET,
                    (playbackWebService.scopeRegistry as `ConstructorConstructor$3`).setPlaybackPositionUrl(contentId),
                    null, null, null, true, null, false, 0, null,
                    `PlaybackWebServiceImpl$$ExternalSyntheticLambda0`(playbackWebService, 0), null, 6076
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getPopularMangaGenres(audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(
                QueryBuilder.`queryForGenres$default`(null, 0L, null, audience, true, null, null, 103)
            )
            // One cached entry per audience for the popular manga genres.
            val cacheKey = "MANGA-GENRES-TOP-$audience"
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(graphQLWebService, 17), null,
                    5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getPopularMangaSeries(audience: GraphQLModel.Audience): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            // The body is used as queryForSeries returns it. Unlike the other GraphQL calls here,
            // it does not go through Koin.wrapQuery.
            val body = Dimension.queryForSeries(
                GraphQLModel.SearchSeriesCriteria(audience, GraphQLModel.SeriesSort.POPULARITY)
            )
            // One cached entry per audience for the series sorted by popularity.
            val cacheKey = "SEARCH-MANGA-SERIES-$audience"
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `GraphQLWebServiceImpl$$ExternalSyntheticLambda11`(graphQLWebService, 1), null,
                    5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getPopularTitles(
        kind: Kind,
        licenseType: LicenseType,
        availabilityType: AvailabilityType,
        audience: Audience
    ): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(
                QueryBuilder.INSTANCE.queryForPopularTitles(kind, licenseType, availabilityType, audience, 1, 25)
            )
            // As in getFeaturedTitles, the parser carries the requested kind.
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `GraphQLWebServiceImpl$$ExternalSyntheticLambda1`(kind, 3), null, 5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getPostPlaySuggestion(
        circulationId: Long,
        audience: WebServiceAudience
    ): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val arguments = LruCache(25)
            val argumentMap = arguments.cache as LinkedHashMap<String, Any?>
            // circulationId is a top-level argument of postPlay, while audience goes inside
            // criteria as its enum name string.
            argumentMap.put("circulationId", circulationId)
            val criteria = Query.ObjectQueryParameter()
            criteria.putString("audience", audience.name)
            argumentMap.put("criteria", criteria)
            val body = Koin.wrapQuery(
                CollectionsKt.`joinToString$default`(
                    Jsoup.listOf(
                        Query.QueryBlock(
                            "postPlay", arguments,
                            "current { patronTitleRating {stars} } suggestReturn suggestedNext { content { contentId artKey issueNumberDescription kind { id name } parentalAdvisory primaryArtist {id name} releaseDate titleId title } licenseType status type } suggestedTitles { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } }"
                        )
                    ) as Iterable<*>,
                    " ", null, null, `SerializersCacheKt$$ExternalSyntheticLambda0`(26), 30
                )
            )
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(graphQLWebService, 13), null,
                    5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getPublisherImprintSeries(
        libraryId: Long,
        publisherId: Long,
        audience: Audience,
        page: Int,
        pageSize: Int
    ): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(
                QueryBuilder.queryForImprintSeries(libraryId, publisherId, audience, page, pageSize)
            )
            // Every argument that shapes the query is part of the key. For example, library 3,
            // publisher 7, ALL, page 2 and size 25 give "IMPRINT-SERIES-3-7-ALL-2-25".
            val cacheKey = "IMPRINT-SERIES-$libraryId-$publisherId-${audience.name}-$page-$pageSize"
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(graphQLWebService, 23), null,
                    5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getPublisherImprints(libraryId: Long): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(QueryBuilder.queryForPublisher(libraryId, "imprints { id name }", Audience.ALL))
            // One cached entry per library, for the imprints of that library's publisher at
            // audience ALL.
            val cacheKey = "PUBLISHER-IMPRINTS-$libraryId"
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `BingeWebServiceImpl$$ExternalSyntheticLambda0`(graphQLWebService, 20), null, 5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getRecentFavoriteTitlesAndSeries(audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(
                QueryBuilder.`queryForFavoriteItem$default`(null, 1, 25, null, audience, null, 1907)
            )
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(graphQLWebService, 11), null,
                    5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getRecentPublisherImprintTitles(
        libraryId: Long,
        publisherId: Long,
        imprintId: Long,
        audience: Audience,
        paginationIndex: Int
    ): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val builder = QueryBuilder.INSTANCE
            val sort = Sort.RELEASE_DATE
            // paginationIndex picks the page, so callers can walk through a publisher imprint's
            // recent titles.
            val body = Koin.wrapQuery(
                QueryBuilder.`queryForSearch$default`(
                    builder, publisherId, libraryId, 0L, imprintId, false, false, audience, null, null, null,
                    SearchPagination(paginationIndex, 25), sort, 267370111
                )
            )
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(graphQLWebService, 21), null,
                    5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getRecentSeriesTitles(seriesId: Long, audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val builder = QueryBuilder.INSTANCE
            val sort = Sort.RELEASE_DATE
            // Results are sorted by release date so the newest issues come first.
            val body = Koin.wrapQuery(
                QueryBuilder.`queryForSearch$default`(
                    builder, 0L, 0L, seriesId, 0L, false, false, audience, null, null, null,
                    SearchPagination(1, 25), sort, 267385855
                )
            )
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(graphQLWebService, 19), null,
                    5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getRecentTitles(libraryId: Long, audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val builder = QueryBuilder.INSTANCE
            val sort = Sort.RELEASE_DATE
            val body = Koin.wrapQuery(
                QueryBuilder.`queryForSearch$default`(
                    builder, 0L, 0L, 0L, libraryId, false, false, audience, null, null, null,
                    SearchPagination(1, 25), sort, 267370495
                )
            )
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(graphQLWebService, 5), null,
                    5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getRecentPublisherTitles(
        libraryId: Long,
        publisherId: Long,
        audience: Audience
    ): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val builder = QueryBuilder.INSTANCE
            val sort = Sort.RELEASE_DATE
            val body = Koin.wrapQuery(
                QueryBuilder.`queryForSearch$default`(
                    builder, 0L, libraryId, 0L, publisherId, false, false, audience, null, null, null,
                    SearchPagination(1, 25), sort, 267370239
                )
            )
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `BingeWebServiceImpl$$ExternalSyntheticLambda0`(graphQLWebService, 15), null, 5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getSearchCollections(libraryId: Long, audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(
                QueryBuilder.`queryForCollections$default`(
                    null, libraryId, QueryBuilder.CollectionType.BROWSE, audience, false, 1, 10, 17
                )
            )
            // Library and audience both feed the key, so each library and audience pair is cached
            // separately.
            val cacheKey = "SEARCH-COLLECTIONS-BROWSE-$libraryId-$audience"
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `BingeWebServiceImpl$$ExternalSyntheticLambda0`(graphQLWebService, 6), null, 5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getSearchSuggestions(query: String): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val arguments = LruCache(25)
            // The user's prefix goes through putEscapedString rather than a raw map put, since it
            // is free text placed into the query. The cache key below uses the unescaped query.
            arguments.putEscapedString("prefix", query)
            val body = Koin.wrapQuery(
                CollectionsKt.`joinToString$default`(
                    Jsoup.listOf(
                        Query.QueryBlock(
                            "searchSuggestions", arguments,
                            "artists { id text } titles { id text } series { id text }"
                        )
                    ) as Iterable<*>,
                    " ", null, null, `SerializersCacheKt$$ExternalSyntheticLambda0`(26), 30
                )
            )
            // One cached entry per exact prefix; for example, "ha" gives "SEARCH-SUGGESTION-ha".
            val cacheKey = "SEARCH-SUGGESTION-$query"
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(graphQLWebService, 16), null,
                    5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getSeriesCollectedEditionTitles(seriesId: Long, audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            // The three series lookups differ only in ComicType (CE, ISSUE, SPECIAL) and in their
            // parsers.
            val body = Koin.wrapQuery(
                QueryBuilder.`queryForSearch$default`(
                    QueryBuilder.INSTANCE, 0L, 0L, seriesId, 0L, false, false, audience, null, null, ComicType.CE,
                    SearchPagination(1, 25), null, 670039039
                )
            )
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(graphQLWebService, 14), null,
                    5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getSeriesIssuesTitles(seriesId: Long, audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(
                QueryBuilder.`queryForSearch$default`(
                    QueryBuilder.INSTANCE, 0L, 0L, seriesId, 0L, false, false, audience, null, null, ComicType.ISSUE,
                    SearchPagination(1, 25), null, 670039039
                )
            )
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `BingeWebServiceImpl$$ExternalSyntheticLambda0`(graphQLWebService, 8), null, 5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getSeriesSpecialEditionTitles(seriesId: Long, audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(
                QueryBuilder.`queryForSearch$default`(
                    QueryBuilder.INSTANCE, 0L, 0L, seriesId, 0L, false, false, audience, null, null,
                    ComicType.SPECIAL, SearchPagination(1, 25), null, 670039039
                )
            )
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `SerializersCacheKt$$ExternalSyntheticLambda0`(graphQLWebService, 16), null, 5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getStaticPromosForKind(kindId: Long): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(QueryBuilder.`queryForPromo$default`(kindId, null, false, null, false, 26))
            // One cached entry per kind id, matching the marquee promo keys.
            val cacheKey = "STATIC-PROMOS-$kindId"
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `BingeWebServiceImpl$$ExternalSyntheticLambda0`(graphQLWebService, 9), null, 5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getSubGenres(genreId: Long, audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val arguments = LruCache(25)
            val argumentMap = arguments.cache as LinkedHashMap<String, Any?>
            // The genre id is a top-level argument of the genre block. It is not wrapped in a
            // criteria object the way the title lookups wrap theirs.
            argumentMap.put("id", genreId)
            // Only CHILDREN adds an audience argument. Every other audience, ALL included, sends
            // just the genre id.
            if (audience == Audience.CHILDREN) {
                argumentMap.put("audience", "CHILDREN")
            }
            val body = Koin.wrapQuery(
                CollectionsKt.`joinToString$default`(
                    Jsoup.listOf(
                        Query.QueryBlock("genre", arguments, "children { id isParent name kind { id } }")
                    ) as Iterable<*>,
                    " ", null, null, `SerializersCacheKt$$ExternalSyntheticLambda0`(26), 30
                )
            )
            // The key holds only genreId; for example, 8 gives "SUB-GENRES-8".
            val cacheKey = "SUB-GENRES-$genreId"
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `SerializersCacheKt$$ExternalSyntheticLambda0`(graphQLWebService, 14), null, 5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getSubjects(libraryId: Long, query: String, audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(QueryBuilder.`queryForSubjects$default`(query, libraryId, null, audience, 4))
            // Same key shape as getGenres, under the SUBJECTS prefix.
            val cacheKey = "SUBJECTS-$query-$libraryId-$audience"
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(graphQLWebService, 25), null,
                    5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getSubjectChildren(libraryId: Long, ids: String, audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(QueryBuilder.queryForSubjectChildren(libraryId, ids, audience))
            // The key is built from ids alone, the exact string the caller passed.
            val cacheKey = "SUBJECT-CHILDREN-$ids"
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(graphQLWebService, 22), null,
                    5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getTitleRefreshData(titleId: Long): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val arguments = LruCache(25)
            val criteria = Query.ObjectQueryParameter()
            // Same criteria as getCircForTitle. The field list adds favorite, status, holds,
            // episodes and bundled playback progress, so one request refreshes the whole title
            // state.
            criteria.keyValues.put("id", titleId)
            (arguments.cache as LinkedHashMap<String, Any?>).put("criteria", criteria)
            val body = Koin.wrapQuery(
                CollectionsKt.`joinToString$default`(
                    Jsoup.listOf(
                        Query.QueryBlock(
                            "title", arguments,
                            "favorite status licenseType lendingMessage circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } } episodes { id status licenseType circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } } } hold { id } holdsPerCopy zombieHoldCount bundledContent { id playbackPosition { percentComplete lastPlayed } }"
                        )
                    ) as Iterable<*>,
                    " ", null, null, `SerializersCacheKt$$ExternalSyntheticLambda0`(26), 30
                )
            )
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `BingeWebServiceImpl$$ExternalSyntheticLambda0`(graphQLWebService, 27), null, 5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    /**
     * Forwarded without a try/catch, like getAllTitleTeaserRefresh, so failures are not turned
     * into an ErrorResponse here.
     */
    override fun getTitleTeaserRefresh(economyInfo: String): Response {
        return chatAssistantWebService.getTitleTeaserRefresh(economyInfo)
    }

    fun getTrendingTitles(
        audience: Audience,
        kindName: KindName?,
        page: Int,
        pageSize: Int
    ): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val arguments = LruCache(25)
            val criteria = Query.ObjectQueryParameter()
            QueryBuilder.addAudience(criteria, audience)
            QueryBuilder.addKindName(criteria, kindName)
            QueryBuilder.addPagination(criteria, page, pageSize)
            (arguments.cache as LinkedHashMap<String, Any?>).put("criteria", criteria)
            val body = Koin.wrapQuery(
                CollectionsKt.`joinToString$default`(
                    Jsoup.listOf(
                        Query.QueryBlock(
                            "trendingTitles", arguments,
                            "hits { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } } algorithm"
                        )
                    ) as Iterable<*>,
                    " ", null, null, `SerializersCacheKt$$ExternalSyntheticLambda0`(26), 30
                )
            )
            // A null kindName prints as the text "null" in the key. For example, ALL, no kind,
            // page 1 and size 25 give "TRENDING-TITLES-ALL-null-1-25". Page and size are part of
            // the key, so each page is cached under its own entry.
            val cacheKey = "TRENDING-TITLES-" + audience.name + "-" + kindName?.name + "-" + page + "-" + pageSize
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, cacheKey,
                    false, 0, null, `SerializersCacheKt$$ExternalSyntheticLambda0`(graphQLWebService, 3), null, 5656
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getUpdatedCircRecords(circulationIds: MutableList<Long>): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val arguments = LruCache(25)
            val criteria = Query.ObjectQueryParameter()
            // All ids are sent in one criteria array, so a single request refreshes every listed
            // circulation.
            QueryBuilder.addLongArray(criteria, circulationIds)
            (arguments.cache as LinkedHashMap<String, Any?>).put("criteria", criteria)
            val body = Koin.wrapQuery(
                CollectionsKt.`joinToString$default`(
                    Jsoup.listOf(
                        Query.QueryBlock(
                            "contents", arguments,
                            "contents { id circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } } }"
                        )
                    ) as Iterable<*>,
                    " ", null, null, `SerializersCacheKt$$ExternalSyntheticLambda0`(26), 30
                )
            )
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `BingeWebServiceImpl$$ExternalSyntheticLambda0`(graphQLWebService, 7), null, 5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    override fun initializeSession(): Response {
        // Forwarded without a try/catch; whatever the chat service returns or throws reaches the
        // caller unchanged.
        return chatAssistantWebService.initializeSession()
    }

    /**
     * The parameter is the collection id appended to the path. libraryId is read from
     * Framework.instance.user when the call runs, not taken from the caller.
     */
    fun legacyGetCollection(criteria: Long): Response {
        return try {
            val queryParams = MapsKt__MapsKt.mapOf(
                Pair("libraryId", Framework.instance.user.libraryId.toString())
            )
            val httpClient = restWebService.httpClient
            val url = restWebService.urlProvider.`val$exceptionMessage` + "/collections/" + criteria
            val cacheKey = "LEGACY-COLLECTION-$criteria"
            httpClient.execute(
                Request(
                    Method.GET, url, null, queryParams, null, true, cacheKey, true, 0, null,
                    `RestWebServiceImpl$$ExternalSyntheticLambda0`(restWebService, 26), null, 5676
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    /**
     * Same pattern as legacyGetCollection, against /genres/. The library comes from
     * Framework.instance.user at call time.
     */
    fun legacyGetGenre(criteria: Long): Response {
        return try {
            val queryParams = MapsKt__MapsKt.mapOf(
                Pair("libraryId", Framework.instance.user.libraryId.toString())
            )
            val httpClient = restWebService.httpClient
            val url = restWebService.urlProvider.`val$exceptionMessage` + "/genres/" + criteria
            val cacheKey = "LEGACY-GENRE-$criteria"
            httpClient.execute(
                Request(
                    Method.GET, url, null, queryParams, null, true, cacheKey, true, 0, null,
                    `RestWebServiceImpl$$ExternalSyntheticLambda0`(restWebService, 16), null, 5676
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    /**
     * Same pattern as legacyGetCollection, against /tags/.
     */
    fun legacyGetTag(criteria: Long): Response {
        return try {
            val queryParams = MapsKt__MapsKt.mapOf(
                Pair("libraryId", Framework.instance.user.libraryId.toString())
            )
            val httpClient = restWebService.httpClient
            val url = restWebService.urlProvider.`val$exceptionMessage` + "/tags/" + criteria
            val cacheKey = "LEGACY-TAG-$criteria"
            httpClient.execute(
                Request(
                    Method.GET, url, null, queryParams, null, true, cacheKey, true, 0, null,
                    `RestWebServiceImpl$$ExternalSyntheticLambda0`(restWebService, 14), null, 5676
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun linkRendezvousToken(token: String): Response {
        return try {
            // The token is appended directly after "/link/"; for example, "abc" gives
            // ".../link/abc".
            val linkUrl = restWebService.urlProvider.`val$exceptionMessage` + "/link/"
            restWebService.httpClient.execute(
                Request(
                    Method.PUT, linkUrl + token, null, null, null, true, null, false, 0, null, null, null, 8124
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    override fun logEvent(properties: LinkedHashMap<*, *>): Response {
        // Analytics events are forwarded without a try/catch, so this method does not turn
        // failures into an ErrorResponse itself.
        return businessAnalyticsWebService.logEvent(properties)
    }

    fun createAudiobookBookmark(circId: Long, bookmark: AudiobookBookmark): Response {
        // A zero circulation id is rejected before any request is built. It returns the same
        // ErrorResponse a network failure gives, so callers cannot tell the two cases apart.
        if (circId == 0L) {
            return ErrorResponse(null, null, null, null, null, false, 63)
        }
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            // Mutations go through Koin.wrapMutation but use the same endpoint, POST and headers
            // as the queries.
            val body = Koin.wrapMutation(QueryBuilder.mutationToCreateAudioBookBookmark(circId, bookmark))
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `BingeWebServiceImpl$$ExternalSyntheticLambda0`(graphQLWebService, 29), null, 5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun createEbookBookmark(circId: Long, bookmark: Bookmark): Response {
        // Same zero-id guard as createAudiobookBookmark: no request is sent for circId 0.
        if (circId == 0L) {
            return ErrorResponse(null, null, null, null, null, false, 63)
        }
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            // The builder's output is sent exactly as returned. Unlike createAudiobookBookmark,
            // there is no Koin.wrapMutation step, so the body is whatever
            // getMutationForCreateBookmark produces.
            val body = QueryBuilder.getMutationForCreateBookmark(circId, bookmark)
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `GraphQLWebServiceImpl$$ExternalSyntheticLambda11`(graphQLWebService, 3), null,
                    5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun deleteAudiobookBookmark(bookmark: AudiobookBookmark): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val arguments = LruCache(25)
            // The bookmark id also goes through putEscapedString before it enters the mutation
            // text.
            arguments.putEscapedString("id", bookmark.id)
            // Deletion is a GraphQL mutation. The "... on Bookmark" fragment selects bookmark
            // fields only when the result is a Bookmark, while __typename is always returned to
            // tell the result type.
            val body = Koin.wrapMutation(
                CollectionsKt.`joinToString$default`(
                    Jsoup.listOf(
                        Query.QueryBlock(
                            "deleteBookmark", arguments,
                            "__typename ... on Bookmark {id seconds createdDate note pageInChapter chapter { id title }}"
                        )
                    ) as Iterable<*>,
                    " ", null, null, `SerializersCacheKt$$ExternalSyntheticLambda0`(26), 30
                )
            )
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `GraphQLWebServiceImpl$$ExternalSyntheticLambda3`(graphQLWebService, 24), null,
                    5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun favoriteArtist(artistId: Long, favorite: Boolean): Response {
        return try {
            // favorite true POSTs and false DELETEs the same URL, so one method both adds and
            // removes an artist favorite.
            restWebService.httpClient.execute(
                Request(
                    if (favorite) Method.POST else Method.DELETE,
                    restWebService.urlProvider.`val$exceptionMessage` + "/v2/favorites/artists/" + artistId, null,
                    null, null, true, null, false, 0, null, null, null, 8124
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun favoriteSeries(seriesId: Long, favorite: Boolean): Response {
        return try {
            // Same POST/DELETE switch as favoriteArtist, for series.
            restWebService.httpClient.execute(
                Request(
                    if (favorite) Method.POST else Method.DELETE,
                    restWebService.urlProvider.`val$exceptionMessage` + "/v2/favorites/series/" + seriesId, null,
                    null, null, true, null, false, 0, null, null, null, 8124
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun hideCirc(circId: String): Response {
        return try {
            val httpClient = restWebService.httpClient
            // circId is already a String and replaces the placeholder as is. For example, "77"
            // gives "/v2/borrowed/history/77/hide".
            val path = StringsKt__StringsJVMKt.`replace$default`(
                "/v2/borrowed/history/{circ_id}/hide", "{circ_id}", circId
            )
            val url = restWebService.urlProvider.`val$exceptionMessage` + path
            // The PUT carries "{}" as its body rather than no body; suspendHold does the same.
            httpClient.execute(
                Request(Method.PUT, url, null, null, "{}", true, null, false, 0, null, null, null, 8092)
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    override fun prompt(prompt: String): Response {
        // Forwarded without a try/catch, like the other chat assistant calls.
        return chatAssistantWebService.prompt(prompt)
    }

    fun registerPatron(
        libraryId: Long,
        libraryCard: String,
        libraryPin: String,
        firstName: String,
        lastName: String,
        email: String,
        password: String,
        emailConsent: Boolean,
        pushNotificationConsent: Boolean
    ): Response {
        return try {
            val httpClient = restWebService.httpClient
            val url = restWebService.urlProvider.`val$exceptionMessage` + "/v1/register"
            val json = JSONObject()
            // libraryId goes as a JSON string, so 42 is sent as "42", not as a number.
            json.put("libraryId", libraryId.toString())
            // A blank card, pin or name (empty or whitespace only) is left out of the JSON
            // entirely rather than sent as an empty string. Email and password below are always
            // sent, even when blank.
            if (!StringsKt.isBlank(libraryCard)) {
                json.put("libraryCard", libraryCard)
            }
            if (!StringsKt.isBlank(libraryPin)) {
                json.put("libraryPin", libraryPin)
            }
            if (!StringsKt.isBlank(firstName)) {
                json.put("firstName", firstName)
            }
            if (!StringsKt.isBlank(lastName)) {
                json.put("lastName", lastName)
            }
            json.put("email", email)
            json.put("password", password)
            // Both consent flags are sent as the strings "true" or "false" rather than JSON
            // booleans. The push consent uses the key "notificationConsent", not the parameter
            // name.
            json.put("emailConsent", emailConsent.toString())
            json.put("notificationConsent", pushNotificationConsent.toString())
            val body = json.toString()
            val parser = `RestWebServiceImpl$$ExternalSyntheticLambda0`(restWebService, 19)
            // registerPatron is the only call here that supplies both a parser and an error
            // parser.
            val errorParser = `RestWebServiceImpl$$ExternalSyntheticLambda0`(restWebService, 20)
            httpClient.execute(
                Request(Method.POST, url, null, null, body, false, null, false, 0, null, parser, errorParser, 2012)
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun requestLibrary(
        email: String,
        zipCode: String
    ): Response {
        return try {
            val httpClient = restWebService.httpClient
            val url = restWebService.urlProvider.`val$exceptionMessage` + "/v1/register/without-library"
            val json = JSONObject()
            json.put("email", email)
            // zipCode is sent under the key "postal".
            json.put("postal", zipCode)
            val body = json.toString()
            val parser = `SerializersCacheKt$$ExternalSyntheticLambda0`(27)
            httpClient.execute(
                Request(Method.POST, url, null, null, body, false, null, false, 0, null, parser, null, 6108)
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun updateAudioBookBookmark(bookmark: AudiobookBookmark): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapMutation(QueryBuilder.mutationToUpdateAudioBookBookmark(bookmark))
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `BingeWebServiceImpl$$ExternalSyntheticLambda0`(graphQLWebService, 17), null, 5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun resetPassword(email: String): Response {
        return try {
            // The reset is a DELETE with email and mobile=true in the parameter map and no body.
            restWebService.httpClient.execute(
                Request(
                    Method.DELETE, restWebService.urlProvider.`val$exceptionMessage` + "/v2/users/password/reset",
                    null, MapsKt__MapsKt.mapOf(Pair("email", email), Pair("mobile", "true")), null, false, null,
                    false, 0, null, null, null, 8172
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun search(criteria: SearchCriteria): Response {
        return try {
            val httpClient = graphQLWebService.instanceRegistry as EmptyStrongMemoryCache
            val url = graphQLWebService.scopeRegistry as String
            val body = Koin.wrapQuery(
                QueryBuilder.queryForSearch(
                    criteria,
                    " found aggregations { name buckets { key value } } hits { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } } algorithm"
                )
            )
            httpClient.execute(
                Request(
                    Method.POST, url, graphQLWebService.logger as Map<String, String>, null, body, true, null,
                    false, 0, null, `SerializersCacheKt$$ExternalSyntheticLambda0`(graphQLWebService, 20), null, 5784
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun sendForgotKidsModePinEmail(pin: String): Response {
        return try {
            val httpClient = restWebService.httpClient
            val url = restWebService.urlProvider.`val$exceptionMessage` + "/v2/users/pin"
            val json = JSONObject()
            // The pin travels in a JSON body under the key "pin".
            json.put("pin", pin)
            val body = json.toString()
            httpClient.execute(
                Request(Method.POST, url, null, null, body, true, null, false, 0, null, null, null, 8092)
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun validateLibraryCredentials(
        libraryId: Long,
        libraryCard: String,
        libraryPin: String,
        provisionalCard: Boolean,
        location: Location?
    ): Response {
        return try {
            // Without a location, an empty map fills this slot. With one, latitude and longitude
            // are sent as decimal strings; for example 40.5 and -74.25 become "40.5" and "-74.25".
            val locationParams = if (location == null) EmptyMap.INSTANCE else MapsKt__MapsKt.mapOf(
                Pair("latitude", location.latitude.toString()),
                Pair("longitude", location.longitude.toString())
            )
            val httpClient = restWebService.httpClient
            val url = restWebService.urlProvider.`val$exceptionMessage` + "/v1/register/library-check"
            val json = JSONObject()
            json.put("libraryId", libraryId.toString())
            if (!StringsKt.isBlank(libraryCard)) {
                json.put("libraryCard", libraryCard)
            }
            if (!StringsKt.isBlank(libraryPin)) {
                json.put("libraryPin", libraryPin)
            }
            // provisional is added only when true, so a false flag leaves the key absent. It goes
            // as a JSON boolean, unlike registerPatron's string booleans.
            if (provisionalCard) {
                json.put("provisional", provisionalCard)
            }
            val body = json.toString()
            // The error parser is a reference to RestWebServiceImpl.parseRegistrationErrorType,
            // which maps an error JSONObject to a RegistrationErrorType. This request has no
            // success parser.
            val errorParser = `JobKt__JobKt$invokeOnCompletion$1`(
                1, restWebService, RestWebServiceImpl::class.java, "parseRegistrationErrorType",
                "parseRegistrationErrorType(Lorg/json/JSONObject;)Lcom/soldavo/android/bean/RegistrationErrorType;",
                0, 20
            )
            httpClient.execute(
                Request(
                    Method.POST, url, locationParams, null, body, false, null, false, 60000, null, null,
                    errorParser, 3544
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun cancelHold(userId: String, holdRecord: HoldRecord): Response {
        // patronId comes from holdRecord and userId from the caller. The URL builder combines both
        // with the hold id.
        return try {
            (holdsWebService.cacheResponse as EmptyStrongMemoryCache).execute(
                Request(
                    Method.DELETE,
                    (holdsWebService.networkRequest as Joiner).userPatronHoldsUrl(
                        holdRecord.patronId, userId, holdRecord.id
                    ),
                    null, null, null, true, null, false, 0, null, null, null, 8124
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun declineHold(userId: String, holdRecord: HoldRecord): Response {
        return try {
            (holdsWebService.cacheResponse as EmptyStrongMemoryCache).execute(
                Request(
                    Method.PUT,
                    (holdsWebService.networkRequest as Joiner).userPatronDeclineHoldUrl(
                        holdRecord.patronId, userId, holdRecord.id
                    ),
                    null, null, null, true, null, false, 0, null, null, null, 8124
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getHoldStatusForPatronWithId(patronId: Long, userId: String): Response {
        return try {
            // On holdsWebService, cacheResponse is the HTTP client and networkRequest the Joiner
            // URL builder. A wrong type fails its cast inside the try and becomes an
            // ErrorResponse.
            val httpClient = holdsWebService.cacheResponse as EmptyStrongMemoryCache
            val request = Request(
                Method.GET, (holdsWebService.networkRequest as Joiner).userPatronHoldsStatusUrl(patronId, userId),
                null, null, null, true, null, false, 0, null,
                `HoldsWebServiceImpl$$ExternalSyntheticLambda0`(holdsWebService, 3), null, 6076
            )
            httpClient.execute(request)
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getHoldWithId(userId: String, holdId: String): Response {
        return try {
            val httpClient = holdsWebService.cacheResponse as EmptyStrongMemoryCache
            val request = Request(
                Method.GET, (holdsWebService.networkRequest as Joiner).userHoldsUrl(userId, holdId), null,
                null, null, true, null, false, 0, null,
                `HoldsWebServiceImpl$$ExternalSyntheticLambda0`(holdsWebService, 5), null, 6076
            )
            httpClient.execute(request)
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getHoldsForUser(userId: String): Response {
        return try {
            val httpClient = holdsWebService.cacheResponse as EmptyStrongMemoryCache
            // userHoldsUrl is reused with an empty hold id instead of a separate list URL.
            // getHoldWithId passes a real id to the same builder.
            val request = Request(
                Method.GET, (holdsWebService.networkRequest as Joiner).userHoldsUrl(userId, ""), null,
                null, null, true, null, true, 0, null,
                `HoldsWebServiceImpl$$ExternalSyntheticLambda0`(holdsWebService, 7), null, 5820
            )
            httpClient.execute(request)
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun snoozeHold(userId: String, holdRecord: HoldRecord): Response {
        return try {
            (holdsWebService.cacheResponse as EmptyStrongMemoryCache).execute(
                Request(
                    Method.PUT,
                    (holdsWebService.networkRequest as Joiner).userPatronSnoozeHoldUrl(
                        holdRecord.patronId, userId, holdRecord.id
                    ),
                    null, null, null, true, null, false, 0, null,
                    `HoldsWebServiceImpl$$ExternalSyntheticLambda0`(holdsWebService, 0), null, 6076
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun suspendHold(userId: String, holdRecord: HoldRecord): Response {
        return try {
            (holdsWebService.cacheResponse as EmptyStrongMemoryCache).execute(
                Request(
                    Method.PUT,
                    (holdsWebService.networkRequest as Joiner).userPatronSuspendHoldUrl(
                        holdRecord.patronId, userId, holdRecord.id
                    ),
                    null, null, "{}", true, null, false, 0, null, null, null, 8092
                )
            )
        } catch (e: Throwable) {
            // suspendHold sends "{}" as the body, whereas unsuspendHold sends none.
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun unsuspendHold(userId: String, holdRecord: HoldRecord): Response {
        return try {
            (holdsWebService.cacheResponse as EmptyStrongMemoryCache).execute(
                Request(
                    Method.PUT,
                    (holdsWebService.networkRequest as Joiner).userPatronUnsuspendUrl(
                        holdRecord.patronId, userId, holdRecord.id
                    ),
                    null, null, null, true, null, false, 0, null, null, null, 8124
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun cancelTitleRequest(userId: String, holdRecord: HoldRecord): Response {
        return try {
            (holdsWebService.cacheResponse as EmptyStrongMemoryCache).execute(
                Request(
                    Method.DELETE,
                    (holdsWebService.networkRequest as Joiner).userPatronTitleRequestsUrl(
                        holdRecord.patronId, userId, holdRecord.id
                    ),
                    null, null, null, true, null, false, 0, null, null, null, 8124
                )
            )
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getRequestWithId(userId: String, holdId: String): Response {
        return try {
            val httpClient = holdsWebService.cacheResponse as EmptyStrongMemoryCache
            val request = Request(
                Method.GET, (holdsWebService.networkRequest as Joiner).userTitleRequestsUrl(userId, holdId),
                null, null, null, true, null, false, 0, null,
                `HoldsWebServiceImpl$$ExternalSyntheticLambda0`(holdsWebService, 6), null, 6076
            )
            httpClient.execute(request)
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getTitleRequestsForUser(userId: String): Response {
        return try {
            val httpClient = holdsWebService.cacheResponse as EmptyStrongMemoryCache
            // userTitleRequestsUrl is reused with an empty id, as getHoldsForUser does for holds.
            val request = Request(
                Method.GET, (holdsWebService.networkRequest as Joiner).userTitleRequestsUrl(userId, ""), null,
                null, null, true, null, true, 0, null,
                `HoldsWebServiceImpl$$ExternalSyntheticLambda0`(holdsWebService, 2), null, 5820
            )
            httpClient.execute(request)
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }

    fun getTitleRequestsStatusForPatronWithId(patronId: Long, userId: String): Response {
        return try {
            val httpClient = holdsWebService.cacheResponse as EmptyStrongMemoryCache
            val request = Request(
                Method.GET,
                (holdsWebService.networkRequest as Joiner).userPatronTitleRequestsStatusUrl(patronId, userId), null,
                null, null, true, null, false, 0, null,
                `HoldsWebServiceImpl$$ExternalSyntheticLambda0`(holdsWebService, 8), null, 6076
            )
            httpClient.execute(request)
        } catch (e: Throwable) {
            ErrorResponse(null, null, null, null, null, false, 63)
        }
    }
}
