/*
 * Drives a TV title-details screen: it loads a title over GraphQL, borrows, renews and favorites
 * it over REST, and starts playback through a PlaybackManager. Each network method launches its
 * own coroutine on Dispatchers.IO, returns that Job, and posts the outcome to the registered
 * Callback on Dispatchers.Main. The callback is set by onActive and cleared by onInactive, and
 * each delivery checks it at the moment it runs, so results arriving after onInactive are dropped.
 * The title field and the initialized flag are shared state written by loadTitleWithId; play,
 * updateFavorite and the borrow/renew handler read them, so a successful load must come first.
 */
package com.soldavo.android.controller.leanback

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.BorrowResponse
import com.soldavo.android.bean.CircRecord
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.WebContent
import com.soldavo.android.bean.v4.User
import com.soldavo.android.playback.DefaultPlaybackManagerCallback
import com.soldavo.android.playback.PlaybackManager
import com.soldavo.android.playback.PlaybackManagerFactory
import com.soldavo.android.service.Framework
import com.soldavo.android.util.refreshTitleLendingAttributes
import com.soldavo.android.util.syncPlayableContents
import com.soldavo.android.util.updatePlaybackStartedForTitle
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.manager.GraphQLResponseMapper
import com.soldavo.android.webservices.manager.GraphQLWebServiceImpl
import com.soldavo.android.webservices.manager.QueryBuilder
import com.soldavo.android.webservices.manager.RestResponseMapper
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The webService passed in must be a WebServiceImpl at runtime, because the borrow, load, renew
 * and favorite methods all cast it to reach its GraphQL and REST clients.
 */
class LeanbackTitleDetailsControllerImpl(private val webService: WebService) : LeanbackTitleDetailsController {

    val framework: Framework = Framework.instance

    var callback: LeanbackTitleDetailsController.Callback? = null

    /**
     * The user is read once at construction, and borrow and renew take userId and patronId from
     * this captured object.
     */
    private val user: User = framework.user
    val context: App = Framework.applicationContext

    private var playbackManager: PlaybackManager? = null
    /**
     * Starts as an empty Title and is replaced only when loadTitleWithId gets a title with at
     * least one content; the borrow/renew notification and updateFavorite act on whatever this
     * field holds.
     */
    var title: Title = Title()
        private set
    /**
     * Becomes true only after a load whose title has contents and is reset by a load without them;
     * play does nothing while it is false.
     */
    private var initialized = false
    private val playbackManagerCallback = LeanbackPlaybackManagerCallback()

    override fun onActive(callback: Any?) {
        this.callback = callback as LeanbackTitleDetailsController.Callback
    }

    /** An episode borrowed from its episode view is passed on to the details screen. */
    override fun onEpisodeBorrowed(episode: Content, position: Int) {
        callback?.onEpisodeBorrowed(episode, position)
    }

    /**
     * A null bitmap is replaced by the bundled icon_large_no_r drawable, so the callback always
     * receives a bitmap; with no callback nothing is decoded.
     */
    fun onBitmapLoaded(bitmap: Bitmap?) {
        if (callback != null) {
            callback!!.onBitmapLoaded(
                    bitmap ?: BitmapFactory.decodeResource(App.getInstance().resources, R.drawable.icon_large_no_r))
        }
    }

    /**
     * The manager is unregistered from its callback but the reference is kept; the next play call
     * replaces it with a new manager.
     */
    override fun onInactive() {
        callback = null

        if (playbackManager != null) {
            playbackManager!!.unregisterPlaybackCallback()
        }
    }

    /**
     * Each call creates a fresh manager, registers the inner callback on it and asks it to play
     * the content by its numeric id; a null activity or a title that has not loaded makes the call
     * a no-op.
     */
    fun play(activity: Activity?, content: Content) {
        if (activity != null && initialized) {
            playbackManager = PlaybackManagerFactory.createPlaybackManager()

            playbackManager?.registerPlaybackCallback(playbackManagerCallback)

            playbackManager?.playContentWithId(content.id.toLong())
        }
    }

    private inner class LeanbackPlaybackManagerCallback : DefaultPlaybackManagerCallback() {

        override fun onIntentToStartPlayback(intent: Intent) {
            if (callback != null) {
                callback!!.onIntentToStartPlayback(intent)
            }
        }

        /**
         * Terms-of-use requests are not forwarded to the screen's callback.
         */
        override fun onTermsOfUseRequired(estTerms: Boolean, termsDoc: WebContent, randomNumber: Long,
                                          currency: Int) {
        }

        override fun onPlaybackError(error: String) {
            if (callback != null) {
                callback!!.onError(error)
            }
        }
    }

