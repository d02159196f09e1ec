/*
 * Turns each caller-facing operation into a Request and runs it on one sub-service's httpClient,
 * returning whatever that client returns. The init block builds one sub-service per base URL, and
 * the constructor hands the same client object to nine of them. GraphQL operations assemble query
 * text with QueryBuilder or Query blocks and usually wrap it with wrapQuery or wrapMutation. They
 * then POST it to graphQLWebService.url with its default headers. REST, holds and playback
 * operations join a base URL or URL-provider path with a method, form or JSON body. Parsing
 * happens later, inside the client, through the responseParser each Request carries, and some
 * requests also pass a cache key. No call order is required; the only state the class keeps is the
 * service fields and the lazily built KMM service.
 */
@file:Suppress("UNCHECKED_CAST")

package com.soldavo.android.webservices.manager

import android.location.Location

import com.soldavo.android.audio.AudiobookBookmark
import com.soldavo.android.bean.ErrorReport
import com.soldavo.android.bean.HoldRecord
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.ui.ebook.presenter.reflowable.Bookmark
import com.soldavo.android.util.getICUFormatLocale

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
import com.soldavo.android.webservices.JSONResponseParser
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.ServerResponse
import com.soldavo.android.webservices.WebServiceAudience
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import com.soldavo.android.webservices.client.util.HttpRequestUtil
import com.soldavo.android.webservices.kmm.KMMWebService
import com.soldavo.android.webservices.manager.graphql.GraphQLModel

import org.json.JSONObject
import com.soldavo.android.bean.PlaybackRecord
import com.soldavo.android.bean.PublisherSort
import com.soldavo.android.ui.ebook.presenter.reflowable.Highlight

