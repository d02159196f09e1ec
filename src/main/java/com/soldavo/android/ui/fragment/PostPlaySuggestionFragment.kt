/*
 * Shows the screen that follows playback of a title. It offers returning the title early or
 * thanks, lets the user rate it, can prompt the user to rate the app, and shows an "up next"
 * suggestion card and a wrapping grid of further suggested titles. inflateView binds the views and
 * builds the controller from the fragment arguments. onResume hands the fragment to the controller
 * with onActive, and onPause clears the controller's callback. The controller then reports back
 * through the public on* methods, above all onPostPlayInfo, which fills the screen. Every user
 * action opens a dialog stored in the single dialog field, which error handling, pausing and later
 * actions dismiss or replace.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.CardAccessibilityData
import com.soldavo.android.bean.ErrorResponse
import com.soldavo.android.bean.ErrorResponseAction
import com.soldavo.android.bean.LendingStatus
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.PostPlayInfo
import com.soldavo.android.bean.WebContent
import com.soldavo.android.controller.PostPlaySuggestionController
import com.soldavo.android.controller.PostPlaySuggestionControllerImpl
import com.soldavo.android.playback.PlaybackManagerFactory
import com.soldavo.android.ui.widget.SimpleRatingBar
import com.soldavo.android.util.BaseImageLoader
import com.soldavo.android.util.UIBuilder
import com.soldavo.android.util.displayBorrowFailedHoldRequiredDialog
import com.soldavo.android.util.displayBorrowFailedMaxHoldsDialog
import com.soldavo.android.util.displayBorrowFailedNoEstLicensesDialog
import com.soldavo.android.util.displayBorrowFailedRequestRequiredDialog
import com.soldavo.android.util.displayBorrowTitleDialog
import com.soldavo.android.util.displayConfirmBorrowTitleDialog
import com.soldavo.android.util.displayConfirmHoldTitleDialog
import com.soldavo.android.util.displayConfirmRequestTitleDialog
import com.soldavo.android.util.displayHoldFailedDialog
import com.soldavo.android.util.displayHoldTitleDialog
import com.soldavo.android.util.displayLoadingPleaseWaitDialog
import com.soldavo.android.util.displayProvisionalFlexActionDisallowedDialog
import com.soldavo.android.util.displayProvisionalTitleRequestDisallowedDialog
import com.soldavo.android.util.displayRequestTitleDialog
import com.soldavo.android.util.displayReturnTitleDialog
import com.soldavo.android.util.displayTitleRequestFailedMaxTitleRequestsDialog
import com.soldavo.android.util.getAccessibilityTextForComicBrowseCard
import com.soldavo.android.util.i18nLabelFromComicIssueNumberDescription
import com.soldavo.android.util.i18nLabelFromLendingStatus
import com.soldavo.android.util.intentForAccountLockedActivity
import com.soldavo.android.util.intentForLaunchBrowse
import com.soldavo.android.util.intentForRateHoopla
import com.soldavo.android.util.launchSuspendOnDispatcher
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.view.ThumbnailImageView

import kotlinx.coroutines.Dispatchers

import com.soldavo.android.dao.AppLinkPrefsDao
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.BundleUtil.extractTitleIdFromBundle
import com.soldavo.android.ui.util.getIconResourceIdForKind

/**
 * Most calls cast controller to PostPlaySuggestionControllerImpl, so the field must hold that
 * implementation or those calls throw ClassCastException.
 */
class PostPlaySuggestionFragment : BaseFragment() {

    /**
     * Assigned only in inflateView, so onResume, onPause and every click path need the view to
     * have been inflated first.
     */
    internal lateinit var controller: PostPlaySuggestionController

    /**
     * Stays 0L until onPostPlayInfo copies suggestionTitleId. The card click listener reads it
     * when the card is clicked, not when the listener is registered, so it picks up the latest
     * value.
     */
    private var postPlaySuggestionTitleId: Long = 0L

