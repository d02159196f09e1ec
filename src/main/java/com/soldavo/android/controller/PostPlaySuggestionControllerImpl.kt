/*
 * Runs the post-play suggestion screen for one title and content. On first activation it loads the
 * title, the post-play suggestion and the user's rating, builds a PostPlayInfo and hands it to the
 * fragment. User actions each launch their own coroutine and report back through the fragment held
 * in callback: rating, returning the content, reviewing the terms of use, and accepting or
 * declining them. The loaded title, content, post-play data and rating live in mutable fields that
 * these coroutines share. onActive must run first, because it stores the fragment that every
 * result is delivered to.
 */
package com.soldavo.android.controller

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import com.soldavo.android.feature.termsofuse.DeclineTermsUseCase
import com.soldavo.android.ui.leanback.graphics.BoundsRule
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.ErrorResponse
import com.soldavo.android.bean.ErrorResponseAction
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.PostPlay
import com.soldavo.android.bean.PostPlayContent
import com.soldavo.android.bean.PostPlayInfo
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.UserRatingSummary
import com.soldavo.android.bean.WebContent
import com.soldavo.android.playback.DefaultPlaybackManagerCallback
import com.soldavo.android.playback.PlaybackManagerFactory
import com.soldavo.android.ui.appwidget.AudiobookPlayerAppWidgetProvider
import com.soldavo.android.ui.appwidget.MusicPlayerAppWidgetProvider
import com.soldavo.android.ui.fragment.PostPlaySuggestionFragment
import com.soldavo.android.util.findContent
import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.util.refreshTitleLendingAttributes
import com.soldavo.android.util.syncPlayableContents
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.feature.termsofuse.AcceptTermsUseCase
import com.soldavo.android.feature.termsofuse.ReviewTermsForPlaybackUseCase
import com.soldavo.android.feature.termsofuse.TermsOfUseAction
import com.soldavo.android.feature.termsofuse.TermsOfUseRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.webservices.ErrorResponse as WsErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.webservices.manager.WebServiceImpl
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

/**
 * The defaults pull collaborators from Framework and FrameworkServiceFactory, and the terms review
 * use case is built from the same repository and analytics service passed in. Tests can inject
 * their own dispatcher and services instead.
 */
