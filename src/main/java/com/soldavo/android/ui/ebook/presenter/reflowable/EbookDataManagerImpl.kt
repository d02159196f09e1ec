/*
 * Keeps an ebook's reading position, highlights and bookmarks in step between a remote service and
 * a local SQLite store, behind the EbookDataManager interface. Reads ask the server when the
 * device reports a network, then reconcile the answer with the local copy or write it over that
 * copy; offline, or when the request fails, the local store answers. Writes try the server first
 * and then end with a local store call whose flag, as the existing comments put it, marks the
 * entry as pending when the server did not take it. Every network path casts webService to
 * WebServiceImpl, and in getLastLocation, storeLastLocation, getHighlights and getBookmarks that
 * cast sits outside any try. Ebook, pagination and purge calls go straight to the local store.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import android.database.sqlite.SQLiteDatabase
import com.soldavo.android.bean.PlaybackPosition
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.sqlite.PostPlayInfoTableHelper.Companion.toContentValues
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.EbookResponseMapper
import com.soldavo.android.webservices.manager.QueryBuilder
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl

/**
 * The constructor's WebService has to be a WebServiceImpl. Otherwise the casts in the read methods
 * and in storeLastLocation throw ClassCastException to the caller, and the write methods that do
 * their cast inside a try drop to the pending local path on every call.
 */
class EbookDataManagerImpl(val webService: WebService) : EbookDataManager {

    /**
     * Read from the Framework singleton once, when the object is built, so Framework.instance must
     * already provide ebookDataStore at that point.
     */
    val dataStore: PostPlayInfoTableHelper = Framework.instance.ebookDataStore

    /**
     * Offline, only the local store is read. Online, the server position is fetched, converted to
     * a LastLocation, and then compared with the local one by timestamp and cfi.
     */
    override suspend fun getLastLocation(contentId: Long): LastLocation {
        return if (!Framework.instance.isNetworkAvailable()) {
            dataStore.getLastLocation(contentId)
        } else {
            // Stays the no-arg LastLocation when the response is not an OkWithDataResponse or its
            // data is null.
            var webServiceLastLocation = LastLocation()

            // An exception from this call is not caught here, so it propagates to the caller.
            when (val response = (webService as WebServiceImpl).getPlaybackPosition(contentId)) {
                is OkWithDataResponse<*> -> {
                    (response.data as PlaybackPosition?)?.let { position ->
                        webServiceLastLocation = LastLocation(
                            (position.timestamp / 1000).toInt(),
                            position.seconds ?: 0,
                            position.cfi ?: ""
                        )
                    }
                }
            }

            val localLastLocation = dataStore.getLastLocation(contentId)
            val webTimestamp = webServiceLastLocation.timestamp
            val localTimestamp = localLastLocation.timestamp

            // A missing timestamp on either side decides directly; otherwise cfi and timestamps are compared
            val returnedLocation = if (
                webTimestamp == 0 ||
                localTimestamp == 0
            ) {
                // Reached when one side has a zero timestamp. A zero web timestamp returns the
                // local location, whatever its own timestamp is. Traced: web 0 and local 50 gives
                // local; web 80 and local 0 gives web; both 0 gives local.
                if (webTimestamp == 0) {
                    localLastLocation
                } else {
                    webServiceLastLocation
                }
            } else {
                // With a non-blank server cfi, the server wins only when its cfi differs from the
                // local one and its timestamp is strictly later. Traced: web cfi X at 200 against
                // local cfi X at 100 keeps local, because the cfi values match; web X at 200
                // against local Y at 100 picks web.
                if (webServiceLastLocation.reflowableCfi.isNotBlank()) {
                    if (
                        webServiceLastLocation.reflowableCfi != localLastLocation.reflowableCfi &&
                        webTimestamp > localTimestamp
                    ) {
                        webServiceLastLocation
                    } else {
                        localLastLocation
                    }
                } else {
                    // With a blank server cfi, the strictly newer timestamp wins, and a tie keeps
                    // the local location.
                    if (webTimestamp > localTimestamp) {
                        webServiceLastLocation
                    } else {
                        localLastLocation
                    }
                }
            }

            returnedLocation
        }
    }