    /**
     * Shared by borrow and renew. The message is read first by casting data to BorrowResponse; any
     * other data type throws back into the caller's catch, which reports the generic error. Renew
     * disabling runs after refreshTitleLendingAttributes so it acts on whatever circ records that
     * call leaves on the title, and the screen is told only after playable contents are synced.
     */
    private suspend fun handleBorrowRenewResponse(response: OkWithDataResponse<*>) {
        val message = (response.data as BorrowResponse).message

        refreshTitleLendingAttributes(title)

        disableRenewForEst(title)

        syncPlayableContents()

        CoroutineScope(Dispatchers.Main).launch {
            if (callback != null) {
                callback!!.onTitleBorrowed(title, message)
            }
        }
    }

    /**
     * A null status means the request failed and the title is left unchanged; otherwise the
     * title's favorite flag is set to the requested value before the callback sees the title.
     */
    private fun onFavoriteUpdated(status: Boolean?) {
        if (status == null) {
            if (callback != null) {
                callback?.onUpdateFavoriteFailed()
            }
        } else {
            title.setFavorite(status)

            if (callback != null) {
                callback?.onFavoriteTitleUpdated(title)
            }
        }
    }

    /**
     * Outcome mapping: an OkWithDataResponse goes through handleBorrowRenewResponse, an
     * ErrorResponse reports its message or generic_error when that message is blank, any other
     * response type reports nothing, and a thrown error reports generic_error.
     */
    fun borrowContentWithId(contentId: Long): Job = CoroutineScope(Dispatchers.IO).launch {
        try {
            val userId = user.userId

            val response = (webService as WebServiceImpl).borrowContentForUser(circulationId = contentId, patronId = user.patronId, userId = userId)

            if (response is OkWithDataResponse<*>) {
                handleBorrowRenewResponse(response)
            } else if (response is ErrorResponse) {
                val errorMessage = if (response.errorMessage.isBlank())
                    Framework.getString(R.string.generic_error) else response.errorMessage

                CoroutineScope(Dispatchers.Main).launch {
                    if (callback != null) {
                        callback!!.onTitleBorrowFailed(errorMessage)
                    }
                }
            }
        } catch (e: Throwable) {
            CoroutineScope(Dispatchers.Main).launch {
                if (callback != null) {
                    callback!!.onTitleBorrowFailed(Framework.getString(R.string.generic_error))
                }
            }
        }

    }

    /**
     * The fetched title is changed before it is published: EST circ records are rewritten, related
     * titles are narrowed, and its playback-started state is updated.
     */
    fun loadTitleWithId(titleId: Long): Job = CoroutineScope(Dispatchers.IO).launch {
        try {
            var response: Response

            val graphQLWebService: GraphQLWebServiceImpl = (webService as WebServiceImpl).graphQLWebService
            try {
                val httpClient = graphQLWebService.httpClient
                val url = graphQLWebService.url
                val query = GraphQLWebServiceImpl.wrapQuery(QueryBuilder.queryForTitle(titleId))
                response = httpClient.execute(Request(method = Method.POST, url = url,
                        headers = graphQLWebService.defaultHeaders, jsonBody = query, useAuthToken = true,
                        responseParser = GraphQLResponseMapper(graphQLWebService, 6)))
            } catch (e: Throwable) {
                // A failed request becomes an ErrorResponse, which makes the cast below throw, so
                // every failure path ends in onTitleLoadFailed through the outer catch.
                response = ErrorResponse()
            }

            val title = (response as OkWithDataResponse<Title>).data

            disableRenewForEst(title)

            val related = title.related
            // Keeps only related titles with a PPU license, and a null related list stays null.
            // Example: three related titles of which one is PPU leaves a one-item list.
            title.related = related?.filter { it.licenseType == LicenseType.PPU }

            updatePlaybackStartedForTitle(title)

            // A title whose contents are null or empty counts as a failed load and also clears
            // initialized, so play stops working until a later load succeeds.
            if (title.contents != null && title.contents.isNotEmpty()) {
                this@LeanbackTitleDetailsControllerImpl.initialized = true
                this@LeanbackTitleDetailsControllerImpl.title = title

                CoroutineScope(Dispatchers.Main).launch {
                    if (callback != null) {
                        callback!!.onTitleLoaded(title)
                    }
                }
            } else {
                this@LeanbackTitleDetailsControllerImpl.initialized = false

                CoroutineScope(Dispatchers.Main).launch {
                    if (callback != null) {
                        callback!!.onTitleLoadFailed()
                    }
                }
            }
        } catch (throwable: Throwable) {
            CoroutineScope(Dispatchers.Main).launch {
                if (callback != null) {
                    callback!!.onTitleLoadFailed()
                }
            }
        }
    }