    /**
     * All view references are bound once in inflateView; reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var ratingBar: SimpleRatingBar
    private lateinit var returnGroup: Group
    private lateinit var thanksGroup: Group
    private lateinit var suggestedGroup: Group
    private lateinit var rateHooplaGroup: Group
    private lateinit var upNextGroup: Group
    private lateinit var suggestionActionButton: TextView
    private lateinit var returnButton: TextView
    private lateinit var returnMessageView: TextView
    private lateinit var thanksMessageView: TextView
    private lateinit var titleNameView: TextView
    private lateinit var suggestedTitlesSection: LinearLayout
    private lateinit var loadingProgressBar: View
    private lateinit var scrollView: View
    private lateinit var close: View
    private lateinit var rateHooplaButton: View
    private lateinit var postPlaySuggestionContainer: View

    private lateinit var suggestionCardView: CardView

    /**
     * Holds the most recently shown dialog. dismissDialog closes it and clears the reference.
     * Other code only overwrites the reference, so only the latest dialog can be closed through
     * this field.
     */
    internal var dialog: AlertDialog? = null

    override fun canShowChatAssistantIcon(): Boolean = false

    /**
     * Binds all views and creates the controller. The content id is -1L both when arguments is
     * null (the elvis operator) and when the key is absent (the getLong default).
     */
    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.post_play_suggestion, container, false)

        controller = PostPlaySuggestionControllerImpl(
            extractTitleIdFromBundle(arguments),
            arguments?.getLong("EXTRA_CONTENT_ID", -1L) ?: -1L
        )

        ratingBar = view.findViewById(R.id.rating_bar)

        returnMessageView = view.findViewById(R.id.return_message)
        thanksMessageView = view.findViewById(R.id.thanks_message)

        returnGroup = view.findViewById(R.id.return_group)
        thanksGroup = view.findViewById(R.id.thanks_group)
        returnButton = view.findViewById(R.id.return_button)

        titleNameView = view.findViewById(R.id.title_name)

        suggestionCardView = view.findViewById(R.id.post_play_suggestion)
        suggestionActionButton = view.findViewById(R.id.suggestion_action_button)

        rateHooplaGroup = view.findViewById(R.id.rate_hoopla_group)
        upNextGroup = view.findViewById(R.id.up_next_group)

        suggestedTitlesSection = view.findViewById(R.id.suggested_titles_suggestion)
        suggestedGroup = view.findViewById(R.id.suggested_group)
        loadingProgressBar = view.findViewById(R.id.loading_progress_bar)
        scrollView = view.findViewById(R.id.scroll_view)

        close = view.findViewById(R.id.close)
        rateHooplaButton = view.findViewById(R.id.rate_hoopla_button)

        postPlaySuggestionContainer = view.findViewById(R.id.post_play_suggestion_container)

        // Hidden at inflation, before any PostPlayInfo has arrived to set its label and listener.
        suggestionActionButton.visibility = View.GONE

        // Runs last because it reads the view fields bound above. It wires listeners only when
        // activity is non-null at this point.
        initializeClickListeners()

        return view
    }

    /**
     * Detaches the fragment from controller results while it is paused; onResume re-attaches it
     * through onActive. Any tracked dialog is closed so none stays open over a paused screen.
     */
    override fun onPause() {
        super.onPause()
        (controller as PostPlaySuggestionControllerImpl).callback = null
        dismissDialog()
    }

    /**
     * Hides the host toolbar on every resume, then gives this fragment back to the controller as
     * its active receiver.
     */
    override fun onResume() {
        super.onResume()

        fragmentHost.hostToolbar?.hide()

        val controller = controller as PostPlaySuggestionControllerImpl
        controller.onActive(this)
    }

    fun onFavoriteSuccessful() {
    }

    fun onTitleRequestSuccessful(postPlayInfo: PostPlayInfo) {
    }

    fun onHoldSuccessful(postPlayInfo: PostPlayInfo) {
    }

    fun onBorrowSuccessful(postPlayInfo: PostPlayInfo) {
    }

    /**
     * Disabling the button stops a second return from starting. The progress dialog opened by the
     * return click is closed here.
     */
    fun onContentReturned() {
        returnButton.isEnabled = false
        returnMessageView.setText(R.string.title_returned_message)
        dismissDialog()
    }

    /**
     * ensureActivityAndFragmentState supplies the activity, which the accept path later needs to
     * show its loading dialog.
     */
    fun onDisplayTermsOfUse(termsDoc: WebContent, contentId: Long, index: Int) {
        ensureActivityAndFragmentState { activity ->
            showTermsOfUseForActivity(termsDoc, contentId, activity)
        }
    }

    fun hideTermsDialog() {
        dismissTermsDialog()
    }

    /**
     * When keepDialog is true the terms dialog is closed as well. The tracked dialog is dismissed
     * in both cases before handleErrorResponse may store a new one.
     */
    fun onError(errorResponse: ErrorResponse, keepDialog: Boolean) {
        if (keepDialog) {
            dismissTermsDialog()
        }
        dismissDialog()
        handleErrorResponse(errorResponse)
    }

    fun onIntentToStartPlayback(intent: Intent) {
        startActivity(intent)
    }

    /**
     * Fills the whole screen from one PostPlayInfo. Nothing happens if the fragment has no
     * activity. Example: suggestEarlyReturn = true puts the message in returnMessageView and shows
     * returnGroup while hiding thanksGroup; false does the reverse.
     */
    fun onPostPlayInfo(postPlayInfo: PostPlayInfo) {
        activity?.let { activity ->
            val returnWithMessage: Boolean = postPlayInfo.suggestEarlyReturn
            (if (returnWithMessage) returnMessageView else thanksMessageView)
                .text = postPlayInfo.message
            titleNameView.text = postPlayInfo.titleName
            returnGroup.visibility = if (returnWithMessage) View.VISIBLE else View.GONE
            thanksGroup.visibility = if (returnWithMessage) View.GONE else View.VISIBLE

            // onRatingChanged forwards only changes flagged fromUser, so whether this programmatic
            // set reaches rateTitle depends on the flag SimpleRatingBar reports.
            ratingBar.rating = postPlayInfo.currentRating.toFloat()
            postPlaySuggestionTitleId = postPlayInfo.suggestionTitleId

            // The rating prompt group is hidden when the user has rated the app recently and shown
            // otherwise.
            rateHooplaGroup.visibility = if (postPlayInfo.hasRatedAppRecently) {
                View.GONE
            } else {
                View.VISIBLE
            }

            // The card is sized by device-wide thumbnail width and a height that depends on the
            // suggestion's kind.
            if (postPlayInfo.hasSuggestion) {
                val width = deviceConfiguration.getThumbnailWidth()
                val height = postPlayInfo.suggestionKindName.getThumbnailHeight()
                val kindIcon = ContextCompat.getDrawable(activity, getIconResourceIdForKind(postPlayInfo.suggestionKindName))
                val kindText = postPlayInfo.suggestionKindName.getLabel(getActivity(), 1)
                val thumbnail: ThumbnailImageView = suggestionCardView.findViewById(R.id.thumbnail)

                val lendingStatusString = i18nLabelFromLendingStatus(activity, postPlayInfo.suggestionLendingStatus)
                // The icon is chosen by testing for PPU: PPU gives the instant icon and every
                // other license type gives the flex icon.
                val licenseIcon = if (postPlayInfo.suggestionLicenseType == LicenseType.PPU) {
                    R.drawable.ic_instant_borrow
                } else {
                    R.drawable.ic_flex_borrow
                }
                // The label is chosen by testing for EST: EST gives the flex label and every other
                // license type gives the instant label.
                val availabilityLabel: String = if (postPlayInfo.suggestionLicenseType == LicenseType.EST) {
                    getString(R.string.flex_borrow_label)
                } else {
                    getString(R.string.instant_borrow_label)
                }

                val i18nLabelFromIssueNumberDescription =
                    i18nLabelFromComicIssueNumberDescription(activity, postPlayInfo.suggestionIssueNumberDescription)

                // Builds one spoken description for the whole card. The license text goes into
                // licenseLabel and the lending-status text into availabilityLabel.
                val description = getAccessibilityTextForComicBrowseCard(activity,
                    CardAccessibilityData(
                        title = postPlayInfo.suggestionTitle,
                        artist = postPlayInfo.suggestionArtist,
                        issueNumberDescription = i18nLabelFromIssueNumberDescription,
                        kindLabel = kindText,
                        licenseLabel = availabilityLabel,
                        availabilityLabel = lendingStatusString
                    )
                )

                suggestionCardView.layoutParams.width = width
                suggestionCardView.findViewById<ImageView>(R.id.kind_icon).setImageDrawable(kindIcon)
                suggestionCardView.findViewById<TextView>(R.id.kind_label).text = kindText
                suggestionCardView.findViewById<TextView>(R.id.parental_advisory).text = postPlayInfo.suggestionPA
                suggestionCardView.findViewById<TextView>(R.id.title).text = postPlayInfo.suggestionTitle
                suggestionCardView.findViewById<TextView>(R.id.subtitle).text = postPlayInfo.suggestionSubtitle
                suggestionCardView.findViewById<TextView>(R.id.availability_label).setText(postPlayInfo.suggestionLendingStatus.getStringId())
                suggestionCardView.findViewById<ImageView>(R.id.license_icon).setImageResource(licenseIcon)
                suggestionCardView.setContentDescription(description)

                // The availability group is only ever made visible here, never hidden, so with
                // est_enabled false it keeps the layout's own visibility.
                if (Framework.instance.userPreferencesDataStore.internalGetBooleanValueForColumn("est_enabled")) {
                    suggestionCardView.findViewById<View>(R.id.availability_group).visibility = View.VISIBLE
                }

                // Runs after the card text is set; it picks the button label and click action from
                // suggestionLendingStatus.
                updateSuggestionActionButton(postPlayInfo)

                // Height and the loaded-bitmap listener are both set before the image load starts,
                // so the listener is already in place when the bitmap arrives.
                thumbnail.layoutParams.height = height
                thumbnail.setOnBitmapDrawableLoadedListener(thumbnail.createBackgroundLoader())

                (Framework.imageLoader as BaseImageLoader)
                    .with(context)
                    .load(postPlayInfo.suggestionCoverArtUrl)
                    .into(thumbnail)

                upNextGroup.visibility = View.VISIBLE
            }

            // filterIsInstance passes on only the v4 TitleListItem elements; elements of any other
            // type are dropped silently.
            if (!postPlayInfo.suggestedTitles.isEmpty()) {
                val uiBuilder = UIBuilder(activity)
                val suggestedTitles = postPlayInfo.suggestedTitles
                val fragmentHost = fragmentHost
                if (suggestedTitles != null && suggestedTitles.size != 0) {

                    // The top margin separates the grid from whatever precedes it in
                    // suggestedTitlesSection.
                    val layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        topMargin = uiBuilder.spacing10
                    }

                    // Lays items out in rows that wrap and are centered. SHOW_DIVIDER_MIDDLE
                    // places the transparent divider between rows only, giving vertical spacing
                    // without an outer border.
                    val flexbox = FlexboxLayout(activity).apply {
                        this.layoutParams = layoutParams
                        flexDirection = FlexDirection.ROW
                        justifyContent = JustifyContent.CENTER
                        flexWrap = FlexWrap.WRAP
                        showDividerHorizontal = FlexboxLayout.SHOW_DIVIDER_MIDDLE
                        dividerDrawableHorizontal = ContextCompat.getDrawable(activity, R.drawable.list_divider_transparent)
                    }

                    suggestedTitlesSection.addView(flexbox)
                    uiBuilder.addTitleListItemsToFlexbox(
                        flexbox,
                        suggestedTitles.filterIsInstance<com.soldavo.android.bean.v4.TitleListItem>(),
                        fragmentHost,
                        Framework.instance.userPreferencesDataStore.internalGetBooleanValueForColumn("est_enabled"),
                        false
                    )
                }
                // Shown whenever the list is non-empty, even if no element passed the type filter.
                suggestedGroup.visibility = View.VISIBLE
            }
            // Runs whether or not there was a suggestion or any suggested titles, so the loading
            // indicator goes away on every delivered PostPlayInfo.
            loadingProgressBar.visibility = View.GONE
            scrollView.visibility = View.VISIBLE
        }
    }

    fun onTermsOfUseAlreadyAccepted() {
        showTermsAlreadyAcceptedDialog()
    }

    /**
     * The tracked dialog (for example a loading dialog) is closed before the intro appears.
     * Choosing review passes all four arguments unchanged to the controller through reviewTerms.
     */
    fun onTermsOfUseRequired(
        didPlay: Boolean,
        termsDoc: WebContent,
        contentId: Long,
        index: Int
    ) {
        ensureActivityAndFragmentState { _ ->
            dismissDialog()
            showTermsIntroDialog(didPlay) { reviewTerms(didPlay, termsDoc, contentId, index) }
        }
    }

    fun onUserAccountLocked() {
        ensureActivityAndFragmentState { openAccountLockedActivity(it) }
    }

    /**
     * Setting the bar here goes through the same fromUser check in onRatingChanged as the set in
     * onPostPlayInfo.
     */
    fun onUserRatingLoaded(rating: Int) {
        ratingBar.rating = rating.toFloat()
    }

    /**
     * These three return addFragment's result and are passed as function references to the error
     * dialogs built in handleErrorResponse.
     */
    internal fun goToHomeActiveHomeTab(): Boolean =
        fragmentHost.addFragment(FragmentFactory.newMyHooplaFragment())

    internal fun goToHomeActiveHoldsTab(): Boolean =
        fragmentHost.addFragment(FragmentFactory.newMyHooplaFragmentHoldsTabSelected())

    internal fun goToHomeActiveRequestsTab(): Boolean =
        fragmentHost.addFragment(FragmentFactory.newMyHooplaFragmentRequestsTabSelected())

    /**
     * Callers clear the listener before calling this. setOnClickListener marks a view clickable,
     * even with null, so isClickable must be set to false after it.
     */
    private fun disableActionButton() {
        suggestionActionButton.setBackgroundResource(R.drawable.bubble_bg_primary_light)
        suggestionActionButton.isClickable = false
    }

    /**
     * Safe to call with no dialog. Clearing the field stops a later call from dismissing the same
     * dialog again.
     */
    private fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    /**
     * The snackbar stays until the user acts. The OK action has an empty listener because Snackbar
     * dismisses itself when its action is tapped.
     */
    private fun displayMessage(message: String) {
        dismissDialog()
        Snackbar.make(postPlaySuggestionContainer, message, Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.ok_button_label, ignoreClick()).apply {
                updateMaxLinesForHoopla()
            }
            .show()
    }

    /**
     * Maps the error action to a dialog. Example: HOLD_FAILED_MAX_HOLDS shows the error, a blank
     * line, then the max-holds tip, with one choice opening the holds tab and one calling
     * favoriteTitle. Any unmatched action shows the raw error text in a snackbar. Nothing is shown
     * when the fragment has no activity.
     */
    private fun handleErrorResponse(response: ErrorResponse) {
        activity?.let { activity ->
            val action = response.action
            val error = response.error

            when (action) {
                ErrorResponseAction.BORROW_FAILED_MAX_HOLDS -> dialog = displayBorrowFailedMaxHoldsDialog(
                    activity,
                    "$error\n\n${getString(R.string.borrow_failed_max_flex_borrows_tip)}",
                    ::goToHomeActiveHomeTab,
                    ::favoriteTitle
                )
                ErrorResponseAction.BORROW_FAILED_HOLD_REQUIRED -> dialog = displayBorrowFailedHoldRequiredDialog(
                    activity,
                    error,
                    ::placeHold
                )
                ErrorResponseAction.BORROW_FAILED_REQUEST_REQUIRED -> dialog = displayBorrowFailedRequestRequiredDialog(
                    activity,
                    error,
                    ::requestTitle
                )
                ErrorResponseAction.BORROW_FAILED_NO_EST_LICENSES -> dialog = displayBorrowFailedNoEstLicensesDialog(
                    activity,
                    error
                )
                ErrorResponseAction.HOLD_FAILED_MAX_HOLDS -> dialog = displayHoldFailedDialog(
                    activity,
                    "$error\n\n${getString(R.string.hold_failed_max_holds_tip)}",
                    ::goToHomeActiveHoldsTab,
                    ::favoriteTitle
                )
                ErrorResponseAction.REQUEST_FAILED_MAX_REQUESTS -> dialog = displayTitleRequestFailedMaxTitleRequestsDialog(
                    activity,
                    "$error\n\n${getString(R.string.request_failed_max_requests_tip)}",
                    ::goToHomeActiveRequestsTab,
                    ::favoriteTitle
                )
                else -> displayMessage(error)
            }
        }
    }

    /**
     * Only opens the hold dialog and stores it; this is also the confirm target of
     * confirmHoldOrProvisional and of the hold-required error dialog.
     */
    fun placeHold() {
        activity?.let { dialog = displayHoldTitleDialog(it) }
    }

    /**
     * Logs the request selection with the controller's suggestionContentId before opening the
     * request dialog.
     */
    fun requestTitle() {
        val controller = (controller as PostPlaySuggestionControllerImpl)
        val contentId = controller.suggestionContentId
        controller.businessAnalyticsService
            .onRequestSelected(contentId)

        activity?.let { dialog = displayRequestTitleDialog(it) }
    }

    /**
     * Wires only when activity is non-null. The return click stores its dialog before asking the
     * controller to return the title, so onContentReturned or onError can close it.
     */
    private fun initializeClickListeners() {
        activity?.let { activity ->
            returnButton.setOnClickListener {
                dialog = displayReturnTitleDialog(activity)
                (controller as PostPlaySuggestionControllerImpl).returnContent()
            }
            // Forwards to the private onRatingChanged, which filters the change before anything is
            // sent.
            ratingBar.ratingListener = object : SimpleRatingBar.OnRatingBarChangeListener {
                override fun onRatingChanged(ratingBar: SimpleRatingBar, rating: Float, fromUser: Boolean) =
                    this@PostPlaySuggestionFragment.onRatingChanged(ratingBar, rating, fromUser)
            }
            suggestionCardView.setOnClickListener {
                fragmentHost.addFragment(FragmentFactory.newTitleDetailsFragment(postPlaySuggestionTitleId, ""))
            }

            // Opens the rating intent, then records a prompt response through AppLinkPrefsDao.
            rateHooplaButton.setOnClickListener {
                startActivity(intentForRateHoopla(activity))
                AppLinkPrefsDao(1).setPromptResponse(1)
            }
            // Leaves the screen by popping the host's back stack.
            close.setOnClickListener {
                fragmentHost.popBackStack()
            }
        }
    }

    private fun ignoreClick() = View.OnClickListener { }

    fun favoriteTitle() {
    }

    /**
     * Sends only user changes whose truncated value differs from the controller's current rating.
     * Example: 3.5 truncates to 3; with currentRating 3 nothing is sent, and with 2 rateTitle(3)
     * is called.
     */
    private fun onRatingChanged(t: SimpleRatingBar, rating: Float, fromUser: Boolean) {
        if (fromUser) {
            val controller = controller as PostPlaySuggestionControllerImpl
            val ratingInt = rating.toInt()
            if (ratingInt != controller.currentRating) {
                controller.rateTitle(rating.toInt())
            }
        }
    }

    /**
     * Accepting goes to acceptTermsAndPlay and declining to declineTerms.
     */
    private fun showTermsOfUseForActivity(
        termsDoc: WebContent,
        contentId: Long,
        activity: Activity
    ) {
        showTermsOfUseDialog(
            termsDoc,
            { acceptTermsAndPlay(activity, termsDoc, contentId) },
            { declineTerms(termsDoc) })
    }

    /**
     * Runs on the main dispatcher because it creates a dialog. Storing the loading dialog in
     * dialog lets onError or onPause close it once the controller finishes or fails.
     */
    private fun acceptTermsAndPlay(activity: Activity, termsDoc: WebContent, contentId: Long) {
        launchSuspendOnDispatcher(Dispatchers.Main) {
            dialog = displayLoadingPleaseWaitDialog(activity, "")

            val controller = controller as PostPlaySuggestionControllerImpl
            controller.acceptTermsAndPlayContent(termsDoc, contentId)
        }
    }

    private fun declineTerms(termsDoc: WebContent) {
        val controller = controller as PostPlaySuggestionControllerImpl
        controller.declineTermsOfUse(termsDoc)
    }

    private fun reviewTerms(
        didPlay: Boolean,
        termsDoc: WebContent,
        contentId: Long,
        index: Int
    ) {
        val controller = controller as PostPlaySuggestionControllerImpl
        controller.reviewTermsOfUse(didPlay, termsDoc, contentId, index)
    }

    private fun openAccountLockedActivity(activity: Activity) {
        activity.startActivity(intentForAccountLockedActivity(activity))
    }

    override fun isDisplayingPostPlaySuggestionSupported(): Boolean = false

    /**
     * Sets the button label and action from the lending status. Example: BORROW shows the borrow
     * label and routes taps to confirmBorrowOrProvisional. HELD, REQUESTED and every unmatched
     * status remove the listener and disable the button.
     */
    private fun updateSuggestionActionButton(postPlayInfo: PostPlayInfo) {
        activity?.let { activity ->
            when (postPlayInfo.suggestionLendingStatus) {
                LendingStatus.BORROW -> {
                    suggestionActionButton.setText(R.string.borrow_label)
                    suggestionActionButton.setOnClickListener { confirmBorrowOrProvisional(activity, postPlayInfo) }
                }
                // Both borrowed states use the server-provided play text and start playback
                // directly, with no confirmation.
                LendingStatus.BORROWED, LendingStatus.BORROWED_IN_BUNDLE -> {
                    suggestionActionButton.text = postPlayInfo.suggestionPlayText
                    suggestionActionButton.setOnClickListener { playContent(activity, postPlayInfo) }
                }
                LendingStatus.HOLD -> {
                    suggestionActionButton.setText(R.string.hold_label)
                    suggestionActionButton.setOnClickListener { confirmHoldOrProvisional(activity, postPlayInfo) }
                }
                LendingStatus.HELD -> {
                    suggestionActionButton.setText(R.string.waiting_hold_availability_label)
                    suggestionActionButton.setOnClickListener(null)
                    disableActionButton()
                }
                LendingStatus.REQUEST -> {
                    suggestionActionButton.setText(R.string.request_label)
                    suggestionActionButton.setOnClickListener { confirmRequestOrProvisional((activity), postPlayInfo) }
                }
                LendingStatus.REQUESTED -> {
                    suggestionActionButton.setText(R.string.requested_availability_label)
                    suggestionActionButton.setOnClickListener(null)
                    disableActionButton()
                }
                else -> {
                    suggestionActionButton.setOnClickListener(null)
                    disableActionButton()
                }
            }
        }
    }

    /**
     * A provisional patron gets a dialog that disallows the action, with exits to instant titles
     * or browsing by library card URL. Otherwise the lending message is confirmed first, and
     * confirming opens the borrow dialog.
     */
    private fun confirmBorrowOrProvisional(activity: FragmentActivity, postPlayInfo: PostPlayInfo) {
        if ((controller as PostPlaySuggestionControllerImpl).isProvisionalPatronEstAction) {
            dialog = displayProvisionalFlexActionDisallowedDialog(
                activity,
                postPlayInfo.libraryCardUrl,
                ::viewAllInstantTitles,
                { launchBrowse(postPlayInfo) }
            )
        } else {
            dialog = displayConfirmBorrowTitleDialog(
                activity,
                postPlayInfo.suggestionLendingMessage,
                { displayBorrowTitle(activity) }
            )
        }
    }

    private fun displayBorrowTitle(activity: FragmentActivity) {
        dialog = displayBorrowTitleDialog(activity)
    }

    /**
     * The loading dialog is stored so it can be closed later. Inside apply the controller is the
     * receiver, which is how its playbackManagerCallback is registered on a newly created playback
     * manager before it plays suggestionContentId.
     */
    private fun playContent(activity: FragmentActivity, postPlayInfo: PostPlayInfo) {
        dialog = displayLoadingPleaseWaitDialog(activity, postPlayInfo.suggestionTitle)
        (controller as PostPlaySuggestionControllerImpl).apply {
            PlaybackManagerFactory.createPlaybackManager().apply {
                registerPlaybackCallback(playbackManagerCallback)
                playContentWithId(postPlayInfo.suggestionContentId)
            }
        }
    }

    /**
     * Same provisional check as borrowing; confirming a normal hold calls placeHold.
     */
    private fun confirmHoldOrProvisional(activity: FragmentActivity, postPlayInfo: PostPlayInfo) {
        if ((controller as PostPlaySuggestionControllerImpl).isProvisionalPatronEstAction) {
            dialog = displayProvisionalFlexActionDisallowedDialog(
                activity,
                postPlayInfo.libraryCardUrl,
                ::viewAllInstantTitles,
                { launchBrowse(postPlayInfo) }
            )
        } else {
            dialog = displayConfirmHoldTitleDialog(activity, ::placeHold)
        }
    }

    /**
     * Uses the request-specific disallowed dialog for provisional patrons; confirming a normal
     * request calls requestTitle, which also logs analytics.
     */
    private fun confirmRequestOrProvisional(activity: FragmentActivity, postPlayInfo: PostPlayInfo) {
        if ((controller as PostPlaySuggestionControllerImpl).isProvisionalPatronEstAction) {
            dialog = displayProvisionalTitleRequestDisallowedDialog(
                activity,
                postPlayInfo.libraryCardUrl,
                ::viewAllInstantTitles,
                { launchBrowse(postPlayInfo) }
            )
        } else {
            dialog = displayConfirmRequestTitleDialog(activity, ::requestTitle)
        }
    }

    private fun viewAllInstantTitles() {
        fragmentHost.addFragment(FragmentFactory.fragmentForViewAllInstantTitles())
    }

    /**
     * Builds the browse intent from the same library card URL that the provisional dialogs show.
     */
    private fun launchBrowse(postPlayInfo: PostPlayInfo) {
        startActivity(intentForLaunchBrowse(postPlayInfo.libraryCardUrl))
    }
}