    /**
     * Uploads the position only when the device reports a network, then always writes it locally
     * with the resulting pending flag.
     */
    override suspend fun storeLastLocation(contentId: Long, lastLocation: LastLocation) {
        val networkAvailable = Framework.instance.isNetworkAvailable()
        // Offline, no request is made and pending starts, and stays, true.
        var pending = !networkAvailable

        if (networkAvailable) {
            val playbackWebService = (webService as WebServiceImpl).playbackWebService
            // A non-blank cfi is sent as the "position" form field. Otherwise
            // fixedLayoutPageNumber is sent in the "seconds" field. Both bodies also carry
            // percentComplete.
            if (lastLocation.reflowableCfi.isNotBlank()) {
                try {
                    // pending becomes true only for an ErrorResponse. Any other response type
                    // counts as accepted.
                    pending = playbackWebService.httpClient.execute(
                        Request(
                            method = Method.PUT,
                            url = playbackWebService.urlProvider.setPlaybackPositionUrl(contentId),
                            formBody = mapOf(
                                "position" to lastLocation.reflowableCfi,
                                "percentComplete" to lastLocation.percentComplete.toString()
                            ),
                            useAuthToken = true
                        )
                    ) is ErrorResponse
                } catch (e: Throwable) {
                    // a failed upload leaves the position stored locally as pending
                    pending = true
                }
            } else {
                // Same PUT request as above, but the body carries the page number in place of a
                // cfi.
                try {
                    pending = playbackWebService.httpClient.execute(
                        Request(
                            method = Method.PUT,
                            url = playbackWebService.urlProvider.setPlaybackPositionUrl(contentId),
                            formBody = mapOf(
                                "seconds" to lastLocation.fixedLayoutPageNumber.toString(),
                                "percentComplete" to lastLocation.percentComplete.toString()
                            ),
                            useAuthToken = true
                        )
                    ) is ErrorResponse
                } catch (e: Throwable) {
                    // a failed upload leaves the position stored locally as pending
                    pending = true
                }
            }
        }

        // Runs after any upload attempt, so the position is saved locally in every case. The flag
        // is true when the device was offline at the start of the call or the upload failed.
        dataStore.storeLastLocation(contentId, lastLocation, pending)
    }

    /**
     * Offline, the cached highlights are returned. Online, a GraphQL query fetches them, and a
     * successful list both replaces the cache and is returned.
     */
    override suspend fun getHighlights(contentId: Long): List<Highlight> {
        return if (!Framework.instance.isNetworkAvailable()) {
            dataStore.getHighlights(contentId)
        } else {
            val graphQLWebService = (webService as WebServiceImpl).graphQLWebService
            val response: Response = try {
                graphQLWebService.httpClient.execute(
                    Request(
                        method = Method.POST,
                        url = graphQLWebService.url,
                        headers = graphQLWebService.defaultHeaders,
                        jsonBody = "{\"query\":\"query { highlights(contentId:" + contentId +
                            ") { id createdDate cfi pageInChapter snippet note decoration } }\"}",
                        useAuthToken = true,
                        responseParser = EbookResponseMapper(graphQLWebService, 4)
                    )
                )
            } catch (e: Throwable) {
                // A thrown request becomes an ErrorResponse, so it takes the same local fallback
                // as a server error.
                ErrorResponse()
            }
            // The safe cast yields null for any response that is not an OkWithDataResponse, or
            // whose data is null. The list's element type is not checked here.
            val highlights = (response as? OkWithDataResponse<*>)?.data as List<Highlight>?
            if (highlights != null) {
                // replace the locally cached highlights with the server's
                try {
                    // No transaction wraps the delete and the inserts, and any exception is
                    // swallowed. So a failure part-way leaves only the rows written so far, while
                    // the full server list is still returned. Rows are inserted with both flags
                    // false.
                    val database = dataStore.writableDatabase!!
                    database.delete("TABLE_HIGHLIGHTS", "COLUMN_CONTENT_ID = '" + contentId.toString() + "'", null)
                    for (highlight in highlights) {
                        database.insert(
                            "TABLE_HIGHLIGHTS", null,
                            highlight.toContentValues(contentId, false, false)
                        )
                    }
                } catch (e: Throwable) {}
                highlights
            } else {
                // Non-OK or failed responses fall back to whatever the local store holds.
                dataStore.getHighlights(contentId)
            }
        }
    }