    /**
     * Follows the same outcome mapping as borrowContentWithId, but posts to the renew URL built
     * from the user, patron and content ids, and an exception from the request is turned into an
     * ErrorResponse so it is reported through the ErrorResponse branch.
     */
    fun renewContent(content: Content): Job = CoroutineScope(Dispatchers.IO).launch {
        try {
            val userId = user.userId
            val patronId = user.patronId
            val contentId = content.id.toLong()

            val restWebService = (webService as WebServiceImpl).restWebService

            var response: Response

            try {
                val httpClient = restWebService.httpClient
                val request = Request(method = Method.POST,
                        url = restWebService.urlProvider.renewContentUrl(userId = userId, patronId = patronId, contentId = contentId),
                        useAuthToken = true, responseParser = RestResponseMapper(restWebService, 11))
                response = httpClient.execute(request)
            } catch (e: Throwable) {
                response = ErrorResponse()
            }

            if (response is OkWithDataResponse<*>) {
                handleBorrowRenewResponse(response)
            } else if (response is ErrorResponse) {
                val errorMessage = if (response.errorMessage.isBlank())
                    Framework.getString(R.string.generic_error) else response.errorMessage

                CoroutineScope(Dispatchers.Main).launch {
                    if (callback != null) {
                        callback!!.onTitleBorrowFailed(errorMessage)
                    }
                }
            }
        } catch (e: Throwable) {
            CoroutineScope(Dispatchers.Main).launch {
                if (callback != null) {
                    callback!!.onTitleBorrowFailed(Framework.getString(R.string.generic_error))
                }
            }
        }
    }

    /**
     * Acts on the id of the title currently held in the field, and the HTTP method chosen from
     * status decides whether the favorite is added or removed.
     */
    fun updateFavorite(status: Boolean): Job = CoroutineScope(Dispatchers.IO).launch {
        try {
            val titleId = title.id.toLong()

            val restWebService = (webService as WebServiceImpl).restWebService

            var response: Response

            try {
                // POST adds the favorite, DELETE removes it
                response = restWebService.httpClient.execute(Request(method = if (status) Method.POST else Method.DELETE,
                        url = restWebService.urlProvider.baseUrl + "/v2/favorites/titles/" + titleId,
                        useAuthToken = true))
            } catch (throwable: Throwable) {
                response = ErrorResponse()
            }

            CoroutineScope(Dispatchers.Main).launch {
                // Only OK_NO_RESPONSE counts as success; any other status is reported as a failed
                // favorite update.
                if ((response as GenericResponse).status == ResponseStatus.OK_NO_RESPONSE) {
                    onFavoriteUpdated(status)
                } else {
                    onFavoriteUpdated(null)
                }
            }
        } catch (throwable: Throwable) {
            CoroutineScope(Dispatchers.Main).launch {
                onFavoriteUpdated(null)
            }
        }
    }

    companion object {

        /**
         * Applied to the title itself and to each of its contents, but only where the license is
         * EST and a circ record exists. Any throwable, including one raised while reaching the
         * contents, is swallowed and leaves in place whatever records were already replaced.
         */
        private fun disableRenewForEst(title: Title) {
            try {
                // EST circ records are replaced by copies built from their due date
                if (title.licenseType == LicenseType.EST && title.circRecord != null)
                    title.circRecord = CircRecord(title.circRecord!!.circId,
                            title.circRecord!!.due.time, title.circRecord!!.due.time, false, true,
                            title.circRecord!!.licenseType, title.circRecord!!.patronId)

                for (content in title.contents) {
                    if (content.licenseType == LicenseType.EST && content.circRecord != null)
                        content.circRecord = CircRecord(content.circRecord!!.circId,
                                content.circRecord!!.due.time, content.circRecord!!.due.time, false,
                                true, content.circRecord!!.licenseType, content.circRecord!!.patronId)
                }
            } catch (e: Throwable) {

            }
        }
    }
}
