/*
 * Drives a chat assistant screen. Most public actions (prompting, borrowing, holds, requests,
 * playback and feedback) launch a coroutine, and their results reach the UI through shared flows.
 * Network outcomes pass through handleResponse. On success it refreshes the title; on an error it
 * goes through handleFailureWithAction, which builds a displayable error and emits a FAILURE
 * ActionResult on the main thread. The flows have no replay, so only collectors subscribed at the
 * moment of an emit receive the value. borrowContent and toggleFavorite cast webService to
 * WebServiceImpl, so they need that concrete implementation.
 */
package com.soldavo.android.controller

import androidx.lifecycle.ViewModel
import com.soldavo.android.R
import com.soldavo.android.bean.ChatMessage.ErrorData
import com.soldavo.android.bean.ChatMessage.ResponseTitle
import com.soldavo.android.bean.ErrorResponse as BeanErrorResponse
import com.soldavo.android.bean.ErrorResponseAction
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.repository.ChatAssistantMessageRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import com.soldavo.android.bean.ChatStateData
import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.playback.PlaybackManager
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.controller.fetchLibraryCardUrl as fetchLibraryCardUrlFromServer
import kotlin.jvm.internal.Ref

/**
 * webService is nullable, but borrowContent and toggleFavorite cast it to WebServiceImpl; a null
 * or any other implementation makes that cast throw, which borrowContent catches as a failed
 * borrow while toggleFavorite lets it propagate to its caller.
 */