    /**
     * Offline, or on any failure, the highlight as the caller passed it is saved locally with a
     * true flag and returned.
     */
    override suspend fun addHighlight(contentId: Long, highlight: Highlight): Highlight {
        var savedHighlight = highlight
        try {
            // Throwing here sends control to the catch, so offline uses the same pending path as a
            // failed request.
            if (!Framework.instance.isNetworkAvailable()) throw Exception()
            val graphQLWebService = (webService as WebServiceImpl).graphQLWebService
            val response: Response = try {
                graphQLWebService.httpClient.execute(
                    Request(
                        method = Method.POST,
                        url = graphQLWebService.url,
                        headers = graphQLWebService.defaultHeaders,
                        jsonBody = QueryBuilder.getMutationForCreateHighlight(contentId, highlight),
                        useAuthToken = true,
                        responseParser = EbookResponseMapper(graphQLWebService, 0)
                    )
                )
            } catch (e: Throwable) {
                ErrorResponse()
            }
            // An ErrorResponse makes this cast throw ClassCastException, which reaches the outer
            // catch and leaves savedHighlight as the input.
            savedHighlight = (response as OkWithDataResponse<Highlight>).data
            dataStore.addHighlight(contentId, savedHighlight, false)
            return savedHighlight
        } catch (e: Throwable) {}
        // savedHighlight is the server's version only when the request succeeded but the local
        // write with a false flag then threw.
        dataStore.addHighlight(contentId, savedHighlight, true)
        return savedHighlight
    }

    /**
     * A blank id means the server has never seen the highlight, so it is created there with the
     * create mutation. A non-blank id sends the update mutation. Offline or any failure stores the
     * highlight with a true flag.
     */
    override suspend fun updateHighlight(contentId: Long, highlight: Highlight): Highlight {
        var savedHighlight = highlight
        try {
            if (highlight.id.isBlank()) {
                // not yet known to the server, so it is created there
                if (!Framework.instance.isNetworkAvailable()) throw Exception()
                val graphQLWebService = (webService as WebServiceImpl).graphQLWebService
                val response: Response = try {
                    graphQLWebService.httpClient.execute(
                        Request(
                            method = Method.POST,
                            url = graphQLWebService.url,
                            headers = graphQLWebService.defaultHeaders,
                            jsonBody = QueryBuilder.getMutationForCreateHighlight(contentId, highlight),
                            useAuthToken = true,
                            responseParser = EbookResponseMapper(graphQLWebService, 0)
                        )
                    )
                } catch (e: Throwable) {
                    ErrorResponse()
                }
                // On success the server's returned highlight, which carries its id, replaces the
                // caller's copy, both locally and as the return value.
                savedHighlight = (response as OkWithDataResponse<Highlight>).data
                dataStore.updateHighlight(contentId, savedHighlight, false)
                return savedHighlight
            }
            // Reached only for a highlight that already has an id.
            if (!Framework.instance.isNetworkAvailable()) throw Exception()
            val graphQLWebService = (webService as WebServiceImpl).graphQLWebService
            val response: Response = try {
                graphQLWebService.httpClient.execute(
                    Request(
                        method = Method.POST,
                        url = graphQLWebService.url,
                        headers = graphQLWebService.defaultHeaders,
                        jsonBody = QueryBuilder.getMutationForUpdateHighlight(highlight),
                        useAuthToken = true,
                        responseParser = EbookResponseMapper(graphQLWebService, 5)
                    )
                )
            } catch (e: Throwable) {
                ErrorResponse()
            }
            // an error response fails here and the highlight is kept as pending
            response as OkWithDataResponse<Highlight>
            // The update stores and returns the caller's highlight, not data from the response,
            // which only has to be an OkWithDataResponse.
            dataStore.updateHighlight(contentId, savedHighlight, false)
            return savedHighlight
        } catch (e: Throwable) {}
        // Reached when offline, or when either mutation or its local write threw.
        dataStore.updateHighlight(contentId, savedHighlight, true)
        return savedHighlight
    }