class PostPlaySuggestionControllerImpl(
    private val titleId: Long,
    private val contentId: Long,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val frameworkService: FrameworkService = FrameworkServiceFactory.getInstance(),
    private val webService: WebService = Framework.instance.webService,
    val businessAnalyticsService: BusinessAnalyticsServiceImpl = Framework.instance.businessAnalyticsService,
    private val termsOfUseRepository: TermsOfUseRepository = Framework.instance.termsRepository,
    private val reviewTermsForPlaybackUseCase: ReviewTermsForPlaybackUseCase =
        ReviewTermsForPlaybackUseCase(termsOfUseRepository, businessAnalyticsService)
) : PostPlaySuggestionController {

    /**
     * One instance is registered with the playback manager in AcceptTermsCallBack, so playback
     * started after accepting terms reports back to this controller's fragment.
     */
    val playbackManagerCallback = SuggestionPlaybackManagerCallback()

    /**
     * The callback is replaced on every activation. Data is fetched until one load succeeds,
     * because initialized is set only at the end of a successful fetchInitializationData, so a
     * failed load is retried on the next onActive.
     */
    override fun onActive(callback: PostPlaySuggestionFragment) {
        this.callback = callback
        if (!initialized) {
            fetchInitializationData(titleId)
        }
    }

    override fun onInactive() {
        throw NullPointerException()
    }

    override fun declineTermsOfUse(termsDoc: WebContent) {
        CoroutineScope(dispatcher).launch {
            // Built with the repository, the terms document, the analytics service and a
            // DeclineTermsCallBack bound to this controller, then invoked on the injected
            // dispatcher. The callback methods touch the fragment from that same thread.
            BoundsRule(
                termsOfUseRepository, termsDoc, businessAnalyticsService,
                DeclineTermsCallBack(this@PostPlaySuggestionControllerImpl)
            ).invoke()
        }
    }

    override fun acceptTermsAndPlayContent(termsDoc: WebContent, contentId: Long) {
        CoroutineScope(dispatcher).launch {
            // Same construction as declineTermsOfUse, but with an AcceptTermsCallBack that carries
            // the content to play once acceptance succeeds.
            BoundsRule(
                termsOfUseRepository, termsDoc, businessAnalyticsService, AcceptTermsCallBack(this@PostPlaySuggestionControllerImpl, contentId)
            ).invoke()
        }
    }

    override fun rateTitle(rating: Int) {
        CoroutineScope(dispatcher).launch {
            try {
                // if the title hasn't been retrieved, display an error message without an action
                val title = title
                // A rating of zero or below, or a title that has not loaded yet, skips the request
                // and ends in the generic error dialog.
                if (rating <= 0 || title == null) {
                    throw Exception()
                }
                // The chosen rating is held during the request and then replaced by the server's
                // value. A response that is not OkWithDataResponse fails the cast and lands in the
                // catch.
                currentRating = rating
                val response = webService.rateTitle(title.id.toLong(), rating)
                currentRating = (response as OkWithDataResponse<UserRatingSummary>).data.userRating
                CoroutineScope(Dispatchers.Main).launch {
                    notifyUserRatingLoaded()
                }
                // The fragment is first told the server's rating. If that value is zero or below,
                // the generic error is shown as well.
                if (currentRating <= 0) {
                    throw Exception()
                }
            } catch (t: Throwable) {
                handleFailureWithAction(::onError)
            }
        }
    }

    override fun returnContent() {
        CoroutineScope(dispatcher).launch {
            try {
                // When no content has been loaded, nothing is requested and the fragment hears
                // nothing.
                content?.let {
                    val user = Framework.instance.user
                    val response = webService.returnContentForUser(user.userId, it.id.toLong(), user.patronId)
                    // A non-OK status with a non-blank server message becomes a UIMessageException
                    // so that exact text is shown. Any other failure falls back to the generic
                    // error string.
                    if ((response as GenericResponse).status != ResponseStatus.OK) {
                        if (response is WsErrorResponse && !response.errorMessage.isBlank()) {
                            throw UIMessageException(response.errorMessage)
                        }
                        throw Exception()
                    }
                    // Lending attributes and playable contents are refreshed before the
                    // main-thread notification, so widgets and the playback manager react to the
                    // updated state.
                    title?.let { refreshTitleLendingAttributes(it) }
                    syncPlayableContents()
                    CoroutineScope(Dispatchers.Main).launch {
                        notifyContentReturned(it)
                    }
                }
            } catch (t: Throwable) {
                val message = if (t is UIMessageException && t.message != null) {
                    t.message!!
                } else {
                    frameworkService.getString(R.string.generic_error)
                }
                CoroutineScope(Dispatchers.Main).launch {
                    notifyReturnFailed(message)
                }
            }
        }
    }

    override fun reviewTermsOfUse(
        kidsModeEnabled: Boolean,
        termsDoc: WebContent,
        contentId: Long,
        trackIndex: Int
    ) {
        CoroutineScope(dispatcher).launch {
            // The use case decides which dialog applies. Each outcome maps to one fragment call on
            // the UI coroutine, and Declined or DismissTerms leave the UI unchanged.
            reviewTermsForPlaybackUseCase(kidsModeEnabled, termsDoc, contentId).let {
                launchUICoroutine {
                    when (it) {
                        is TermsOfUseAction.DisplayTermsForPlayback -> {
                            callback?.onDisplayTermsOfUse(termsDoc, contentId, trackIndex)
                        }
                        is TermsOfUseAction.AlreadyAccepted -> {
                            callback?.onTermsOfUseAlreadyAccepted()
                        }
                        is TermsOfUseAction.Failure -> {
                            callback?.onError(
                                ErrorResponse(
                                    frameworkService.getString(R.string.generic_error),
                                    ErrorResponseAction.NONE
                                ),
                                false
                            )
                        }
                        is TermsOfUseAction.AccountLocked -> {
                            callback?.onUserAccountLocked()
                        }
                        is TermsOfUseAction.Declined, TermsOfUseAction.DismissTerms -> {
                        }
                    }
                }
            }
        }
    }

    // coroutines

    private fun fetchInitializationData(titleId: Long) {
        // Always runs on Dispatchers.IO, not on the injected dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            val user = Framework.instance.user
            val titleResponse = webService.getTitle(titleId)
            // Provisional patrons get the first content of the fetched title, and an empty or
            // missing list gives null. Other users get the entry findContent picks for the
            // constructor's contentId.
            val content: Content? = if (user.isProvisionalPatron) {
                val contents = ((titleResponse as? OkWithDataResponse<*>)?.data as? Title)?.contents
                if (contents != null && contents.isNotEmpty()) {
                    contents[0]
                } else {
                    null
                }
            } else {
                // the contents query answers playable contents, not the title's Content
                findContent((titleResponse as? OkWithDataResponse<*>)?.data as? Title, contentId)
            }

            // The four requests run one after another. Any non-OK response or a null content
            // aborts the whole load.
            val postPlayResponse =
                webService.getPostPlaySuggestion(contentId, com.soldavo.android.webservices.WebServiceAudience.ANY)
            val ratingResponse = webService.getTitleRating(titleId)
            if (titleResponse !is OkWithDataResponse<*>
                || content == null
                || postPlayResponse !is OkWithDataResponse<*>
                || ratingResponse !is OkWithDataResponse<*>
            ) {
                // The fields stay unset and initialized stays false, so the fragment sees only the
                // generic error.
                handleFailureWithAction(::onError)
                return@launch
            }

            val title = titleResponse.data as Title
            val postPlay = postPlayResponse.data as PostPlay
            this@PostPlaySuggestionControllerImpl.title = title
            this@PostPlaySuggestionControllerImpl.content = content
            this@PostPlaySuggestionControllerImpl.postPlay = postPlay
            // Becomes 0L when no next item is suggested. When one is, the apply block below
            // assigns the same id again.
            suggestionContentId = postPlay.suggestedNext?.content?.contentId ?: 0L
            currentRating = (ratingResponse.data as UserRatingSummary).userRating
            // The requested titleId is kept with the loaded content and its circulation.
            postPlayInfo = PostPlayInfo(
                titleId,
                content.id.toLong(),
                content.circRecord?.circId ?: 0L,
                currentRating = currentRating,
                titleName = title.title.orEmpty(),
                suggestEarlyReturn = postPlay.suggestReturn
            ).apply {
                // the suggested next content fills the suggestion card the fragment shows
                postPlay.suggestedNext?.let { next ->
                    val kindName = KindName.fromString(next.content.kind.name)
                    // Marks the card as present. Without a suggestedNext the PostPlayInfo keeps
                    // its defaults for every suggestion field.
                    hasSuggestion = true
                    suggestionTitleId = next.content.titleId
                    suggestionContentId = next.content.contentId
                    suggestionTitle = next.content.title
                    suggestionSubtitle = getSubtitle(next.content)
                    suggestionArtist = next.content.primaryArtist.name.orEmpty()
                    suggestionIssueNumberDescription = next.content.issueNumberDescription
                    suggestionCoverArtUrl = Framework.deviceConfiguration.getThumbnail(next.content.artKey)
                    suggestionKindName = kindName
                    // Holds the literal "PA" only when the content carries a parental advisory,
                    // otherwise an empty string.
                    suggestionPA = if (next.content.parentalAdvisory) "PA" else ""
                    suggestionLicenseType = next.licenseType
                    suggestionLendingStatus = next.lendingStatus
                    // COMIC and EBOOK suggestions get the read label, and every other kind gets
                    // the play label.
                    suggestionPlayText = frameworkService.getString(
                        if (kindName == KindName.COMIC || kindName == KindName.EBOOK) R.string.read_label else R.string.play_label
                    )
                }
                suggestedTitles = postPlay.suggestedTitles
            }

            // The database row is written before the info is posted, so the suggestion is recorded
            // even if the fragment is gone.
            initialized = true
            contentDisplayed()

            CoroutineScope(Dispatchers.Main).launch {
                callback?.onPostPlayInfo(postPlayInfo)
            }
        }
    }

    // ui thread

    private suspend fun notifyUserRatingLoaded() {
        // Sends the rating currently held, which after rateTitle is the server's value.
        callback?.onUserRatingLoaded(currentRating)
    }

    private suspend fun notifyContentReturned(content: Content) {
        // Only audiobook and music titles refresh home-screen widgets. The widget provider class
        // is picked by kind, and the borrowed_titles collection of every matching widget id is
        // marked changed.
        title?.let {
            if (it.getKindName() == KindName.AUDIOBOOK || it.getKindName() == KindName.MUSIC) {
                App.getInstance().let { application ->
                    AppWidgetManager.getInstance(application).let { appWidgetManager ->
                        if (it.getKindName() == KindName.AUDIOBOOK) {
                            AudiobookPlayerAppWidgetProvider::class.java.name
                        } else {
                            MusicPlayerAppWidgetProvider::class.java.name
                        }.let { className ->
                            ComponentName(application.packageName, className).let { componentName ->
                                appWidgetManager.getAppWidgetIds(componentName)
                            }
                        }?.let { appWidgetIds ->
                            appWidgetManager.notifyAppWidgetViewDataChanged(
                                appWidgetIds,
                                R.id.borrowed_titles
                            )
                        }
                    }
                }
            }
        }
        // The playback manager learns of the return before the fragment does.
        PlaybackManagerFactory.createPlaybackManager().onTitleReturned(content)
        callback?.onContentReturned()
    }

    private suspend fun notifyReturnFailed(message: String) {
        onError(ErrorResponse(message, ErrorResponseAction.NONE))
    }

    /**
     * The false flag is passed for load, rating, return and playback errors. The terms-dialog
     * callbacks pass true instead.
     */
    private fun onError(errorResponse: ErrorResponse) {
        callback?.onError(errorResponse, false)
    }

    // private methods

    private fun handleFailureWithAction(function: (ErrorResponse) -> Unit) {
        // Whatever the caller's failure was, the result is a generic error with no action, and the
        // given function runs on Dispatchers.Main.
        try {
            throw Exception()
        } catch (t: Throwable) {
            val errorResponse = ErrorResponse(
                frameworkService.getString(R.string.generic_error),
                ErrorResponseAction.NONE
            )
            CoroutineScope(Dispatchers.Main).launch {
                function(errorResponse)
            }
        }
    }

    private fun contentDisplayed() {
        Framework.instance.postPlayInfoTableHelper.let { tableHelper ->
            val idContentId = contentId
            val idCircId = content?.circRecord?.circId ?: 0L
            try {
                val db = tableHelper.writableDatabase
                val values = ContentValues()
                values.put("contentId", idContentId)
                values.put("circId", idCircId)
                // An upsert: update returns the number of matched rows, and only when it is 0 is a
                // new row inserted. With contentId 42 and circId 7, a second display rewrites the
                // existing row instead of adding another. Database errors are swallowed.
                if (db.update("DisplayedSuggestion", values, "contentId=?", arrayOf<String>(idContentId.toString())) < 1) {
                    db.insert("DisplayedSuggestion", null, values)
                }
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * For a comic with issue description "12", the result is the comic_issue_number_prefix string
     * followed by "12". Without an issue description it is the primary artist's name. Non-comics
     * use only the artist name, and the result is empty when the name is blank or null.
     */
    private fun getSubtitle(bean: PostPlayContent): String {
        var subtitle: String = ""
        val isComic = KindName.COMIC == KindName.fromString(bean.kind.name)

        val primaryArtist = bean.primaryArtist
        if (isComic) {
            val issueNumberDescription = bean.issueNumberDescription
            if (!issueNumberDescription.isBlank()) {
                subtitle =
                    App.getInstance().getString(R.string.comic_issue_number_prefix) + issueNumberDescription
            } else if (primaryArtist.name?.isNotBlank() == true) {
                subtitle = primaryArtist.name!!
            }
        } else if (primaryArtist.name?.isNotBlank() == true) {
            subtitle = primaryArtist.name!!
        }
        return subtitle
    }

    // fields

    var callback: PostPlaySuggestionFragment? = null

    private var postPlayInfo: PostPlayInfo = PostPlayInfo()

    /**
     * Guards fetchInitializationData and becomes true only after a load fully succeeds.
     */
    private var initialized: Boolean = false

    private var postPlay: PostPlay? = null

    private var title: Title? = null

    private var content: Content? = null

    /**
     * Public id of the suggested next content, 0 when there is none.
     */
    var suggestionContentId: Long = 0L

    /**
     * Written from background coroutines by both the initial load and rateTitle.
     */
    var currentRating: Int = 0

    /**
     * True only when the user is a provisional patron and the suggested next item's license type
     * is EST. It is false when post-play data has not loaded.
     */
    val isProvisionalPatronEstAction: Boolean
        get() = (Framework.instance.user.isProvisionalPatron &&
                postPlay?.suggestedNext?.licenseType == LicenseType.EST)

    /**
     * Forwards playback intents and terms requests straight to the fragment. Playback errors and
     * failed starts show the generic error whatever message they carry.
     */
    inner class SuggestionPlaybackManagerCallback : DefaultPlaybackManagerCallback() {

        override fun onIntentToStartPlayback(intent: Intent) {
            callback?.onIntentToStartPlayback(intent)
        }

        override fun onPlaybackError(error: String) {
            handleFailureWithAction(::onError)
        }

        override fun onTermsOfUseRequired(
            blockTermsOfUseWhenKidsModeEnabled: Boolean,
            termsDoc: WebContent,
            contentId: Long,
            kind: Int
        ) {
            callback?.onTermsOfUseRequired(blockTermsOfUseWhenKidsModeEnabled, termsDoc, contentId, kind)
        }

        override fun onInitiatePlaybackFailed() {
            handleFailureWithAction(::onError)
        }

    }

    /**
     * Holds the controller so the use case's results reach its current fragment. Declining is
     * reported through onUserAccountLocked, and errors use the true flag.
     */
    private class DeclineTermsCallBack(private val instance: PostPlaySuggestionControllerImpl) : DeclineTermsUseCase.CallBack {
        override fun onTermsOfUseAlreadyAccepted() {
            instance.callback?.hideTermsDialog()
            instance.callback?.onTermsOfUseAlreadyAccepted()
        }

        override fun onUserDeclinedTerms() {
            instance.callback?.onUserAccountLocked()
        }

        override fun onError() {
            instance.callback?.onError(ErrorResponse(instance.frameworkService.getString(R.string.generic_error), ErrorResponseAction.NONE), true)
        }
    }

    /**
     * On success it hides the dialog, registers this controller's playback callback with a newly
     * created playback manager, and then plays the content id captured at construction.
     */
    private class AcceptTermsCallBack(
        private val instance: PostPlaySuggestionControllerImpl,
        private val contentId: Long
    ) : AcceptTermsUseCase.CallBack {
        override fun onSuccessfullyAccepted() {
            instance.callback?.hideTermsDialog()
            PlaybackManagerFactory.createPlaybackManager().let { playbackManager ->
                playbackManager.registerPlaybackCallback(instance.playbackManagerCallback)
                playbackManager.playContentWithId(contentId)
            }
        }

        /**
         * Shows the generic error with the true flag, as DeclineTermsCallBack does.
         */
        override fun onError() {
            instance.apply {
                callback?.onError(
                    ErrorResponse(frameworkService.getString(R.string.generic_error), ErrorResponseAction.NONE),
                    true
                )
            }
        }

    }
}