class ChatAssistantController(
    val dispatcher: CoroutineDispatcher,
    val repository: ChatAssistantMessageRepository,
    val webService: WebService?
) : ViewModel() {
    var isPPUOnly = false
    val framework: Framework = Framework.instance

    init {
        // Reads the framework context once during construction; the value is not stored.
        framework.context
    }

    /**
     * Data channel used to signal any information related to state of User Interface.
     */
    val chatStateData = MutableSharedFlow<ChatStateData>(0)
    /**
     * Read-only view of chatStateData for collectors; with zero replay, a state emitted before
     * anyone collects is dropped.
     */
    val state: SharedFlow<ChatStateData> = chatStateData
    val analytics: BusinessAnalyticsServiceImpl = framework.businessAnalyticsService
    /**
     * Backing flow for actionResults, written on the main thread by
     * ChatAssistantControllerEmitActionFailure.
     */
    val _actionResult = MutableSharedFlow<ActionResult>(0)
    val _favoriteChangeStatus = MutableSharedFlow<Any?>(0)
    val actionResults: SharedFlow<ActionResult> = _actionResult
    /** The title whose favorite flag was toggled, so the UI can keep it in view. */
    val toggledTitle = MutableSharedFlow<ResponseTitle>(0)

    /**
     * This init block runs after the properties declared above it are initialised, so the PPU
     * lookup starts only once the flows and analytics exist.
     */
    init {
        setPPUOnlyStatus()
    }

    private fun setPPUOnlyStatus() {
        // A fresh CoroutineScope not bound to the ViewModel, so this work is not cancelled when
        // the ViewModel is cleared.
        CoroutineScope(dispatcher).launch {
            // isPPUOnly stays false until the preferences are read, so reads made right after
            // construction can see the default.
            setPPUOnlyStatusCoroutine(this@ChatAssistantController)
        }
    }

    /**
     * On success this suspends only for the teaser refresh, and the UI update and the failure emit
     * are launched on the main dispatcher, so the returned state can arrive before the UI sees it;
     * any response that is neither OkWithDataResponse nor ErrorResponse throws.
     */
    suspend fun handleResponse(promptTitle: ResponseTitle, response: Response): ActionState {
        return when (response) {
            is OkWithDataResponse<*> -> {
                // The refresh completes on the caller's coroutine before the main-thread launch,
                // so the success handler receives the updated title.
                val refreshed: ResponseTitle = repository.refreshPromptTitleTeaser(promptTitle)
                CoroutineScope(Dispatchers.Main).launch {
                    ChatAssistantControllerHandleResponseSuccess(this@ChatAssistantController, refreshed).run()
                }
                ActionState.SUCCESS
            }
            is ErrorResponse -> {
                // Kind 0 tags failures reported by a server error response, as opposed to kind 1
                // for exceptions in borrowContent.
                handleFailureWithAction(
                    response,
                    ChatAssistantControllerEmitActionFailure(this, promptTitle, 0)
                )
                ActionState.FAILURE
            }
            else -> throw Exception()
        }
    }

    fun onAPIError(error: ErrorData) {
        // Only this error code is sent to analytics; other API errors pass without effect here.
        if (error.code == "DSG_TIMEOUT_ERROR") {
            analytics.onHootieEvent(
                "APP_EVENT",
                "HOOTIE",
                "timeout",
                null,
                BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.HOOTIE),
                null
            )
        }
    }

    fun fetchLibraryCardUrl(callback: ((String) -> Unit)) {
        CoroutineScope(dispatcher).launch {
            // A null URL is dropped, so callback runs only when a URL arrives and hears nothing on
            // failure.
            fetchLibraryCardUrlFromServer { url -> if (url != null) callback.invoke(url) }
        }
    }

    /**
     * Borrows the title for the current user and reports the outcome to analytics.
     */
    fun borrowContent(promptTitle: ResponseTitle) {
        // Stays null when anything in the try throws before handleResponse returns, so the finally
        // block then logs a failure.
        var result: ActionState? = null
        CoroutineScope(dispatcher).launch {
            try {
                val user = framework.user
                // Any exception from here on, including a failed cast of webService or one thrown
                // by handleResponse, goes to the catch below.
                val response = (webService as WebServiceImpl).borrowContentForUser(
                    promptTitle.id.toLong(),
                    user.patronId,
                    user.userId
                )
                result = handleResponse(promptTitle, response)
            } catch (t: Throwable) {
                // Passing a null response makes handleFailureWithAction fall back to the generic
                // error string.
                handleFailureWithAction(
                    null,
                    ChatAssistantControllerEmitActionFailure(this@ChatAssistantController, promptTitle, 1)
                )
            } finally {
                // Runs on every path, so each borrow attempt logs one event, and logs success only
                // when handleResponse returned SUCCESS.
                if (result == ActionState.SUCCESS) {
                    analytics.onChatActionStatus("borrow_successful", promptTitle)
                } else {
                    analytics.onChatActionStatus("borrow_failure", promptTitle)
                }
            }
        }
    }

    /**
     * Builds the error to show from the response, falling back to a generic error, and hands it
     * to [onAction] on the main thread.
     */
    fun handleFailureWithAction(response: Response?, onAction: (BeanErrorResponse) -> Unit) {
        val errorResponse = try {
            // The throw funnels every unusable case (null, non-error type, blank message) into the
            // fallback below; for example, an ErrorResponse with message " " shows
            // R.string.generic_error with action NONE.
            if (response == null || response !is ErrorResponse || response.errorMessage.isBlank()) {
                throw Exception()
            }
            BeanErrorResponse(response.errorMessage, response.errorResponseAction)
        } catch (e: Throwable) {
            BeanErrorResponse(Framework.getString(R.string.generic_error), ErrorResponseAction.NONE)
        }
        // Callers may be on a background dispatcher, but onAction is always invoked on the main
        // thread.
        CoroutineScope(Dispatchers.Main).launch {
            onAction.invoke(errorResponse)
        }
    }

    fun isProvisionalPatronEstAction(promptTitle: ResponseTitle): Boolean {
        // True only for a provisional patron acting on an EST-licensed title; either condition
        // alone gives false.
        return framework.user.isProvisionalPatron && promptTitle.licenseType == LicenseType.EST
    }

    fun prompt(text: String) {
        CoroutineScope(dispatcher).launch { promptCoroutine(text, this@ChatAssistantController) }
    }

    fun fetchExistingMessages() {
        CoroutineScope(dispatcher).launch { showExistingMessages() }
    }

    fun placeHold(promptTitle: ResponseTitle) {
        CoroutineScope(dispatcher).launch {
            // Each call hands in a new, empty Ref.ObjectRef, so nothing carries over between
            // holds.
            ChatAssistantControllerPlaceHold(this@ChatAssistantController, promptTitle, Ref.ObjectRef()).run()
        }
    }

    fun placeRequest(promptTitle: ResponseTitle) {
        CoroutineScope(dispatcher).launch {
            ChatAssistantControllerPlaceRequest(this@ChatAssistantController, promptTitle, Ref.ObjectRef()).run()
        }
    }

    fun playPressed(promptTitle: ResponseTitle, playbackManager: PlaybackManager) {
        // Launched on Dispatchers.Main rather than on dispatcher, unlike the other actions.
        CoroutineScope(Dispatchers.Main).launch { playPressedCoroutine(promptTitle, playbackManager, this@ChatAssistantController) }
    }

    /**
     * Adds or removes the title as a favorite (POST adds, DELETE removes), then publishes the
     * toggled or restored message and the toggled title. Blocks on the request, so call it off the
     * main thread.
     */
    fun toggleFavorite(chatMessage: ResponseTitle) {
        val attributes = chatMessage.refreshableAttributes
        // The request is built from this copy: a favorited title becomes isFavorite false and
        // sends DELETE, an unfavorited one sends POST.
        val toggled = chatMessage.copy(refreshableAttributes = attributes.copy(isFavorite = !attributes.isFavorite))
        val restWebService = (webService as WebServiceImpl).restWebService
        val response: Response = try {
            restWebService.httpClient.execute(
                Request(
                    method = if (toggled.refreshableAttributes.isFavorite) Method.POST else Method.DELETE,
                    url = restWebService.urlProvider.baseUrl + "/v2/favorites/titles/" + chatMessage.id,
                    useAuthToken = true
                )
            )
        } catch (e: Throwable) {
            // A thrown request becomes an ErrorResponse, so it is judged unsuccessful below
            // instead of escaping.
            ErrorResponse()
        }
        // Success requires a GenericResponse with status OK_NO_RESPONSE; any other status or type,
        // including the fallback ErrorResponse, counts as failure.
        val successful = (response as? GenericResponse)?.status == ResponseStatus.OK_NO_RESPONSE
        CoroutineScope(Dispatchers.Main).launch {
            handleFavoriteChange(successful, toggled, chatMessage)
            // toggledTitle receives the toggled copy whether or not the request succeeded.
            toggledTitle.emit(toggled)
        }
    }

    /**
     * Records a thumbs up (true) or down (false) on the feedback message, which is then removed.
     */
    fun updateThumb(item: ChatMessage.FeedbackData, feedback: Boolean) {
        CoroutineScope(dispatcher).launch { UpdateThumbCoroutine(this@ChatAssistantController, item, feedback).run() }
    }

    fun refreshAllResponseTitleAttributes() {
        CoroutineScope(dispatcher).launch {
            refreshAllResponseTitleAttributesCoroutine(this@ChatAssistantController)
        }
    }
}