    /**
     * A highlight with a blank id was never on the server, so it is removed locally with a false
     * flag and no request is made.
     */
    override suspend fun deleteHighlight(contentId: Long, highlight: Highlight) {
        try {
            if (highlight.id.isBlank()) {
                dataStore.deleteHighlight(contentId, highlight, false)
                return
            }
            if (!Framework.instance.isNetworkAvailable()) throw Exception()
            val graphQLWebService = (webService as WebServiceImpl).graphQLWebService
            // No responseParser is set, so only the ErrorResponse check below decides success.
            val response: Response = try {
                graphQLWebService.httpClient.execute(
                    Request(
                        method = Method.POST,
                        url = graphQLWebService.url,
                        headers = graphQLWebService.defaultHeaders,
                        jsonBody = "{\"query\": \"mutation { deleteHighlight(id:\\\"" + highlight.id + "\\\") { __typename } }\" }",
                        useAuthToken = true
                    )
                )
            } catch (e: Throwable) {
                ErrorResponse()
            }
            // a failed request falls through to the pending delete below
            if (response is ErrorResponse) throw Exception()
            // Reached once online when the request succeeded, so the local entry is deleted
            // with a false flag.
            dataStore.deleteHighlight(contentId, highlight, false)
            return
        } catch (e: Throwable) {}
        // Offline or a failed request records the delete locally with a true flag.
        dataStore.deleteHighlight(contentId, highlight, true)
    }

    override suspend fun getBookmarks(contentId: Long): List<Bookmark> {
        // Always replaced before the return: by server data, or by the local store on each
        // fallback path.
        var bookmarks: List<Bookmark> = emptyList()
        // Online, a failed or non-OK response falls back to the local cache, which is also read
        // when offline.
        if (Framework.instance.isNetworkAvailable()) {
            val graphQLWebService = (webService as WebServiceImpl).graphQLWebService
            val response: Response = try {
                graphQLWebService.httpClient.execute(
                    Request(
                        method = Method.POST,
                        url = graphQLWebService.url,
                        headers = graphQLWebService.defaultHeaders,
                        jsonBody = "{\"query\":\"query { bookmarks(contentId:" + contentId +
                            ") { id createdDate cfi snippet note pageInChapter } }\"}",
                        useAuthToken = true,
                        responseParser = EbookResponseMapper(graphQLWebService, 2)
                    )
                )
            } catch (e: Throwable) {
                ErrorResponse()
            }
            val data = (response as? OkWithDataResponse<*>)?.data as List<Bookmark>?
            if (data != null) {
                bookmarks = data
                // replace the locally cached bookmarks with the server's
                try {
                    // The same replace-the-cache steps as for highlights: no transaction,
                    // exceptions swallowed, and the server list returned regardless.
                    val database = dataStore.writableDatabase!!
                    database.delete("TABLE_BOOKMARKS", "COLUMN_CONTENT_ID = '" + contentId.toString() + "'", null)
                    for (bookmark in data) {
                        database.insert(
                            "TABLE_BOOKMARKS", null,
                            PostPlayInfoTableHelper.toContentValues(contentId, bookmark, false, false)
                        )
                    }
                } catch (e: Throwable) {}
            } else {
                bookmarks = dataStore.getBookmarks(contentId)
            }
        } else {
            bookmarks = dataStore.getBookmarks(contentId)
        }
        return bookmarks
    }