// Facade over the REST, GraphQL, holds, playback, analytics and chat assistant services;
// any failure while building or executing a request yields a generic ErrorResponse.
class WebServiceImpl(
    urls: WebServiceUrlProviderImpl,
    httpClient: HttpUrlConnectionClient,
    deviceId: String
) : WebService {

    @JvmField
    val gatewayWebService: GatewayWebServiceImpl

    /**
     * Every GraphQL method reads three things from this service on each call: url as the single
     * endpoint, defaultHeaders, and httpClient. GraphQLResponseMapper and EbookResponseMapper are
     * also built over it.
     */
    @JvmField
    val graphQLWebService: GraphQLWebServiceImpl

    /**
     * Supplies the REST base URL and the named URL builders through urlProvider, plus the client
     * for REST calls. RestResponseMapper and RestLibrariesOrEmailResponseMapper are built over it,
     * and validateLibraryCredentials uses its parseRegistrationErrorType as the error parser.
     */
    @JvmField
    val restWebService: RestWebServiceImpl

    /**
     * Handed out unchanged by getLicenseWebService; no request in this class is built on it.
     */
    @JvmField
    val licenseWebService: LicenseWebServiceImpl

    /**
     * The only service built with deviceId. getPlaybackPosition and the ebook position setters use
     * its urlProvider and client, and sendPlayEvent and setPlaybackPosition are passed to it
     * whole.
     */
    @JvmField
    val playbackWebService: PlaybackWebServiceImpl

    /**
     * Used by the hold and title-request methods. Its URL provider builds each path from userId
     * plus a patron id and/or hold id, and ServerResponseMapper is built over it.
     */
    @JvmField
    val holdsWebService: HoldsWebServiceImpl

    /**
     * Handed out unchanged by getBingeWebService.
     */
    @JvmField
    val bingeWebService: BingeWebServiceImpl

    /**
     * logEvent hands its property map straight to this service, with no try block in between.
     */
    @JvmField
    val businessAnalyticsWebService: BusinessAnalyticsWebServiceImpl

    /**
     * Built from a bare base URL rather than a URL provider. initializeSession, prompt and the two
     * teaser refresh calls pass straight through to it.
     */
    @JvmField
    val chatAssistantWebService: HootieChatAssistantWebService

    /**
     * Held as a Lazy so the KMM service is not constructed until kmmWebService is first read.
     * Kotlin's default lazy is synchronized, so two threads reading at the same moment still get
     * one instance.
     */
    @JvmField
    val kmmWebServiceDelegate: Lazy<KMMWebService>

    /**
     * Returns the single instance built in init, so every caller shares the same license service.
     */
    override fun getLicenseWebService(): LicenseWebService = licenseWebService

    /**
     * Returns the single binge service built in init, so every caller shares it.
     */
    override fun getBingeWebService(): BingeWebService = bingeWebService

    /**
     * Each service takes its base URL from urls, which reads them from the Environment once.
     */
    init {
        // The gateway, GraphQL, REST, license, playback, holds, binge, analytics and chat services
        // all receive the same httpClient object passed to the constructor.
        gatewayWebService = GatewayWebServiceImpl(GatewayWebServiceUrlProviderImpl(urls.gatewayBaseUrl), httpClient)
        // Unlike most services here, GraphQL takes the bare base URL instead of a URL provider.
        // The methods below read graphQLWebService.url as the one endpoint for both queries and
        // mutations.
        graphQLWebService = GraphQLWebServiceImpl(urls.graphQLBaseUrl, httpClient)
        restWebService = RestWebServiceImpl(RestWebServiceUrlProviderImpl(urls.restBaseUrl), httpClient)
        licenseWebService = LicenseWebServiceImpl(LicenseWebServiceUrlProviderImpl(urls.licenseBaseUrl), httpClient)
        // deviceId goes only to the playback service; no other service or request in this class
        // receives it.
        playbackWebService = PlaybackWebServiceImpl(PlaybackWebServiceUrlProviderImpl(urls.playbackBaseUrl), httpClient, deviceId)
        holdsWebService = HoldsWebServiceImpl(HoldsWebServiceUrlProviderImpl(urls.holdsBaseUrl), httpClient)
        bingeWebService = BingeWebServiceImpl(BingeWebServiceUrlProviderImpl(urls.bingeBaseUrl), httpClient)
        businessAnalyticsWebService = BusinessAnalyticsWebServiceImpl(BusinessAnalyticsUrlProviderImpl(urls.analyticsBaseUrl), httpClient)
        // The chat service also takes a bare URL, like GraphQL.
        chatAssistantWebService = HootieChatAssistantWebService(urls.hootieBaseUrl, httpClient)
        // The KMM service is not built in init. The lazy delegate creates it on the first
        // kmmWebService read and hands back that same instance afterwards.
        kmmWebServiceDelegate = lazy { KMMWebService() }
    }

    /**
     * Sends a GET to the REST base URL plus "/v2/patrons/downloads/" plus the raw mediaKey; for
     * example, "abc" gives baseUrl + "/v2/patrons/downloads/abc". No responseParser is set, so the
     * caller gets the client's result without a mapper.
     */
    override fun checkDASHContentDownloadable(mediaKey: String): Response {
        return try {
            restWebService.httpClient.execute(
                Request(
                    method = Method.GET,
                    url = restWebService.urlProvider.baseUrl + "/v2/patrons/downloads/" + mediaKey,
                    useAuthToken = true
                )
            )
        } catch (e: Throwable) {
            // Catching Throwable, not only Exception, means errors as well as exceptions raised
            // while building the Request or inside execute end here. The cause is dropped, so a
            // caller cannot tell a bad argument from a network failure. The same pattern closes
            // every method that builds its own Request.
            ErrorResponse()
        }
    }

    /**
     * Takes no arguments: the PUT names no user or patron and sends no body, so only the auth
     * token goes with it. No parser is attached.
     */
    fun clearHistory(): Response {
        return try {
            restWebService.httpClient.execute(
                Request(
                    method = Method.PUT,
                    url = restWebService.urlProvider.baseUrl + "/v2/borrowed/history/clear",
                    useAuthToken = true
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * The circulationId argument is passed to borrowContentUrl as titleId, together with userId
     * and patronId. All three are named arguments, so reordering the method's own parameters
     * cannot swap them. The reply is mapped by RestResponseMapper built with 7.
     */
    override fun borrowContentForUser(circulationId: Long, patronId: Long, userId: String): Response {
        return try {
            restWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = restWebService.urlProvider.borrowContentUrl(userId = userId, patronId = patronId, titleId = circulationId),
                    useAuthToken = true,
                    responseParser = RestResponseMapper(restWebService, 7)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Sends the token and both password fields in one JSON body via PUT. The two passwords are not
     * compared here, and useAuthToken is not set.
     */
    fun changePassword(token: String, password: String, confirmPassword: String): Response {
        return try {
            val httpClient = restWebService.httpClient
            val url = restWebService.urlProvider.baseUrl + "/v2/users/password"
            // JSONObject.put keeps all three keys even when a value is empty, so an empty password
            // goes out as "" rather than being left out.
            val json = JSONObject()
            json.put("token", token)
            json.put("password", password)
            json.put("confirmPassword", confirmPassword)
            val body = json.toString()
            val parser = RestResponseMapper(restWebService, 22)
            httpClient.execute(
                Request(method = Method.PUT, url = url, jsonBody = body, responseParser = parser)
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * This path has no /v2 prefix, unlike the other patron paths. The GET sends the auth token,
     * and RestResponseMapper built with 4 reads the answer.
     */
    fun checkShouldPromptForAppReview(): Response {
        return try {
            restWebService.httpClient.execute(
                Request(
                    method = Method.GET,
                    url = restWebService.urlProvider.baseUrl + "/patrons/should-review",
                    useAuthToken = true,
                    responseParser = RestResponseMapper(restWebService, 4)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun fetchEmail(patronId: Long, libraryCard: String): Response {
        return try {
            val httpClient = restWebService.httpClient
            // Fills {library_id} with patronId and {card} with the raw card string. For example,
            // 12 and "ABC" give "/libraries/12/card/ABC/email". The card is not URL-encoded here,
            // and useAuthToken is not set.
            val path = "/libraries/{library_id}/card/{card}/email".replace("{library_id}", patronId.toString()).replace("{card}", libraryCard)
            val url = restWebService.urlProvider.baseUrl + path
            val parser = RestLibrariesOrEmailResponseMapper(restWebService, 1)
            httpClient.execute(
                Request(method = Method.GET, url = url, responseParser = parser)
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * libraryId reaches queryForGenres as kindId, with TOP_LEVEL and Audience.ALL, so the body
     * does not depend on the user's audience. The cache key carries only the id, so 3 gives
     * "GENRES-TOP-3". jsonToGenresList parses the body inline.
     */
    fun getAllTopLevelGenres(libraryId: Long): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val audience = Audience.ALL
            val body = GraphQLWebServiceImpl.wrapQuery(
                QueryBuilder.queryForGenres(kindId = libraryId, type = QueryBuilder.GenreType.TOP_LEVEL, audience = audience)
            )
            val cacheKey = "GENRES-TOP-$libraryId"
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = { JSONResponseParser.jsonToGenresList(it.responseBody) }
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Same shape as getAllTopLevelGenres but for subjects. The key is built from the id, so 3
     * gives "SUBJECTS-TOP-3", and the result goes through WebServiceResponseMapper(14) instead of
     * an inline parser.
     */
    fun getAllTopLevelSubjects(libraryId: Long): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val audience = Audience.ALL
            val body = GraphQLWebServiceImpl.wrapQuery(
                QueryBuilder.queryForSubjects(kindId = libraryId, type = QueryBuilder.SubjectType.TOP_LEVEL, audience = audience)
            )
            val cacheKey = "SUBJECTS-TOP-$libraryId"
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = WebServiceResponseMapper(14)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * A plain pass-through with no try block, so any exception thrown by the chat service reaches
     * the caller instead of becoming an ErrorResponse.
     */
    override fun getAllTitleTeaserRefresh(economyInfos: ArrayList<*>): Response {
        return chatAssistantWebService.getAllTitleTeaserRefresh(economyInfos)
    }

    fun getAlsoBorrowedTitles(titleId: Long): Response {
        return try {
            val httpClient = restWebService.httpClient
            // The title id is put into the path; 77 gives "/titles/77/also-borrowed" and the cache
            // key "ALSO-BORROWED-77". The request also asks for the kids-mode header.
            val path = "/titles/{title_id}/also-borrowed".replace("{title_id}", titleId.toString())
            val url = restWebService.urlProvider.baseUrl + path
            val cacheKey = "ALSO-BORROWED-$titleId"
            httpClient.execute(
                Request(
                    method = Method.GET,
                    url = url,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    useKidsModeHeader = true,
                    responseParser = RestResponseMapper(restWebService, 10)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override fun getArtistProfile(artistId: Long): Response {
        return try {
            val httpClient = restWebService.httpClient
            // The query string idtype=cloudsearch is part of the path template, so 9 gives
            // "/artists/9?idtype=cloudsearch". The request sets the kids-mode header and the auth
            // token, and has no cache key.
            val path = "/artists/{artist_id}?idtype=cloudsearch".replace("{artist_id}", artistId.toString())
            val url = restWebService.urlProvider.baseUrl + path
            httpClient.execute(
                Request(
                    method = Method.GET,
                    url = url,
                    useAuthToken = true,
                    useKidsModeHeader = true,
                    responseParser = RestResponseMapper(restWebService, 24)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Credentials go as the form fields username and password, and useAuthToken is not set.
     * RestResponseMapper built with 17 maps the reply.
     */
    fun getAuthToken(username: String, password: String): Response {
        return try {
            restWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = restWebService.urlProvider.baseUrl + "/tokens",
                    formBody = mapOf(Pair("username", username), Pair("password", password)),
                    responseParser = RestResponseMapper(restWebService, 17)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * The criteria object goes whole to queryForBingePassBundleContent. No cache key is set, so
     * each call builds and sends a fresh request.
     */
    fun getBingePassBundledListItems(
        criteria: CuratedBingePassContentCriteria
    ): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val body = GraphQLWebServiceImpl.wrapQuery(QueryBuilder.queryForBingePassBundleContent(criteria))
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = WebServiceResponseMapper(12)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getBorrowedTitlesSummaries(): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // The map only holds the block's arguments. It is filled directly and handed to the
            // QueryBlock.
            val arguments = Query.ObjectQueryParameter()
            val criteria = Query.ObjectQueryParameter()
            // Page 1 with Int.MAX_VALUE as its size asks for all current borrows in a single page.
            // Only id, bingePassType and kind name are selected, far fewer fields than
            // getBorrowedTitles requests.
            QueryBuilder.addPagination(criteria, 1, Int.MAX_VALUE)
            arguments.keyValues.put("criteria", criteria)
            val body = GraphQLWebServiceImpl.wrapQuery(
                listOf(
                        Query.QueryBlock("currentlyBorrowed", arguments, "id bingePassType kind { name }")
                    ).joinToString(" ")
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = WebServiceResponseMapper(28)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * The audience argument is used only in the cache key below. The query itself is built with
     * Audience.ALL whatever value is passed.
     */
    fun getCollectionTitles(libraryId: Long, audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val dateRange = DateRange.ALL
            val allAudiences = Audience.ALL
            val comicType = ComicType.ALL
            val availability = AvailabilityType.ALL_TITLES
            val licenseType = LicenseType.NONE
            // SearchPagination gets 0, 3 and 0 here, unlike the SearchPagination(1, 25) the
            // recent-title searches use.
            val pagination = SearchPagination(0, 3, 0)
            val sort = Sort.NONE
            // queryForSearch receives its arguments by position: empty strings, zeros and four
            // false flags, then libraryId, the ALL values, ALL_TITLES, LicenseType.NONE, the
            // pagination, Sort.NONE and the selection string last. Any change to that builder's
            // parameter order would silently shift these values.
            val body = GraphQLWebServiceImpl.wrapQuery(
                QueryBuilder.queryForSearch(
                    "", 0L, "", "", libraryId, 0L, "", 0L, 0L, "", 0L, "", 0L, "",
                    0L, "", false, false, false, false, allAudiences, availability, licenseType, 0, dateRange,
                    dateRange, 0L, comicType, pagination, sort,
                    " found aggregations { name buckets { key value } } hits { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } } algorithm"
                )
            )
            // Both libraryId and the audience's string form go into the key. Calls that differ
            // only in audience therefore get separate keys even though their bodies match.
            val cacheKey = "COLLECTION-$libraryId-$audience"
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = WebServiceResponseMapper(18)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getCircForTitle(titleId: Long): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val arguments = Query.ObjectQueryParameter()
            val criteria = Query.ObjectQueryParameter()
            // The criteria object holds only the title id; it is nested under "criteria" in the
            // block's arguments. Only the circulation fields and the patron id are selected, and
            // WebServiceResponseMapper(25) maps the result.
            criteria.keyValues.put("id", titleId)
            arguments.keyValues.put("criteria", criteria)
            val body = GraphQLWebServiceImpl.wrapQuery(
                listOf(
                        Query.QueryBlock(
                            "title", arguments,
                            "circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } }"
                        )
                    ).joinToString(" ")
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = WebServiceResponseMapper(25)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Asks for favorite items of type TITLE. The filter's query, license type, availability,
     * audience and both dates are unpacked in order, followed by the sort. No cache key is set, so
     * changing page or filter always sends a new request.
     */
    fun getFavoriteTitles(
        libraryId: Long,
        filter: FavoritesFilter,
        sort: FavoritesSort,
        page: Int,
        pageSize: Int
    ): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val body = GraphQLWebServiceImpl.wrapQuery(
                QueryBuilder.queryForFavoriteItem(
                    FavoriteItemType.TITLE, libraryId, page, pageSize, filter.query, filter.licenseType,
                    filter.availabilityType, filter.audience, filter.releaseDate, filter.displayDate, sort
                )
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = WebServiceResponseMapper(13)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Page defaults to 1 and pageSize to 25. KindSearchResponseMapper is built with the same kind
     * used in the query, so the mapped result stays tied to that kind; getPopularTitles builds the
     * same mapper with 3 instead of 0.
     */
    fun getFeaturedTitles(
        kind: Kind,
        licenseType: LicenseType,
        audience: Audience,
        page: Int = 1,
        pageSize: Int = 25
    ): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val body = GraphQLWebServiceImpl.wrapQuery(
                QueryBuilder.queryForFeaturedTitles(kind, licenseType, audience, page, pageSize)
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = KindSearchResponseMapper(kind, 0)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override fun getFilterLabels(): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // The two built queries are joined with no separator into one wrapped body, so a
            // single POST returns both kinds and languages. The fixed key "FILTER-LABELS" holds no
            // user, library or locale part, unlike getEnabledKinds.
            val body = GraphQLWebServiceImpl.wrapQuery(
                Query("kinds", null, "id plural").buildQuery() +
                    Query("languages", null, "id name label").buildQuery()
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = "FILTER-LABELS",
                    responseParser = GraphQLResponseMapper(graphQLWebService, 0)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Raw query text, libraryId and audience all form the key, so each distinct search string gets
     * its own key; the body is mapped by GraphQLResponseMapper(graphQLWebService, 15).
     */
    fun getGenres(query: String, libraryId: Long, audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val body = GraphQLWebServiceImpl.wrapQuery(
                QueryBuilder.queryForGenres(query = query, kindId = libraryId, audience = audience)
            )
            val cacheKey = "GENRES-$query-$libraryId-$audience"
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = GraphQLResponseMapper(graphQLWebService, 15)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Builds the query from titleId and kindName, without a cache key;
     * WebServiceResponseMapper(26) maps the result.
     */
    fun getBundledPlayableContents(titleId: Long, kindName: KindName): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val body = GraphQLWebServiceImpl.wrapQuery(QueryBuilder.queryForBundledPlayableContents(titleId, kindName))
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = WebServiceResponseMapper(26)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * GraphQLResponseMapper(graphQLWebService, 27) is the same mapper getCollectionsOfType uses,
     * so both methods return the same result shape.
     */
    fun getCollections(
        query: String,
        libraryId: Long,
        audience: Audience
    ): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val body = GraphQLWebServiceImpl.wrapQuery(
                QueryBuilder.queryForCollections(query = query, kindId = libraryId, audience = audience)
            )
            val cacheKey = "COLLECTIONS-$query-$libraryId-$audience"
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = GraphQLResponseMapper(graphQLWebService, 27)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override fun getEnabledKinds(): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val arguments = Query.ObjectQueryParameter()
            val criteria = Query.ObjectQueryParameter()
            // Only enabled kinds are requested; singular and plural labels are selected alongside
            // id, name and the enabled flag.
            criteria.keyValues.put("isEnabled", true)
            arguments.keyValues.put("criteria", criteria)
            val body = GraphQLWebServiceImpl.wrapQuery(
                listOf(
                        Query.QueryBlock("kinds", arguments, "id name enabled singular plural")
                    ).joinToString(" ")
            )
            // The key ends with the ICU locale string from getICUFormatLocale, so each locale gets
            // its own cache entry for the kind labels.
            val cacheKey = "ENABLED-KINDS-" + getICUFormatLocale()
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = WebServiceResponseMapper(23)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getBrowseKindGenreSummaries(kindId: Long): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // Uses the CAROUSEL genre type, selects only id and name, and asks for page 1 with 20
            // items. For example, kindId 6 gives the key "BROWSE-KIND-GENRES-6".
            val body = GraphQLWebServiceImpl.wrapQuery(
                QueryBuilder.queryForGenres(kindId = kindId, type = QueryBuilder.GenreType.CAROUSEL, searchSingleLevel = "id name", pagination = SearchPagination(1, 20))
            )
            val cacheKey = "BROWSE-KIND-GENRES-$kindId"
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = GraphQLResponseMapper(graphQLWebService, 28)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Takes a WebServiceAudience, not the Audience enum used by most methods here. No cache key is
     * set, and WebServiceResponseMapper(21) is shared with getRecommended and
     * getRecommendedTitles.
     */
    fun getHomeRecommendedTitles(availability: AvailabilityType, audience: WebServiceAudience): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val body = GraphQLWebServiceImpl.wrapQuery(QueryBuilder.queryForRecommended(audience = audience, availability = availability))
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = WebServiceResponseMapper(21)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getHomeSearchCollection(audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // Asks for HOME collections, page 1 with size 1, so at most one collection comes back.
            val body = GraphQLWebServiceImpl.wrapQuery(
                QueryBuilder.queryForCollections(type = QueryBuilder.CollectionType.HOME, audience = audience, page = 1, pageSize = 1)
            )
            // Built from audience.name; CHILDREN gives "SEARCH-COLLECTIONS-BROWSE-HOME-CHILDREN".
            val cacheKey = "SEARCH-COLLECTIONS-BROWSE-HOME-" + audience.name
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = WebServiceResponseMapper(24)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getHomeStaticPromos(audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // Requests home promos with marquee off; the key is "PROMOS-HOME-" plus audience.name,
            // and jsonToPromoList parses the body inline.
            val body = GraphQLWebServiceImpl.wrapQuery(QueryBuilder.queryForPromo(home = true, marquee = false, audience = audience))
            val cacheKey = "PROMOS-HOME-" + audience.name
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = { JSONResponseParser.jsonToPromoList(it.responseBody) }
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * useAuthToken is not set, and the single form field for-ip=true travels on a GET. How a form
     * body is placed on a GET is decided by the client, not here.
     */
    override fun getIPAuthenticatedLibraries(): Response {
        return try {
            restWebService.httpClient.execute(
                Request(
                    method = Method.GET,
                    url = restWebService.urlProvider.baseUrl + "/libraries",
                    formBody = mapOf(Pair("for-ip", "true")),
                    responseParser = RestResponseMapper(restWebService, 2)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    // The first read runs the lazy initializer.
    val kmmWebService: KMMWebService
        get() = kmmWebServiceDelegate.value

    /**
     * The block has no arguments and selects id, name and label, the same fields as the languages
     * part of getFilterLabels. The key is the fixed "LANGUAGES".
     */
    fun getLanguages(): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val body = GraphQLWebServiceImpl.wrapQuery(
                listOf(Query.QueryBlock("languages", null, "id name label")).joinToString(" ")
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = "LANGUAGES",
                    responseParser = { JSONResponseParser.jsonToLanguages(it.responseBody) }
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override fun getLendingInfo(patronId: Long, userId: String): Response {
        return try {
            val httpClient = restWebService.httpClient
            // No method is given, so this request uses Request's default method.
            // fetchLendingInfoUrl builds the URL from userId and patronId, and RestResponseMapper
            // built with 5 maps the reply.
            val request = Request(
                url = restWebService.urlProvider.fetchLendingInfoUrl(userId, patronId),
                useAuthToken = true,
                responseParser = RestResponseMapper(restWebService, 5)
            )
            httpClient.execute(request)
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getLendingMessagesForPatron(patronId: Long, userId: String): Response {
        return try {
            val httpClient = restWebService.httpClient
            // Uses the same fetchLendingInfoUrl as getLendingInfo but sets GET explicitly and maps
            // with RestResponseMapper built with 9, so the two return different shapes from the
            // same address.
            val request = Request(
                method = Method.GET,
                url = restWebService.urlProvider.fetchLendingInfoUrl(userId, patronId),
                useAuthToken = true,
                responseParser = RestResponseMapper(restWebService, 9)
            )
            httpClient.execute(request)
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getLibrary(libraryId: Long): Response {
        return try {
            val httpClient = restWebService.httpClient
            // The id is appended straight to "/libraries/"; 12 gives baseUrl + "/libraries/12" and
            // the key "LIBRARY-12".
            val url = restWebService.urlProvider.baseUrl + "/libraries/" + libraryId
            val cacheKey = "LIBRARY-$libraryId"
            httpClient.execute(
                Request(
                    method = Method.GET,
                    url = url,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = RestResponseMapper(restWebService, 6)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getMangaMarqueePromos(audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // The promo query is prefixed with "marquee: ", which in GraphQL syntax is an alias:
            // it names the field that follows in the reply.
            val body = GraphQLWebServiceImpl.wrapQuery(
                "marquee: " + QueryBuilder.queryForPromo(marquee = true, audience = audience, isManga = true)
            )
            val cacheKey = "MANGA-MARQUEE-PROMOS-$audience"
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = WebServiceResponseMapper(10)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override fun getMangaSearchCollections(audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // Asks for manga BROWSE collections, page 1 with Int.MAX_VALUE as the size, so all of
            // them come back in one page. CHILDREN gives the key
            // "MANGA-COLLECTIONS-CURATED-SEARCH-CHILDREN".
            val body = GraphQLWebServiceImpl.wrapQuery(
                QueryBuilder.queryForCollections(type = QueryBuilder.CollectionType.BROWSE, audience = audience, isManga = true, page = 1, pageSize = Int.MAX_VALUE)
            )
            val cacheKey = "MANGA-COLLECTIONS-CURATED-SEARCH-" + audience.name
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = GraphQLResponseMapper(graphQLWebService, 26)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override fun getMangaStaticPromos(audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // Manga promos with marquee off; the key uses the audience's string form rather than
            // .name, and GraphQLResponseMapper(graphQLWebService, 20) maps the body.
            val body = GraphQLWebServiceImpl.wrapQuery(QueryBuilder.queryForPromo(marquee = false, audience = audience, isManga = true))
            val cacheKey = "MANGA-STATIC-PROMOS-$audience"
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = GraphQLResponseMapper(graphQLWebService, 20)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getMarqueePromosForKind(kindId: Long): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // The same "marquee: " alias as in getMangaMarqueePromos, here filtered by kindId. For
            // example, 4 gives the key "MARQUEE-PROMOS-FOR-KIND-4", and jsonToMarqueePromos parses
            // the body inline.
            val body = GraphQLWebServiceImpl.wrapQuery(
                "marquee: " + QueryBuilder.queryForPromo(kindId = kindId, marquee = true)
            )
            val cacheKey = "MARQUEE-PROMOS-FOR-KIND-$kindId"
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = { JSONResponseParser.jsonToMarqueePromos(it.responseBody) }
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getPatronHoldSettings(patronId: Long, userId: String): Response {
        return try {
            val httpClient = restWebService.httpClient
            // A GET on updatePatronSettingsUrl, the builder named for updates, built from userId
            // and patronId; RestResponseMapper built with 8 maps the settings it returns.
            val request = Request(
                method = Method.GET,
                url = restWebService.urlProvider.updatePatronSettingsUrl(userId, patronId),
                useAuthToken = true,
                responseParser = RestResponseMapper(restWebService, 8)
            )
            httpClient.execute(request)
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getPatronLibraryHoldsInfo(): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // The patron block has no arguments; it selects only holdReservationHours and
            // enableAutoLend from the library settings, and jsonToPatronLibraryHoldsInfo parses
            // them inline.
            val body = GraphQLWebServiceImpl.wrapQuery(
                listOf(
                        Query.QueryBlock("patron", null, "library{ settings{ holdReservationHours enableAutoLend }}")
                    ).joinToString(" ")
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = { JSONResponseParser.jsonToPatronLibraryHoldsInfo(it.responseBody) }
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getPatronLibraryLendingInfo(): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // Selects the two circulation limits from the patron's library settings, without a
            // cache key; WebServiceResponseMapper(16) maps them.
            val body = GraphQLWebServiceImpl.wrapQuery(
                listOf(
                        Query.QueryBlock(
                            "patron", null,
                            "library{ settings{ maxConcurrentEstCirculations maxPPUCirculationsPerMonth }}"
                        )
                    ).joinToString(" ")
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = WebServiceResponseMapper(16)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getPatronLibrarySplashConfig(): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // Selects the five splash fields from the patron's library;
            // jsonToPatronLibrarySplashConfig parses them.
            val body = GraphQLWebServiceImpl.wrapQuery(
                listOf(
                        Query.QueryBlock(
                            "patron", null,
                            "library{ splashConfig{ backgroundColor displayText imageName seconds textColor }}"
                        )
                    ).joinToString(" ")
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = { JSONResponseParser.jsonToPatronLibrarySplashConfig(it.responseBody) }
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * A GET on setPlaybackPositionUrl, the same address setEbookPlaybackPosition PUTs to, built
     * from contentId. PlaybackPositionResponseMapper built over the playback service maps the
     * reply.
     */
    override fun getPlaybackPosition(contentId: Long): Response {
        return try {
            playbackWebService.httpClient.execute(
                Request(
                    method = Method.GET,
                    url = playbackWebService.urlProvider.setPlaybackPositionUrl(contentId),
                    useAuthToken = true,
                    responseParser = PlaybackPositionResponseMapper(playbackWebService, 0)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getPopularMangaGenres(audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // Manga genres for the given audience, with every other queryForGenres argument left
            // at its default; the key is "MANGA-GENRES-TOP-" plus the audience's string form.
            val body = GraphQLWebServiceImpl.wrapQuery(
                QueryBuilder.queryForGenres(audience = audience, isManga = true)
            )
            val cacheKey = "MANGA-GENRES-TOP-$audience"
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = GraphQLResponseMapper(graphQLWebService, 17)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getPopularMangaSeries(audience: GraphQLModel.Audience): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // The body is used as queryForSeries returns it. Unlike the other GraphQL calls here,
            // it does not go through GraphQLWebServiceImpl.wrapQuery.
            val body = QueryBuilder.queryForSeries(
                GraphQLModel.SearchSeriesCriteria(audience = audience, sort = GraphQLModel.SeriesSort.POPULARITY)
            )
            // This audience is a GraphQLModel.Audience, a different type from the Audience used
            // elsewhere. Its string form goes into the key, and EbookResponseMapper built with 1
            // maps the series.
            val cacheKey = "SEARCH-MANGA-SERIES-$audience"
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = EbookResponseMapper(graphQLWebService, 1)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Page defaults to 1 and pageSize to 25. Both the query and KindSearchResponseMapper get the
     * same kind, and availabilityType is passed here but not to getFeaturedTitles.
     */
    fun getPopularTitles(
        kind: Kind,
        licenseType: LicenseType,
        availabilityType: AvailabilityType,
        audience: Audience,
        page: Int = 1,
        pageSize: Int = 25
    ): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val body = GraphQLWebServiceImpl.wrapQuery(
                QueryBuilder.queryForPopularTitles(kind, licenseType, availabilityType, audience, page, pageSize)
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = KindSearchResponseMapper(kind, 3)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override fun getPostPlaySuggestion(
        circulationId: Long,
        audience: WebServiceAudience
    ): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val arguments = Query.ObjectQueryParameter()
            val argumentMap = arguments.keyValues
            // circulationId sits directly in the block's arguments, while the audience goes inside
            // a nested criteria object as a string via putString, using audience.name.
            argumentMap.put("circulationId", circulationId)
            val criteria = Query.ObjectQueryParameter()
            criteria.putString("audience", audience.name)
            argumentMap.put("criteria", criteria)
            val body = GraphQLWebServiceImpl.wrapQuery(
                listOf(
                        Query.QueryBlock(
                            "postPlay", arguments,
                            "current { patronTitleRating {stars} } suggestReturn suggestedNext { content { contentId artKey issueNumberDescription kind { id name } parentalAdvisory primaryArtist {id name} releaseDate titleId title } licenseType status type } suggestedTitles { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } }"
                        )
                    ).joinToString(" ")
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = GraphQLResponseMapper(graphQLWebService, 13)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override fun getPublisherImprintSeries(
        libraryId: Long,
        publisherId: Long,
        audience: Audience,
        page: Int,
        pageSize: Int
    ): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val body = GraphQLWebServiceImpl.wrapQuery(
                QueryBuilder.queryForImprintSeries(libraryId, publisherId, audience, page, pageSize)
            )
            // Every argument is in the key. Library 1, publisher 2, CHILDREN, page 3 and size 20
            // give "IMPRINT-SERIES-1-2-CHILDREN-3-20", so each page is a separate entry.
            val cacheKey = "IMPRINT-SERIES-$libraryId-$publisherId-${audience.name}-$page-$pageSize"
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = GraphQLResponseMapper(graphQLWebService, 23)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override fun getPublisherImprints(libraryId: Long): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // Selects only imprint ids and names, for all audiences; for example, 5 gives the key
            // "PUBLISHER-IMPRINTS-5".
            val body = GraphQLWebServiceImpl.wrapQuery(QueryBuilder.queryForPublisher(libraryId, "imprints { id name }", Audience.ALL))
            val cacheKey = "PUBLISHER-IMPRINTS-$libraryId"
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = WebServiceResponseMapper(20)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getRecentFavoriteTitlesAndSeries(audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // Fixed first page of 25 favorites; other queryForFavoriteItem arguments keep their
            // defaults, so no item type or filter is set here. No cache key is set.
            val body = GraphQLWebServiceImpl.wrapQuery(
                QueryBuilder.queryForFavoriteItem(page = 1, pageSize = 25, audience = audience)
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = GraphQLResponseMapper(graphQLWebService, 11)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override fun getRecentPublisherImprintTitles(
        libraryId: Long,
        publisherId: Long,
        imprintId: Long,
        audience: Audience,
        paginationIndex: Int
    ): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val sort = Sort.RELEASE_DATE
            val body = GraphQLWebServiceImpl.wrapQuery(
                QueryBuilder.queryForSearch(imprintId = imprintId, publisherId = publisherId, kindId = libraryId, audience = audience, pagination = SearchPagination(paginationIndex, 25), sort = sort)
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = GraphQLResponseMapper(graphQLWebService, 21)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getRecentSeriesTitles(seriesId: Long, audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val sort = Sort.RELEASE_DATE
            // The first 25 titles of the series by release date, with no comic type, so every type
            // is included. GraphQLResponseMapper(graphQLWebService, 19) maps them.
            val body = GraphQLWebServiceImpl.wrapQuery(
                QueryBuilder.queryForSearch(seriesId = seriesId, audience = audience, pagination = SearchPagination(1, 25), sort = sort)
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = GraphQLResponseMapper(graphQLWebService, 19)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getRecentTitles(libraryId: Long, audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val sort = Sort.RELEASE_DATE
            // libraryId goes to queryForSearch as kindId. The first 25 titles by release date use
            // the same mapper, 5, as getTitles.
            val body = GraphQLWebServiceImpl.wrapQuery(
                QueryBuilder.queryForSearch(kindId = libraryId, audience = audience, pagination = SearchPagination(1, 25), sort = sort)
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = GraphQLResponseMapper(graphQLWebService, 5)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override fun getRecentPublisherTitles(
        kindId: Long,
        publisherId: Long,
        audience: Audience
    ): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val sort = Sort.RELEASE_DATE
            // The same first-25-by-release-date search, narrowed to one publisher. Unlike the
            // other recent searches, WebServiceResponseMapper(15) maps the result.
            val body = GraphQLWebServiceImpl.wrapQuery(
                QueryBuilder.queryForSearch(publisherId = publisherId, kindId = kindId, audience = audience, pagination = SearchPagination(1, 25), sort = sort)
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = WebServiceResponseMapper(15)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override fun getSearchCollections(libraryId: Long, audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // BROWSE collections for the library, page 1 with 10 per page; the key holds libraryId
            // and the audience's string form.
            val body = GraphQLWebServiceImpl.wrapQuery(
                QueryBuilder.queryForCollections(kindId = libraryId, type = QueryBuilder.CollectionType.BROWSE, audience = audience, page = 1, pageSize = 10)
            )
            val cacheKey = "SEARCH-COLLECTIONS-BROWSE-$libraryId-$audience"
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = WebServiceResponseMapper(6)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getSearchSuggestions(query: String): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val arguments = Query.ObjectQueryParameter()
            // The prefix goes through putEscapedString, so quotes in user input are escaped inside
            // the query. The cache key uses the raw text, so "bat" gives "SEARCH-SUGGESTION-bat".
            arguments.putEscapedString("prefix", query)
            val body = GraphQLWebServiceImpl.wrapQuery(
                listOf(
                        Query.QueryBlock(
                            "searchSuggestions", arguments,
                            "artists { id text } titles { id text } series { id text }"
                        )
                    ).joinToString(" ")
            )
            val cacheKey = "SEARCH-SUGGESTION-$query"
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = GraphQLResponseMapper(graphQLWebService, 16)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getSeriesCollectedEditionTitles(seriesId: Long, audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // First 25 collected-edition titles of the series; the three series methods differ
            // only in comic type (CE, ISSUE, SPECIAL) and in how the result is parsed.
            val body = GraphQLWebServiceImpl.wrapQuery(
                QueryBuilder.queryForSearch(seriesId = seriesId, audience = audience, comicType = ComicType.CE, pagination = SearchPagination(1, 25))
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = GraphQLResponseMapper(graphQLWebService, 14)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getSeriesIssuesTitles(seriesId: Long, audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // Same search with ComicType.ISSUE, mapped by WebServiceResponseMapper(8) rather than
            // GraphQLResponseMapper.
            val body = GraphQLWebServiceImpl.wrapQuery(
                QueryBuilder.queryForSearch(seriesId = seriesId, audience = audience, comicType = ComicType.ISSUE, pagination = SearchPagination(1, 25))
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = WebServiceResponseMapper(8)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getSeriesSpecialEditionTitles(seriesId: Long, audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // Same search with ComicType.SPECIAL, parsed inline by
            // jsonToGenericSearchTitleListItems.
            val body = GraphQLWebServiceImpl.wrapQuery(
                QueryBuilder.queryForSearch(seriesId = seriesId, audience = audience, comicType = ComicType.SPECIAL, pagination = SearchPagination(1, 25))
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = { JSONResponseParser.jsonToGenericSearchTitleListItems(it.responseBody) }
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override fun getStaticPromosForKind(kindId: Long): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // Kind promos with marquee off; for example, kindId 4 gives "STATIC-PROMOS-4", and
            // WebServiceResponseMapper(9) maps them.
            val body = GraphQLWebServiceImpl.wrapQuery(QueryBuilder.queryForPromo(kindId = kindId, marquee = false))
            val cacheKey = "STATIC-PROMOS-$kindId"
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = WebServiceResponseMapper(9)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getSubGenres(genreId: Long, audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val arguments = Query.ObjectQueryParameter()
            val argumentMap = arguments.keyValues
            argumentMap.put("id", genreId)
            // Only CHILDREN narrows the query. Any other audience sends just the id, so those
            // audiences build identical bodies but still get separate cache keys.
            if (audience == Audience.CHILDREN) {
                argumentMap.put("audience", "CHILDREN")
            }
            val body = GraphQLWebServiceImpl.wrapQuery(
                listOf(
                        Query.QueryBlock("genre", arguments, "children { id isParent name kind { id } }")
                    ).joinToString(" ")
            )
            // The key holds genreId and audience; for example, 8 and ALL give "SUB-GENRES-8-ALL".
            val cacheKey = "SUB-GENRES-$genreId-$audience"
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = { JSONResponseParser.jsonToSubGenres(it.responseBody) }
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getSubjects(query: String, libraryId: Long, audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // Free-text subject search; query, libraryId and audience all go into the key, and
            // GraphQLResponseMapper(graphQLWebService, 25) maps the result.
            val body = GraphQLWebServiceImpl.wrapQuery(QueryBuilder.queryForSubjects(query = query, kindId = libraryId, audience = audience))
            val cacheKey = "SUBJECTS-$query-$libraryId-$audience"
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = GraphQLResponseMapper(graphQLWebService, 25)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getSubjectChildren(libraryId: Long, ids: String, audience: Audience): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val body = GraphQLWebServiceImpl.wrapQuery(QueryBuilder.queryForSubjectChildren(libraryId, ids, audience))
            // The key holds only ids, so calls with the same ids but a different libraryId or
            // audience share one key. For example, "1,2" gives "SUBJECT-CHILDREN-1,2".
            val cacheKey = "SUBJECT-CHILDREN-$ids"
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = GraphQLResponseMapper(graphQLWebService, 22)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getTitleRefreshData(titleId: Long): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val arguments = Query.ObjectQueryParameter()
            val criteria = Query.ObjectQueryParameter()
            criteria.keyValues.put("id", titleId)
            arguments.keyValues.put("criteria", criteria)
            // One title lookup selects the changeable state: favorite flag, status, lending
            // message, circulation, episodes with their circulations, hold, hold counts and
            // bundled playback positions. No cache key is set.
            val body = GraphQLWebServiceImpl.wrapQuery(
                listOf(
                        Query.QueryBlock(
                            "title", arguments,
                            "favorite status licenseType lendingMessage circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } } episodes { id status licenseType circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } } } hold { id } holdsPerCopy zombieHoldCount bundledContent { id playbackPosition { percentComplete lastPlayed } }"
                        )
                    ).joinToString(" ")
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = WebServiceResponseMapper(27)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * A pass-through to the chat service with no try block, so its exceptions reach the caller.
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
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val arguments = Query.ObjectQueryParameter()
            val criteria = Query.ObjectQueryParameter()
            // Audience, optional kind name and pagination all go into one criteria object, which
            // is nested under "criteria".
            QueryBuilder.addAudience(criteria, audience)
            QueryBuilder.addKindName(criteria, kindName)
            QueryBuilder.addPagination(criteria, page, pageSize)
            arguments.keyValues.put("criteria", criteria)
            val body = GraphQLWebServiceImpl.wrapQuery(
                listOf(
                        Query.QueryBlock(
                            "trendingTitles", arguments,
                            "hits { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } } algorithm"
                        )
                    ).joinToString(" ")
            )
            // Plain string concatenation turns a null kindName into the text "null". ALL, no kind,
            // page 1 and size 25 give "TRENDING-TITLES-ALL-null-1-25".
            val cacheKey = "TRENDING-TITLES-" + audience.name + "-" + kindName?.name + "-" + page + "-" + pageSize
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    responseParser = { JSONResponseParser.jsonToTrendingTitles(it.responseBody) }
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getUpdatedCircRecords(circulationIds: MutableList<Long>): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val arguments = Query.ObjectQueryParameter()
            val criteria = Query.ObjectQueryParameter()
            // The circulation ids go into the criteria through addLongArray. The "contents" root
            // is asked for its own "contents" list, each with only the circulation fields.
            QueryBuilder.addLongArray(criteria, circulationIds)
            arguments.keyValues.put("criteria", criteria)
            val body = GraphQLWebServiceImpl.wrapQuery(
                listOf(
                        Query.QueryBlock(
                            "contents", arguments,
                            "contents { id circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } } }"
                        )
                    ).joinToString(" ")
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = WebServiceResponseMapper(7)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * A pass-through to the chat service with no try block.
     */
    override fun initializeSession(): Response {
        return chatAssistantWebService.initializeSession()
    }

    override fun legacyGetCollection(criteria: Long): Response {
        return try {
            // The library id is read from Framework.instance.user at call time, inside the try, so
            // a failure while reading it also yields ErrorResponse. It travels as a form field on
            // a GET with the kids-mode header; 8 gives the key "LEGACY-COLLECTION-8".
            val queryParams = mapOf(
                Pair("libraryId", Framework.instance.user.libraryId.toString())
            )
            val httpClient = restWebService.httpClient
            val url = restWebService.urlProvider.baseUrl + "/collections/" + criteria
            val cacheKey = "LEGACY-COLLECTION-$criteria"
            httpClient.execute(
                Request(
                    method = Method.GET,
                    url = url,
                    formBody = queryParams,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    useKidsModeHeader = true,
                    responseParser = RestResponseMapper(restWebService, 26)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override fun legacyGetGenre(criteria: Long): Response {
        return try {
            // Same shape as legacyGetCollection on the /genres/ path, with key "LEGACY-GENRE-<id>"
            // and RestResponseMapper built with 16.
            val queryParams = mapOf(
                Pair("libraryId", Framework.instance.user.libraryId.toString())
            )
            val httpClient = restWebService.httpClient
            val url = restWebService.urlProvider.baseUrl + "/genres/" + criteria
            val cacheKey = "LEGACY-GENRE-$criteria"
            httpClient.execute(
                Request(
                    method = Method.GET,
                    url = url,
                    formBody = queryParams,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    useKidsModeHeader = true,
                    responseParser = RestResponseMapper(restWebService, 16)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override fun legacyGetTag(criteria: Long): Response {
        return try {
            // Same shape again on /tags/, with key "LEGACY-TAG-<id>" and RestResponseMapper built
            // with 14.
            val queryParams = mapOf(
                Pair("libraryId", Framework.instance.user.libraryId.toString())
            )
            val httpClient = restWebService.httpClient
            val url = restWebService.urlProvider.baseUrl + "/tags/" + criteria
            val cacheKey = "LEGACY-TAG-$criteria"
            httpClient.execute(
                Request(
                    method = Method.GET,
                    url = url,
                    formBody = queryParams,
                    useAuthToken = true,
                    cacheResponseWithKey = cacheKey,
                    useKidsModeHeader = true,
                    responseParser = RestResponseMapper(restWebService, 14)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun linkRendezvousToken(token: String): Response {
        return try {
            // The token is appended raw after "/link/" and sent as a PUT with the auth token, no
            // body and no parser.
            val linkUrl = restWebService.urlProvider.baseUrl + "/link/"
            restWebService.httpClient.execute(
                Request(method = Method.PUT, url = linkUrl + token, useAuthToken = true)
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * A pass-through to the analytics service with no try block, so its exceptions are not turned
     * into ErrorResponse.
     */
    override fun logEvent(properties: LinkedHashMap<*, *>): Response {
        return businessAnalyticsWebService.logEvent(properties)
    }

    fun createAudiobookBookmark(circId: Long, bookmark: AudiobookBookmark): Response {
        // A zero circulation id returns ErrorResponse at once, before any query is built or sent.
        if (circId == 0L) {
            return ErrorResponse()
        }
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // Mutations go through GraphQLWebServiceImpl.wrapMutation but use the same endpoint, POST and headers
            // as the queries.
            val body = GraphQLWebServiceImpl.wrapMutation(QueryBuilder.mutationToCreateAudioBookBookmark(circId, bookmark))
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = WebServiceResponseMapper(29)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun createEbookBookmark(circId: Long, bookmark: Bookmark): Response {
        // The same zero-id guard as createAudiobookBookmark; no request is made for circId 0.
        if (circId == 0L) {
            return ErrorResponse()
        }
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // The builder's output is sent exactly as returned. Unlike createAudiobookBookmark,
            // there is no GraphQLWebServiceImpl.wrapMutation step, so the body is whatever
            // getMutationForCreateBookmark produces.
            val body = QueryBuilder.getMutationForCreateBookmark(circId, bookmark)
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = EbookResponseMapper(graphQLWebService, 3)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun deleteAudiobookBookmark(bookmark: AudiobookBookmark): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            val arguments = Query.ObjectQueryParameter()
            // The bookmark id goes in through putEscapedString. In GraphQL, the "... on Bookmark"
            // fragment returns the bookmark fields only when the deleted result is a Bookmark,
            // while __typename always comes back.
            arguments.putEscapedString("id", bookmark.id)
            val body = GraphQLWebServiceImpl.wrapMutation(
                listOf(
                        Query.QueryBlock(
                            "deleteBookmark", arguments,
                            "__typename ... on Bookmark {id seconds createdDate note pageInChapter chapter { id title }}"
                        )
                    ).joinToString(" ")
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = GraphQLResponseMapper(graphQLWebService, 24)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * POST adds the favorite and DELETE removes it, on the same URL. For example, artist 42 with
     * favorite false sends DELETE to baseUrl + "/v2/favorites/artists/42".
     */
    fun favoriteArtist(artistId: Long, favorite: Boolean): Response {
        return try {
            restWebService.httpClient.execute(
                Request(
                    method = if (favorite) Method.POST else Method.DELETE,
                    url = restWebService.urlProvider.baseUrl + "/v2/favorites/artists/" + artistId,
                    useAuthToken = true
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Same POST or DELETE toggle as favoriteArtist, on the /v2/favorites/series/ path.
     */
    override fun favoriteSeries(seriesId: Long, favorite: Boolean): Response {
        return try {
            restWebService.httpClient.execute(
                Request(
                    method = if (favorite) Method.POST else Method.DELETE,
                    url = restWebService.urlProvider.baseUrl + "/v2/favorites/series/" + seriesId,
                    useAuthToken = true
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun hideCirc(circId: String): Response {
        return try {
            val httpClient = restWebService.httpClient
            // The raw circId fills the path, so "55" gives "/v2/borrowed/history/55/hide". The PUT
            // carries the literal JSON body "{}".
            val path = "/v2/borrowed/history/{circ_id}/hide".replace("{circ_id}", circId)
            val url = restWebService.urlProvider.baseUrl + path
            httpClient.execute(
                Request(method = Method.PUT, url = url, jsonBody = "{}", useAuthToken = true)
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * A pass-through to the chat service with no try block.
     */
    override fun prompt(prompt: String): Response {
        return chatAssistantWebService.prompt(prompt)
    }

    override fun registerPatron(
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
            // useAuthToken is not set. The body is JSON; a success parser and a separate error
            // parser decide how each kind of reply is mapped.
            val httpClient = restWebService.httpClient
            val url = restWebService.urlProvider.baseUrl + "/v1/register"
            val json = JSONObject()
            // libraryId goes out as a JSON string, not a number, and the same holds in
            // validateLibraryCredentials.
            json.put("libraryId", libraryId.toString())
            // isBlank treats whitespace-only text as empty, so a card of "  " is left out rather
            // than sent.
            if (!libraryCard.isBlank()) {
                json.put("libraryCard", libraryCard)
            }
            if (!libraryPin.isBlank()) {
                json.put("libraryPin", libraryPin)
            }
            if (!firstName.isBlank()) {
                json.put("firstName", firstName)
            }
            if (!lastName.isBlank()) {
                json.put("lastName", lastName)
            }
            // Email and password are put even when blank; only the card, PIN and name fields are
            // optional.
            json.put("email", email)
            json.put("password", password)
            // Both consents go as the strings "true" or "false", whereas
            // validateLibraryCredentials puts provisional as a JSON boolean.
            json.put("emailConsent", emailConsent.toString())
            json.put("notificationConsent", pushNotificationConsent.toString())
            val body = json.toString()
            val parser = RestResponseMapper(restWebService, 19)
            // RestResponseMapper built with 20 serves as responseErrorParser, so failure replies
            // are mapped differently from successes (built with 19).
            val errorParser = RestResponseMapper(restWebService, 20)
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    jsonBody = body,
                    responseParser = parser,
                    responseErrorParser = errorParser
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override fun requestLibrary(
        email: String,
        zipCode: String
    ): Response {
        return try {
            val httpClient = restWebService.httpClient
            val url = restWebService.urlProvider.baseUrl + "/v1/register/without-library"
            // The zip code is sent under the key "postal", and useAuthToken is not set.
            val json = JSONObject()
            json.put("email", email)
            json.put("postal", zipCode)
            val body = json.toString()
            // The reply carries nothing the caller reads; the parser only marks success.
            val parser = WebServiceResponseMapper(1)
            httpClient.execute(
                Request(method = Method.POST, url = url, jsonBody = body, responseParser = parser)
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun updateAudioBookBookmark(bookmark: AudiobookBookmark): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // The update mutation text comes from QueryBuilder and is wrapped with wrapMutation;
            // WebServiceResponseMapper(17) maps the reply.
            val body = GraphQLWebServiceImpl.wrapMutation(QueryBuilder.mutationToUpdateAudioBookBookmark(bookmark))
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = WebServiceResponseMapper(17)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * A DELETE carrying form fields email and mobile="true", with no auth token and no parser.
     */
    fun resetPassword(email: String): Response {
        return try {
            restWebService.httpClient.execute(
                Request(
                    method = Method.DELETE,
                    url = restWebService.urlProvider.baseUrl + "/v2/users/password/reset",
                    formBody = mapOf(Pair("email", email), Pair("mobile", "true"))
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun search(criteria: SearchCriteria): Response {
        return try {
            val httpClient = graphQLWebService.httpClient
            val url = graphQLWebService.url
            // The SearchCriteria overload of queryForSearch gets the same selection string as
            // getCollectionTitles; jsonToSearchResult parses the reply inline, and no cache key is
            // set.
            val body = GraphQLWebServiceImpl.wrapQuery(
                QueryBuilder.queryForSearch(
                    criteria,
                    " found aggregations { name buckets { key value } } hits { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } } algorithm"
                )
            )
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = { JSONResponseParser.jsonToSearchResult(it.responseBody) }
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun sendForgotKidsModePinEmail(pin: String): Response {
        return try {
            val httpClient = restWebService.httpClient
            val url = restWebService.urlProvider.baseUrl + "/v2/users/pin"
            // The PIN goes as the JSON body {"pin": pin}, POSTed with the auth token and no
            // parser.
            val json = JSONObject()
            json.put("pin", pin)
            val body = json.toString()
            httpClient.execute(
                Request(method = Method.POST, url = url, jsonBody = body, useAuthToken = true)
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override fun validateLibraryCredentials(
        libraryId: Long,
        libraryCard: String,
        libraryPin: String,
        provisionalCard: Boolean,
        location: Location?
    ): Response {
        return try {
            // The location, when present, is sent as two headers, not form fields; for example,
            // latitude 40.5 becomes the header latitude: "40.5". A null location adds none.
            val locationParams = if (location == null) emptyMap() else mapOf(
                Pair("latitude", location.latitude.toString()),
                Pair("longitude", location.longitude.toString())
            )
            val httpClient = restWebService.httpClient
            val url = restWebService.urlProvider.baseUrl + "/v1/register/library-check"
            val json = JSONObject()
            json.put("libraryId", libraryId.toString())
            if (!libraryCard.isBlank()) {
                json.put("libraryCard", libraryCard)
            }
            if (!libraryPin.isBlank()) {
                json.put("libraryPin", libraryPin)
            }
            // provisional is put only when true, and as a JSON boolean; false leaves the key out
            // entirely.
            if (provisionalCard) {
                json.put("provisional", provisionalCard)
            }
            val body = json.toString()
            // A bound function reference, so the error parser always runs against this
            // restWebService instance.
            val errorParser = restWebService::parseRegistrationErrorType
            // Only this request passes customTimeout (60000); every other request here uses the
            // client's default.
            httpClient.execute(
                Request(
                    method = Method.POST,
                    url = url,
                    headers = locationParams,
                    jsonBody = body,
                    customTimeout = 60000,
                    responseErrorParser = errorParser
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * A DELETE on the hold's path, built from userId and the record's patronId and id, with no
     * parser.
     */
    override fun cancelHold(userId: String, holdRecord: HoldRecord): Response {
        return try {
            holdsWebService.httpClient.execute(
                Request(
                    method = Method.DELETE,
                    url = holdsWebService.urlProvider.userPatronHoldsUrl(userId, holdRecord.patronId, holdRecord.id),
                    useAuthToken = true
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * A PUT with no body on the decline path for the same three ids.
     */
    fun declineHold(userId: String, holdRecord: HoldRecord): Response {
        return try {
            holdsWebService.httpClient.execute(
                Request(
                    method = Method.PUT,
                    url = holdsWebService.urlProvider.userPatronDeclineHoldUrl(userId, holdRecord.patronId, holdRecord.id),
                    useAuthToken = true
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getHoldStatusForPatronWithId(patronId: Long, userId: String): Response {
        return try {
            val httpClient = holdsWebService.httpClient
            // Hold status for one patron; ServerResponseMapper built with 3 over the holds service
            // maps it.
            val request = Request(
                method = Method.GET,
                url = holdsWebService.urlProvider.userPatronHoldsStatusUrl(userId, patronId),
                useAuthToken = true,
                responseParser = ServerResponseMapper(holdsWebService, 3)
            )
            httpClient.execute(request)
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getHoldWithId(userId: String, holdId: String): Response {
        return try {
            val httpClient = holdsWebService.httpClient
            // Reads one hold by id through userHoldsUrl, mapped with ServerResponseMapper built
            // with 5.
            val request = Request(
                method = Method.GET,
                url = holdsWebService.urlProvider.userHoldsUrl(userId, holdId),
                useAuthToken = true,
                responseParser = ServerResponseMapper(holdsWebService, 5)
            )
            httpClient.execute(request)
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getHoldsForUser(userId: String): Response {
        return try {
            val httpClient = holdsWebService.httpClient
            // Passes an empty hold id to userHoldsUrl, the builder getHoldWithId uses with a real
            // id, and adds the kids-mode header.
            val request = Request(
                method = Method.GET,
                url = holdsWebService.urlProvider.userHoldsUrl(userId, ""),
                useAuthToken = true,
                useKidsModeHeader = true,
                responseParser = ServerResponseMapper(holdsWebService, 7)
            )
            httpClient.execute(request)
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun snoozeHold(userId: String, holdRecord: HoldRecord): Response {
        return try {
            // Snoozing is a PUT with no body, unlike suspendHold, and the reply is mapped with
            // ServerResponseMapper built with 0.
            holdsWebService.httpClient.execute(
                Request(
                    method = Method.PUT,
                    url = holdsWebService.urlProvider.userPatronSnoozeHoldUrl(userId, holdRecord.patronId, holdRecord.id),
                    useAuthToken = true,
                    responseParser = ServerResponseMapper(holdsWebService, 0)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun suspendHold(userId: String, holdRecord: HoldRecord): Response {
        return try {
            // Suspending sends the literal body "{}"; unsuspendHold sends no body.
            holdsWebService.httpClient.execute(
                Request(
                    method = Method.PUT,
                    url = holdsWebService.urlProvider.userPatronSuspendHoldUrl(userId, holdRecord.patronId, holdRecord.id),
                    jsonBody = "{}",
                    useAuthToken = true
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * A PUT with no body and no parser on the unsuspend path.
     */
    fun unsuspendHold(userId: String, holdRecord: HoldRecord): Response {
        return try {
            holdsWebService.httpClient.execute(
                Request(
                    method = Method.PUT,
                    url = holdsWebService.urlProvider.userPatronUnsuspendUrl(userId, holdRecord.patronId, holdRecord.id),
                    useAuthToken = true
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * A DELETE on the title-request path, built from the hold record's patronId and id.
     */
    fun cancelTitleRequest(userId: String, holdRecord: HoldRecord): Response {
        return try {
            holdsWebService.httpClient.execute(
                Request(
                    method = Method.DELETE,
                    url = holdsWebService.urlProvider.userPatronTitleRequestsUrl(userId, holdRecord.patronId, holdRecord.id),
                    useAuthToken = true
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getRequestWithId(userId: String, holdId: String): Response {
        return try {
            val httpClient = holdsWebService.httpClient
            // One title request by id through userTitleRequestsUrl, mapped with
            // ServerResponseMapper built with 6.
            val request = Request(
                method = Method.GET,
                url = holdsWebService.urlProvider.userTitleRequestsUrl(userId, holdId),
                useAuthToken = true,
                responseParser = ServerResponseMapper(holdsWebService, 6)
            )
            httpClient.execute(request)
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getTitleRequestsForUser(userId: String): Response {
        return try {
            val httpClient = holdsWebService.httpClient
            // Passes an empty id to userTitleRequestsUrl and adds the kids-mode header, mirroring
            // getHoldsForUser.
            val request = Request(
                method = Method.GET,
                url = holdsWebService.urlProvider.userTitleRequestsUrl(userId, ""),
                useAuthToken = true,
                useKidsModeHeader = true,
                responseParser = ServerResponseMapper(holdsWebService, 2)
            )
            httpClient.execute(request)
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getTitleRequestsStatusForPatronWithId(patronId: Long, userId: String): Response {
        return try {
            val httpClient = holdsWebService.httpClient
            // Title-request status for one patron, mapped with ServerResponseMapper built with 8.
            val request = Request(
                method = Method.GET,
                url = holdsWebService.urlProvider.userPatronTitleRequestsStatusUrl(userId, patronId),
                useAuthToken = true,
                responseParser = ServerResponseMapper(holdsWebService, 8)
            )
            httpClient.execute(request)
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getConsentReceiveEmails(): Response {
        return try {
            // A GET on fetchEmailConsentUrl with the auth token, mapped by RestResponseMapper
            // built with 18.
            restWebService.httpClient.execute(
                Request(
                    method = Method.GET,
                    url = restWebService.urlProvider.fetchEmailConsentUrl(),
                    useAuthToken = true,
                    responseParser = RestResponseMapper(restWebService, 18)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getConsentReceiveNotifications(): Response {
        return try {
            // The push-notification counterpart, mapped by RestResponseMapper built with 25.
            restWebService.httpClient.execute(
                Request(
                    method = Method.GET,
                    url = restWebService.urlProvider.fetchPushNotificationsConsentUrl(),
                    useAuthToken = true,
                    responseParser = RestResponseMapper(restWebService, 25)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    fun getAuthTokenFromRendezvousToken(token: String): Response {
        return try {
            // useAuthToken is not set; the rendezvous token is placed into the URL by
            // fetchAuthTokenFromRendezvousTokenUrl.
            restWebService.httpClient.execute(
                Request(
                    method = Method.GET,
                    url = restWebService.urlProvider.fetchAuthTokenFromRendezvousTokenUrl(token),
                    responseParser = RestResponseMapper(restWebService, 23)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * The patron query is sent with the given token rather than the stored one, since the user is
     * not stored yet when this runs.
     */
    fun getUserProfile(authToken: String): Response {
        return try {
            val body = GraphQLWebServiceImpl.wrapQuery(
                listOf(
                    Query.QueryBlock(
                        "patron", null,
                        "id hooplaUserId email libraryCard provisional termsOfUseStatus hideHistory library { id name country { id } }"
                    )
                ).joinToString(" ")
            )
            // Map plus Pair yields a new map, so defaultHeaders stays unchanged and an
            // Authorization entry already in it would be replaced in the copy. useAuthToken is not
            // set, so this header carries the only token. The parser also receives authToken.
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders + Pair("Authorization", "Bearer $authToken"),
                    jsonBody = body,
                    responseParser = { JSONResponseParser.jsonToUserProfile(it.responseBody, authToken) }
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Title, issues and note are sent only when not empty; sapId whenever it is not null. Device
     * metrics are added to the same form.
     */
    fun submitErrorReport(errorReport: ErrorReport): Response {
        return try {
            val data = HashMap<String, String>()
            errorReport.title?.takeIf { it.isNotEmpty() }?.let { data["title"] = it }
            // kindId is sent whenever it is not null, including 0.
            errorReport.kindId?.let { data["kindId"] = it.toString() }
            errorReport.issues?.takeIf { it.isNotEmpty() }?.let { data["issues"] = it }
            errorReport.sapId?.let { data["sapId"] = it }
            errorReport.note?.takeIf { it.isNotEmpty() }?.let { data["note"] = it }
            // Device metrics are added after the report fields, into the same HashMap, so the
            // form's key order is not the order of these puts.
            HttpRequestUtil.addDeviceMetricsTo(data)
            restWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = restWebService.urlProvider.reportErrorUrl(),
                    formBody = data,
                    useAuthToken = true
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * The whole query comes from queryForTitle, without a cache key, and
     * GraphQLResponseMapper(graphQLWebService, 6) maps it.
     */
    override fun getTitle(titleId: Long): Response {
        return try {
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = GraphQLWebServiceImpl.wrapQuery(QueryBuilder.queryForTitle(titleId)),
                    useAuthToken = true,
                    responseParser = GraphQLResponseMapper(graphQLWebService, 6)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Every current borrow in one page, with the circulation, episode, chapter and track data that
     * stored playable contents need.
     */
    override fun getBorrowedTitles(): Response {
        return try {
            val arguments = Query.ObjectQueryParameter()
            val criteria = Query.ObjectQueryParameter()
            // Uses the same single page of Int.MAX_VALUE as getBorrowedTitlesSummaries, but with
            // the full selection below.
            QueryBuilder.addPagination(criteria, 1, Int.MAX_VALUE)
            arguments.keyValues.put("criteria", criteria)
            val body = GraphQLWebServiceImpl.wrapQuery(
                listOf(
                    Query.QueryBlock(
                        "currentlyBorrowed", arguments,
                        "id bingePassType kind { id name } episodes { id seconds title mediaKey circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } } } seconds title mediaKey artKey chapters { id title start duration } circulation { id dueDate maxDue downloadable isRenewable licenseType patron { id } } primaryArtist { name } mediaType fixedLayout readAlong childrens demo parentalAdvisory issueNumberDescription licenseType seconds status playbackPosition { percentComplete } year manga traditionalManga tracks { id mediaKey name seconds } bundledContent { id } overlay { backColor foreColor id name }"
                    )
                ).joinToString(" ")
            )
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = GraphQLResponseMapper(graphQLWebService, 2)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * A GET with no auth token; fetchRendezvousTokenUrl supplies the whole URL, and
     * RestResponseMapper built with 15 maps the reply.
     */
    fun getRendezvousToken(): Response {
        return try {
            restWebService.httpClient.execute(
                Request(
                    method = Method.GET,
                    url = restWebService.urlProvider.fetchRendezvousTokenUrl(),
                    responseParser = RestResponseMapper(restWebService, 15)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    // The unversioned borrow path; the body lists the borrowed titles.
    fun legacyBorrowContentForUser(userId: String, titleId: Long, patronId: Long): Response {
        return try {
            // Arguments reach legacyBorrowContentUrl by name, so this method's
            // titleId-before-patronId order cannot swap them.
            restWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = restWebService.urlProvider.legacyBorrowContentUrl(userId = userId, patronId = patronId, titleId = titleId),
                    useAuthToken = true,
                    responseParser = { JSONResponseParser.jsonToBorrowData(it.responseBody) }
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * titleId is passed to renewContentUrl as contentId; RestResponseMapper built with 11 maps the
     * reply.
     */
    override fun renewContentForUser(userId: String, titleId: Long, patronId: Long): Response {
        return try {
            restWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = restWebService.urlProvider.renewContentUrl(userId = userId, patronId = patronId, contentId = titleId),
                    useAuthToken = true,
                    responseParser = RestResponseMapper(restWebService, 11)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    // A DELETE with no parser; the status alone tells whether the return went through.
    override fun returnContentForUser(userId: String, titleId: Long, patronId: Long): Response {
        return try {
            restWebService.httpClient.execute(
                Request(
                    method = Method.DELETE,
                    url = restWebService.urlProvider.returnContentUrl(userId = userId, patronId = patronId, titleId = titleId),
                    useAuthToken = true
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    // The POST goes to the path getTitleRating reads and parses the same UserRatingSummary.
    override fun rateTitle(titleId: Long, rating: Int): Response {
        return try {
            // The rating goes as the form field stars, so 4 becomes stars="4".
            restWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = restWebService.urlProvider.fetchTitleRatingUrl(titleId),
                    formBody = mapOf("stars" to rating.toString()),
                    useAuthToken = true,
                    responseParser = RestResponseMapper(restWebService, 12)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Reads from the same fetchTitleRatingUrl and with the same mapper, 12, as rateTitle, so both
     * return one result shape.
     */
    override fun getTitleRating(titleId: Long): Response {
        return try {
            restWebService.httpClient.execute(
                Request(
                    method = Method.GET,
                    url = restWebService.urlProvider.fetchTitleRatingUrl(titleId),
                    useAuthToken = true,
                    responseParser = RestResponseMapper(restWebService, 12)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    // The popular titles of one kind and license type, with the algorithm that chose them.
    fun getPopular(kind: Kind, licenseType: LicenseType, audience: Audience): Response {
        return try {
            // queryForHomePopularTitles builds the query from kind, license type and audience,
            // with no page arguments; jsonToHomePopularResult parses it inline.
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = GraphQLWebServiceImpl.wrapQuery(QueryBuilder.queryForHomePopularTitles(kind, licenseType, audience)),
                    useAuthToken = true,
                    responseParser = { JSONResponseParser.jsonToHomePopularResult(it.responseBody) }
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override fun getHomeBorrowedTitles(audience: Audience): Response {
        return try {
            val arguments = Query.ObjectQueryParameter()
            val criteria = Query.ObjectQueryParameter()
            // Asks for the first 25 borrows; the audience is added only for CHILDREN, so any other
            // audience sends no audience filter.
            QueryBuilder.addPagination(criteria, 1, 25)
            if (audience == Audience.CHILDREN) {
                QueryBuilder.addAudience(criteria, audience)
            }
            arguments.keyValues.put("criteria", criteria)
            val body = GraphQLWebServiceImpl.wrapQuery(
                listOf(
                    Query.QueryBlock(
                        "currentlyBorrowed", arguments,
                        "id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } percentComplete bingePassType"
                    )
                ).joinToString(" ")
            )
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = GraphQLResponseMapper(graphQLWebService, 9)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override fun getHomeHistoryTitles(pageSize: Int, audience: Audience): Response {
        return try {
            val arguments = Query.ObjectQueryParameter()
            val criteria = Query.ObjectQueryParameter()
            // Unlike getHomeBorrowedTitles, the audience is always added here, with page 1 of the
            // caller's pageSize.
            QueryBuilder.addAudience(criteria, audience)
            QueryBuilder.addPagination(criteria, 1, pageSize)
            arguments.keyValues.put("criteria", criteria)
            val body = GraphQLWebServiceImpl.wrapQuery(
                listOf(
                    Query.QueryBlock(
                        "history", arguments,
                        "title { id title primaryArtist { id name } artKey demo parentalAdvisory kind { id name } issueNumberDescription releaseDate licenseType status overlay { backColor foreColor id name } }"
                    )
                ).joinToString(" ")
            )
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = GraphQLResponseMapper(graphQLWebService, 3)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    // Like getHomeRecommendedTitles, with the page and its size taken from the caller.
    fun getRecommended(audience: WebServiceAudience, availability: AvailabilityType, pageSize: Int, page: Int): Response {
        return try {
            // No cache key is set, so every page is fetched fresh.
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = GraphQLWebServiceImpl.wrapQuery(QueryBuilder.queryForRecommended(audience = audience, availability = availability, page = page, pageSize = pageSize)),
                    useAuthToken = true,
                    responseParser = WebServiceResponseMapper(21)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * PRIVATE collections are cached under the name "LIBRARY".
     */
    fun getPrivateCollections(kindId: Long, page: Int): Response = getCollectionsOfType(kindId, QueryBuilder.CollectionType.PRIVATE, "LIBRARY", page)

    /**
     * FEATURED collections use "FEATURED" as their cache name.
     */
    fun getFeaturedCollections(kindId: Long, page: Int): Response = getCollectionsOfType(kindId, QueryBuilder.CollectionType.FEATURED, "FEATURED", page)

    /**
     * PUBLIC collections are cached under the name "ALL".
     */
    fun getPublicCollections(kindId: Long, page: Int): Response = getCollectionsOfType(kindId, QueryBuilder.CollectionType.PUBLIC, "ALL", page)

    // One page of 30 collections of the given type, for all audiences.
    private fun getCollectionsOfType(kindId: Long, type: QueryBuilder.CollectionType, cacheName: String, page: Int): Response {
        return try {
            // queryForCollections gets no page size here, yet the key ends in "-30";
            // getPrivateCollections(4, 2) gives "COLLECTIONS-LIBRARY-4-2-30".
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = GraphQLWebServiceImpl.wrapQuery(QueryBuilder.queryForCollections(kindId = kindId, type = type, audience = Audience.ALL, page = page)),
                    useAuthToken = true,
                    cacheResponseWithKey = "COLLECTIONS-$cacheName-$kindId-$page-30",
                    responseParser = GraphQLResponseMapper(graphQLWebService, 27)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override fun getPublisher(publisherId: Long): Response {
        return try {
            // Asks for id, name and imageFileName across all audiences; for example, 7 gives the
            // key "PUBLISHER-7".
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = GraphQLWebServiceImpl.wrapQuery(QueryBuilder.queryForPublisher(publisherId, "id name imageFileName", Audience.ALL)),
                    useAuthToken = true,
                    cacheResponseWithKey = "PUBLISHER-$publisherId",
                    responseParser = GraphQLResponseMapper(graphQLWebService, 12)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override fun getImprint(imprintId: Long, audience: Audience): Response {
        return try {
            val arguments = Query.ObjectQueryParameter()
            val criteria = Query.ObjectQueryParameter()
            // The query carries both the id and the audience, but the key "IMPRINT-<id>" holds
            // only the id.
            criteria.keyValues.put("id", imprintId)
            QueryBuilder.addAudience(criteria, audience)
            arguments.keyValues.put("criteria", criteria)
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = GraphQLWebServiceImpl.wrapQuery(listOf(Query.QueryBlock("imprint", arguments, "id name")).joinToString(" ")),
                    useAuthToken = true,
                    cacheResponseWithKey = "IMPRINT-$imprintId",
                    responseParser = GraphQLResponseMapper(graphQLWebService, 18)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override fun getRecentPublisherSeries(publisherId: Long, kindId: Long, audience: Audience, page: Int, pageSize: Int): Response {
        return try {
            // Every argument goes to queryForPublisherSeries. No cache key is set, and
            // GraphQLResponseMapper(graphQLWebService, 8) maps the reply.
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = GraphQLWebServiceImpl.wrapQuery(QueryBuilder.queryForPublisherSeries(publisherId, kindId, audience, page, pageSize)),
                    useAuthToken = true,
                    responseParser = GraphQLResponseMapper(graphQLWebService, 8)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    // One page of 25 titles of the kind, from the search root.
    override fun getTitles(kindId: Long, page: Int, audience: Audience, sort: Sort): Response {
        return try {
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = GraphQLWebServiceImpl.wrapQuery(QueryBuilder.queryForSearch(kindId = kindId, audience = audience, pagination = SearchPagination(page, 25), sort = sort)),
                    useAuthToken = true,
                    responseParser = GraphQLResponseMapper(graphQLWebService, 5)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * The favorite genre ids for the user, parsed by jsonToLongList into a list of numbers.
     */
    fun getRecommendationGenresForUser(userId: String): Response {
        return try {
            restWebService.httpClient.execute(
                Request(
                    method = Method.GET,
                    url = restWebService.urlProvider.getFavoriteGenresUrl(userId),
                    useAuthToken = true,
                    responseParser = { JSONResponseParser.jsonToLongList(it.responseBody) }
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Adding PUTs genreId in the form to the collection path; removing DELETEs the genre's own path.
     */
    fun updateRecommendationGenre(genreId: Long, add: Boolean): Response {
        return try {
            restWebService.httpClient.execute(
                if (add) {
                    // For example, genre 7 with add true PUTs the form genreId="7"; with add false
                    // it DELETEs removeGenrePreferenceUrl(7) with no body.
                    Request(method = Method.PUT, url = restWebService.urlProvider.addGenrePreferenceUrl(), formBody = mapOf("genreId" to genreId.toString()), useAuthToken = true)
                } else {
                    Request(method = Method.DELETE, url = restWebService.urlProvider.removeGenrePreferenceUrl(genreId), useAuthToken = true)
                }
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * The REST genre list for a kind, cached as "LEGACY-GENRES-<kindId>" and parsed by
     * legacyJsonToGenres.
     */
    fun legacyGetGenres(kindId: Long): Response {
        return try {
            restWebService.httpClient.execute(
                Request(
                    method = Method.GET,
                    url = restWebService.urlProvider.legacyFetchGenresUrl(kindId),
                    useAuthToken = true,
                    cacheResponseWithKey = "LEGACY-GENRES-$kindId",
                    responseParser = { JSONResponseParser.legacyJsonToGenres(it.responseBody) }
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * A pass-through to the playback service with no try block.
     */
    fun sendPlayEvent(record: PlaybackRecord): Response = playbackWebService.sendPlayEvent(record)

    override fun getPatronLibrarySettings(): Response {
        return try {
            // Selects five library settings flags and the default availability filter;
            // WebServiceResponseMapper(4) maps them, and no cache key is set.
            val body = GraphQLWebServiceImpl.wrapQuery(
                listOf(
                    Query.QueryBlock("patron", null, "library { settings { defaultAvailabilityFilter enableEST enableHolds enablePPU enableTitleRequests } }")
                ).joinToString(" ")
            )
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = body,
                    useAuthToken = true,
                    responseParser = WebServiceResponseMapper(4)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    // The first 25 publishers of the kind, in the given order.
    fun getPublishers(kindId: Long, audience: Audience, sort: PublisherSort): Response {
        return try {
            // The key is built from kindId, audience.name and sort.name, so each ordering is
            // stored apart; the page is always 1 with 25 items.
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = GraphQLWebServiceImpl.wrapQuery(QueryBuilder.queryForPublishers(kindId, audience, sort, 1, 25)),
                    useAuthToken = true,
                    cacheResponseWithKey = "PUBLISHERS-$kindId-${audience.name}-${sort.name}",
                    responseParser = WebServiceResponseMapper(3)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Builds the query from all four arguments and parses it inline with
     * jsonToAIMLTitlesListItems; no cache key is set.
     */
    fun getAIMLTitles(audience: Audience, kindName: KindName?, page: Int, pageSize: Int): Response {
        return try {
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = GraphQLWebServiceImpl.wrapQuery(QueryBuilder.queryForAIMLTitles(audience, kindName, page, pageSize)),
                    useAuthToken = true,
                    responseParser = { JSONResponseParser.jsonToAIMLTitlesListItems(it.responseBody) }
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * Like getHomeRecommendedTitles, but with an optional kindName added to the query; it shares
     * WebServiceResponseMapper(21).
     */
    fun getRecommendedTitles(kindName: KindName?, audience: WebServiceAudience, availability: AvailabilityType): Response {
        return try {
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = GraphQLWebServiceImpl.wrapQuery(QueryBuilder.queryForRecommended(kindName = kindName, audience = audience, availability = availability)),
                    useAuthToken = true,
                    responseParser = WebServiceResponseMapper(21)
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    // Up to 15 recommended titles of the kind, from the older recommendedTitles root.
    fun getTitlesRecommended(kindId: Long, audience: Audience, availability: AvailabilityType): Response {
        return try {
            // The query comes from legacyQueryForRecommendedTitles and is parsed by
            // jsonToLegacyRecommendedTitles.
            graphQLWebService.httpClient.execute(
                Request(
                    method = Method.POST,
                    url = graphQLWebService.url,
                    headers = graphQLWebService.defaultHeaders,
                    jsonBody = GraphQLWebServiceImpl.wrapQuery(QueryBuilder.legacyQueryForRecommendedTitles(kindId, audience, availability)),
                    useAuthToken = true,
                    responseParser = { JSONResponseParser.jsonToLegacyRecommendedTitles(it.responseBody) }
                )
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * A pass-through to the playback service with no try block.
     */
    fun setPlaybackPosition(titleId: Long, seconds: Int): Response = playbackWebService.setPlaybackPosition(titleId, seconds)

    /**
     * contentId must not be null. A segmentId of null or -1 is left out. A local file is reported
     * with source LOCAL, a stream with STREAM. Device metrics go in the same form.
     */
    fun sendPlayFailure(contentId: Long?, segmentId: Long?, isLocalFile: Boolean, errorMessage: String?): Response {
        return try {
            val data = HashMap<String, String>()
            // A null contentId makes !! throw NullPointerException inside the try, so the call
            // returns ErrorResponse and nothing is sent.
            data["contentId"] = contentId!!.toString()
            // The form always carries app=ANDROID.
            data["app"] = "ANDROID"
            // A segmentId of 5 becomes segmentId="5".
            segmentId?.takeIf { it != -1L }?.let { data["segmentId"] = it.toString() }
            data["source"] = if (isLocalFile) "LOCAL" else "STREAM"
            // An error message that is null or empty sends no error field.
            errorMessage?.takeIf { it.isNotEmpty() }?.let { data["error"] = it }
            HttpRequestUtil.addDeviceMetricsTo(data)
            restWebService.httpClient.execute(
                Request(method = Method.POST, url = restWebService.urlProvider.reportPlayFailureUrl(), formBody = data, useAuthToken = true)
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    // The page goes out as "seconds", the key the other position setters use.
    fun setFixedLayoutEbookPlaybackPosition(titleId: Long, page: Int, percentComplete: Int): Response =
        setEbookPlaybackPosition(titleId, mapOf("seconds" to page.toString(), "percentComplete" to percentComplete.toString()))

    /**
     * The CFI text goes out as "position" next to percentComplete; no "seconds" key is sent.
     */
    fun setReflowableEbookPlaybackPosition(titleId: Long, cfi: String, percentComplete: Int): Response =
        setEbookPlaybackPosition(titleId, mapOf("position" to cfi, "percentComplete" to percentComplete.toString()))

    /**
     * A PUT of the given form to setPlaybackPositionUrl, the same address getPlaybackPosition
     * reads with GET; no parser is attached.
     */
    private fun setEbookPlaybackPosition(titleId: Long, formBody: Map<String, String>): Response {
        return try {
            playbackWebService.httpClient.execute(
                Request(method = Method.PUT, url = playbackWebService.urlProvider.setPlaybackPositionUrl(titleId), formBody = formBody, useAuthToken = true)
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    /**
     * The body is already a full JSON request; id "abc" gives {"query": "mutation {
     * deleteBookmark(id:\"abc\") { __typename } }" }. A null parser means no mapping.
     */
    fun deleteEbookBookmark(bookmark: Bookmark): Response =
        executeGraphQL("{\"query\": \"mutation { deleteBookmark(id:\\\"" + bookmark.id + "\\\") { __typename } }\" }", null)

    /**
     * The mutation text from getMutationForCreateHighlight is sent as is and mapped by
     * EbookResponseMapper built with 0.
     */
    fun createEbookHighlight(titleId: Long, highlight: Highlight): Response =
        executeGraphQL(QueryBuilder.getMutationForCreateHighlight(titleId, highlight), EbookResponseMapper(graphQLWebService, 0))

    /**
     * The update mutation is sent as is and mapped by EbookResponseMapper built with 5.
     */
    fun updateEbookHighlight(highlight: Highlight): Response =
        executeGraphQL(QueryBuilder.getMutationForUpdateHighlight(highlight), EbookResponseMapper(graphQLWebService, 5))

    /**
     * Built like deleteEbookBookmark, with deleteHighlight and the highlight id, and no parser.
     */
    fun deleteEbookHighlight(highlight: Highlight): Response =
        executeGraphQL("{\"query\": \"mutation { deleteHighlight(id:\\\"" + highlight.id + "\\\") { __typename } }\" }", null)

    // Posts a ready-made GraphQL body with the default headers and the stored token.
    private fun executeGraphQL(body: String, parser: ((ServerResponse) -> Any?)?): Response {
        // Neither wrapQuery nor wrapMutation is applied, so callers must pass a complete request
        // body. A null parser is forwarded to the Request unchanged.
        return try {
            graphQLWebService.httpClient.execute(
                Request(method = Method.POST, url = graphQLWebService.url, headers = graphQLWebService.defaultHeaders, jsonBody = body, useAuthToken = true, responseParser = parser)
            )
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }
}