    /**
     * Follows addHighlight, except that the request goes through
     * WebServiceImpl.createEbookBookmark. Offline or any failure saves locally with a true flag.
     */
    override suspend fun addBookmark(contentId: Long, bookmark: Bookmark): Bookmark {
        var savedBookmark = bookmark
        try {
            if (!Framework.instance.isNetworkAvailable()) throw Exception()
            val response = (webService as WebServiceImpl).createEbookBookmark(contentId, bookmark)
            savedBookmark = (response as OkWithDataResponse<Bookmark>).data
            dataStore.addBookmark(contentId, savedBookmark, false)
            return savedBookmark
        } catch (e: Throwable) {}
        // Stores the caller's bookmark, while the return value is savedBookmark. The two differ
        // only when the server call succeeded and the local write with a false flag then threw.
        dataStore.addBookmark(contentId, bookmark, true)
        return savedBookmark
    }

    /**
     * Every path calls internalModifyBookmark with its last argument true. Only the third argument
     * changes: false for a blank id or a successful request, and true when offline or when the
     * request failed.
     */
    override suspend fun deleteBookmark(contentId: Long, bookmark: Bookmark) {
        try {
            if (bookmark.id.isBlank()) {
                dataStore.internalModifyBookmark(contentId, bookmark, false, true)
                return
            }
            if (!Framework.instance.isNetworkAvailable()) throw Exception()
            val graphQLWebService = (webService as WebServiceImpl).graphQLWebService
            val response: Response = try {
                graphQLWebService.httpClient.execute(
                    Request(
                        method = Method.POST,
                        url = graphQLWebService.url,
                        headers = graphQLWebService.defaultHeaders,
                        jsonBody = "{\"query\": \"mutation { deleteBookmark(id:\\\"" + bookmark.id + "\\\") { __typename } }\" }",
                        useAuthToken = true
                    )
                )
            } catch (e: Throwable) {
                ErrorResponse()
            }
            // a failed request falls through to the pending modify below
            if (response is ErrorResponse) throw Exception()
            dataStore.internalModifyBookmark(contentId, bookmark, false, true)
            return
        } catch (e: Throwable) {}
        dataStore.internalModifyBookmark(contentId, bookmark, true, true)
    }

    /**
     * Removes this content's rows from five tables, binding the id as a query argument. It is not
     * suspend, so it runs on the caller's thread. An exception is swallowed, and tables already
     * cleared stay cleared.
     */
    override fun deleteDataForContent(contentId: Long) {
        try {
            val contentIdAsString = contentId.toString()
            val database: SQLiteDatabase = dataStore.writableDatabase
            database.delete("TABLE_EBOOKS", "COLUMN_CONTENT_ID = ?", arrayOf(contentIdAsString))
            database.delete("TABLE_LAST_LOCATIONS", "COLUMN_CONTENT_ID = ?", arrayOf(contentIdAsString))
            database.delete("TABLE_BOOKMARKS", "COLUMN_CONTENT_ID = ?", arrayOf(contentIdAsString))
            database.delete("TABLE_HIGHLIGHTS", "COLUMN_CONTENT_ID = ?", arrayOf(contentIdAsString))
            database.delete("TABLE_PAGINATION", "COLUMN_CONTENT_ID = ?", arrayOf(contentIdAsString))
        } catch (e: Throwable) {}
    }

    /**
     * Plain delegations to the local store, with no network involved.
     */
    override fun getEbook(contentId: Long): EBook? = dataStore.retrieveEbook(contentId)

    override fun storeEbook(contentId: Long, ebook: EBook) = dataStore.createOrUpdateEbook(contentId, ebook)

    override fun getPaginationInfo(contentId: Long): PaginationInfo? = dataStore.getPaginationInfo(contentId)

    override fun updatePaginationInfo(contentId: Long, paginationInfo: PaginationInfo) =
        dataStore.updatePaginationInfo(contentId, paginationInfo)

    /**
     * Clears pagination rows for every content id, not one. Exceptions are swallowed.
     */
    override fun clearAllPaginationData() {
        try {
            dataStore.writableDatabase.delete("TABLE_PAGINATION", null, null)
        } catch (e: Throwable) {}
    }

    /**
     * Passes straight to the local store's purgeData.
     */
    override fun purgeData() {
        dataStore.purgeData()
    }
}
