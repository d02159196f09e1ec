/*
 * Drives the details screen of a television title: it fills a vertical list of episodes, opens a
 * dialog for one episode at a time, and turns taps into controller calls whose results come back
 * through the callback overrides. User actions follow one shape: a confirm dialog is stored in
 * alertDialog, and its callback swaps in a progress dialog and calls the controller. The reply
 * then ends in handleTitleUpdate (swap the Title, re-point the open episode, refresh the list) or
 * in onErrorResponse/displayMessage. The open episode, its view, the download-complete map and the
 * rating numbers are shared between these paths. Construction must finish through init, which
 * calls initializeView, before any callback arrives; onResume registers with the controller and
 * onPause unregisters and closes both dialogs.
 */
package com.soldavo.android.ui.activity.delegate

import com.soldavo.android.util.gson.AlertDialogs.displayPleaseWaitDialog
import com.soldavo.android.util.gson.AlertDialogs.displayTitleRequestFailedMaxTitleRequestsDialog
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.Spannable
import android.text.Spanned
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.ErrorResponse
import com.soldavo.android.bean.ErrorResponseAction
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.bean.LendingAction
import com.soldavo.android.bean.LendingStatus
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.TitleDetailsData
import com.soldavo.android.bean.TutorialType
import com.soldavo.android.bean.WebContent
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.ui.activity.OfflineActivity.OfflineItemDecoration
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.TitleDetailsFragment
import com.soldavo.android.ui.widget.RegularTextView
import com.soldavo.android.ui.widget.SimpleRatingBar
import com.soldavo.android.ui.widget.TitleDetailsToolbar
import com.soldavo.android.util.*
import com.soldavo.android.view.ClickableSpan

import com.soldavo.android.bean.v4.HoldStatus
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.controller.titledetails.TitleDetailsController
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.ui.OnLendingActionListener
import com.soldavo.android.ui.activity.delegate.TelevisionTitleDetailsUiDelegateEpisodeAdapter as EpisodeAdapter
import com.soldavo.android.ui.activity.delegate.TitleDetailsUiDelegate
import com.soldavo.android.ui.util.OptionsMenuDecorator.decorate
import com.soldavo.android.ui.uiutils.UuidKt.Companion.handlePostBorrowTutorial
import com.soldavo.android.ui.util.TitleDetailsUtils
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.ui.util.decorateMiniPlayer

/**
 * Plays four roles at once: screen delegate, controller callback, lending-action listener and
 * toolbar callback. The episode adapter is handed this instance in initializeView.
 */
class TelevisionTitleDetailsUiDelegate(
        val activity: Activity,
        val fragment: TitleDetailsFragment,
        data: TitleDetailsData)
    : TitleDetailsUiDelegate,
        TitleDetailsController.Callback,
        OnLendingActionListener,
        TitleDetailsToolbar.Callback {

    /**
     * When true, due dates and the report-error link are hidden, episode buttons become sign-up,
     * share appears in the toolbar and the rating bar takes no taps.
     */
    val unauthenticated: Boolean
    /**
     * Read once during construction from the "est_enabled" preference column and never re-read
     * afterwards.
     */
    val estEnabled: Boolean
    /**
     * Handed to the provisional-patron dialogs; their second choice opens this URL in a browser.
     */
    internal val libraryCardUrl: String
    val controller: TitleDetailsController
    val uiBuilder: UIBuilder
    /**
     * Replaced as a whole by handleTitleUpdate and onPlaybackStartedUpdated. Every handler reads
     * the current value, so later actions use the fresh circRecord and holdRecord.
     */
    var title: Title
    /**
     * Inflated through the fragment; here it is only used to find the toolbar.
     */
    private val detailsViewContainer: View
    val deviceConfiguration: DeviceConfiguration
    /**
     * Assigned in initializeView. displayEpisodeDetails and displayMessage both use it, so they
     * rely on init having run first.
     */
    lateinit var recyclerView: RecyclerView
    private lateinit var adapter: EpisodeAdapter

    /**
     * Set together with visibleEpisodeView when an episode dialog is built, and cleared together
     * by that dialog's dismiss listener. Non-null means an episode dialog is open, which decides
     * toast versus snackbar and whether updateVisibleEpisodeViews draws anything.
     */
    private var visibleEpisode: Content? = null
    private var visibleEpisodeView: LinearLayout? = null

    /**
     * The one action dialog the delegate tracks. Assigning a new dialog here does not dismiss the
     * one referenced before, so flows that must close it call dismissDialog first.
     */
    internal var alertDialog: AlertDialog? = null
    /**
     * Kept apart from alertDialog so that confirm and progress dialogs shown over an episode leave
     * it open; only onPause dismisses it.
     */
    private var episodeDialog: AlertDialog? = null

    /**
     * Any throwable from dismiss is swallowed, and the reference is cleared in every case, so
     * later code never sees a stale dialog.
     */
    private fun dismissDialog() {
        try {
            alertDialog?.dismiss()
        } catch (ignore: Throwable) {
        }
        alertDialog = null
    }

    /**
     * Clearing this reference does not reset visibleEpisode; the dialog's dismiss listener does
     * that.
     */
    private fun dismissEpisodeDialog() {
        try {
            episodeDialog?.dismiss()
        } catch (ignore: Throwable) {
        }
        episodeDialog = null
    }

    /**
     * Builds and shows the dialog for one episode. visibleEpisode and its view are set before the
     * buttons are filled, because updateVisibleEpisodeViews draws only into the tracked view.
     */
    @SuppressLint("InflateParams")
    fun displayEpisodeDetails(episode: Content) {
        // Inflated against recyclerView only for layout params; attachToRoot is false, so the
        // dialog owns the view.
        val episodeDetailsTemplate = activity.layoutInflater.inflate(R.layout.episode_details, recyclerView, false) as ViewGroup
        // The cast requires the layout's first child to be a LinearLayout, since the divider and
        // report link are appended to it.
        val episodeView = episodeDetailsTemplate.getChildAt(0) as LinearLayout

        visibleEpisode = episode
        visibleEpisodeView = episodeView

        episodeDetailsTemplate.findViewById<TextView>(R.id.episode_name).text = episode.title
        episodeDetailsTemplate.findViewById<TextView>(R.id.episode_info).text = episode.titleInfo
        if (unauthenticated) {
            episodeView.findViewById<TextView>(R.id.due_date_message).visibility = View.GONE
        } else {
            // The episode message is used only when the title itself has no lending status. A
            // legacy circRecord gets the renew/return message, a NONE episode gets "not
            // available", and any other status shows the title's lending message. Otherwise the
            // due date is hidden.
            if (title.lendingStatus == LendingStatus.NONE) {
                if (episode.circRecord != null) {
                    uiBuilder.updateLegacyLendingMessageForTelevision(
                            title,
                            episode,
                            episodeView,
                            { handleRenewEpisode(episode) },
                            { handleReturnEpisode(episode) }
                    )
                } else if (episode.lendingStatus == LendingStatus.NONE) {
                    episodeView.findViewById<TextView>(R.id.due_date_message)
                            .setText(R.string.lending_message_not_available)
                } else {
                    UIBuilder.updateLendingMessageOnTitleReturned(episodeView, title.lendingMessage)
                }
            } else {
                episodeDetailsTemplate.findViewById<View>(R.id.due_date_message).visibility = View.GONE
            }
        }

        val synopsis = episode.synopsis
        // The synopsis is left as inflated when it is null or only whitespace.
        if (synopsis != null && !synopsis.isBlank()) {
            episodeDetailsTemplate.findViewById<TextView>(R.id.episode_synopsis).text = synopsis
        }

        val builder = AlertDialog.Builder(activity)
                .setView(episodeDetailsTemplate)
                .setOnDismissListener {
                    visibleEpisode = null
                    visibleEpisodeView = null
                }

        // Created before the report-error block because ReportErrorListener receives this dialog;
        // the non-null assertion below depends on this order.
        episodeDialog = builder.create()

        if (!unauthenticated) {
            // divider followed by a clickable "report an error" text
            val fragmentHost = fragment.fragmentHost
            val context = uiBuilder.context
            val divider = View(context)
            // Full width, 2 pixels high, with the shared spacing above it.
            val dividerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2)
            val spacing = uiBuilder.spacing15
            dividerParams.topMargin = spacing
            divider.setBackgroundColor(uiBuilder.dividerColor)
            divider.layoutParams = dividerParams
            episodeView.addView(divider)
            episodeView.isFocusable = false

            val reportErrorParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )
            val reportErrorView = RegularTextView(context)
            val reportErrorPostfix = context.getString(R.string.report_error_postfix)
            // The span covers the whole postfix string; the click itself is handled by the view's
            // listener, which receives the episode and its dialog.
            val clickablePostfix = Spannable.Factory.getInstance().newSpannable(reportErrorPostfix)
            clickablePostfix.setSpan(ClickableSpan(context, 1), 0, reportErrorPostfix.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            reportErrorParams.topMargin = spacing
            // The bottom margin is 20 scaled by uiBuilder.density.
            reportErrorParams.bottomMargin = uiBuilder.density * 20
            reportErrorView.layoutParams = reportErrorParams
            reportErrorView.setTextColor(uiBuilder.secondaryTextColor)
            reportErrorView.gravity = Gravity.CENTER_HORIZONTAL
            // The newline plus the leading space put the clickable postfix on its own line under
            // the prefix.
            reportErrorView.text = context.getString(R.string.report_episode_error_prefix) + "\n"
            reportErrorView.append(" ")
            reportErrorView.append(clickablePostfix)
            reportErrorView.isClickable = true
            reportErrorView.isFocusable = true
            reportErrorView.setOnClickListener(UIBuilder.ReportErrorListener(fragmentHost, episode, episodeDialog!!))
            episodeView.addView(reportErrorView)
        }
        // The id matches the visible episode that was just set, so the buttons are filled before
        // the dialog shows.
        updateVisibleEpisodeViews(episode.id)

        episodeDialog?.show()
    }

    /**
     * Closes the tracked dialog first. A snackbar is used only when no episode dialog is open,
     * because a snackbar in the list behind that dialog would be hidden. It stays until its empty
     * OK action is tapped.
     */
    private fun displayMessage(message: String) {
        dismissDialog()

        // no episode dialog is showing
        if (visibleEpisode == null) {
            val snackbar = Snackbar.make(recyclerView, message, Snackbar.LENGTH_INDEFINITE)
            snackbar.updateMaxLinesForHoopla()
            snackbar.setAction(android.R.string.ok, {})
            snackbar.show()
        } else {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Sets the flag locally and refreshes the header row at adapter position 0 before the
     * controller call. onUpdateFavoriteSuccess later sets the flag again from the result.
     */
    fun favoriteTitle() {
        title.isFavorite = true
        adapter.notifyItemChanged(0)
        controller.updateFavorite(title.id, true)
    }

    /**
     * Returns whatever addFragment reports; these helpers are used as dialog callbacks in
     * handleErrorResponse.
     */
    fun goToHomeActiveHoldsTab(): Boolean {
        return fragment.fragmentHost.addFragment(FragmentFactory.newMyHooplaFragmentHoldsTabSelected())
    }

    fun goToHomeActiveHomeTab(): Boolean {
        return fragment.fragmentHost.addFragment(FragmentFactory.newMyHooplaFragment())
    }

    fun goToHomeActiveRequestsTab(): Boolean {
        return fragment.fragmentHost.addFragment(FragmentFactory.newMyHooplaFragmentRequestsTabSelected())
    }

    /**
     * Reports the selection before branching. A provisional patron gets the disallowed dialog: its
     * first choice opens all instant titles, its second the library-card URL. Everyone else gets a
     * confirm whose callback swaps in a progress dialog and borrows; onBorrowSuccessful or
     * onBorrowFailed later dismisses that progress dialog.
     */
    private fun handleBorrowTitle() {
        controller.onBorrowSelected(title.id)
        alertDialog =
                if (controller.isProvisionalPatronEstAction) {
                    displayProvisionalFlexActionDisallowedDialog(
                            activity,
                            libraryCardUrl,
                            { fragment.fragmentHost.addFragment(FragmentFactory.fragmentForViewAllInstantTitles()) },
                            { activity.startActivity(intentForLaunchBrowse(libraryCardUrl)) }
                    )
                } else {
                    displayConfirmBorrowTitleDialog(activity, title.lendingMessage) {
                        alertDialog = displayBorrowTitleDialog(activity)
                        controller.borrowContent(title.id)
                    }
                }
    }

    /**
     * Same confirm, progress, controller sequence as the other hold handlers; the success or
     * failure callback dismisses the progress dialog.
     */
    private fun handleCancelSuspendTitleHold() {
        alertDialog = displayConfirmCancelTitleHoldSuspensionDialog(activity) {
            alertDialog = displayPleaseWaitDialog(activity, R.string.cancelling_suspended_hold_message)
            controller.cancelSuspendedHold(title)
        }
    }

    private fun handleCancelTitleHold() {
        alertDialog = displayConfirmCancelTitleHoldDialog(activity) {
            alertDialog = displayPleaseWaitDialog(activity, R.string.removing_hold_message)
            controller.removeHold(title)
        }
    }

    /**
     * The result arrives in onCancelTitleRequestSuccessful or onCancelTitleRequestFailed.
     */
    private fun handleCancelTitleRequest() {
        alertDialog = displayConfirmCancelTitleRequestDialog(activity) {
            alertDialog = displayPleaseWaitDialog(activity, R.string.removing_request_message)
            controller.cancelRequest(title)
        }
    }

    private fun handleDeclineTitleHold() {
        alertDialog = displayConfirmDeclineTitleHoldDialog(activity) {
            alertDialog = displayPleaseWaitDialog(activity, R.string.declining_hold_message)
            controller.declineHold(title)
        }
    }

    /**
     * Maps the server action to a dialog. The three "max" cases append a tip after a blank line,
     * so "Limit reached" becomes "Limit reached\n\n<tip>". Hold-required and request-required
     * retry through handleHoldTitle and handleRequestTitle. Any unlisted action falls back to a
     * plain message.
     */
    private fun handleErrorResponse(errorResponse: ErrorResponse) {
        when (errorResponse.action) {
            ErrorResponseAction.BORROW_FAILED_MAX_HOLDS -> {
                val errorMessage = "${errorResponse.error}\n\n${activity.getString(R.string.borrow_failed_max_flex_borrows_tip)}"
                alertDialog = displayBorrowFailedMaxHoldsDialog(activity, errorMessage,
                        { goToHomeActiveHomeTab() },
                        { favoriteTitle() })
            }
            ErrorResponseAction.BORROW_FAILED_HOLD_REQUIRED -> {
                alertDialog = displayBorrowFailedHoldRequiredDialog(activity, errorResponse.error, { handleHoldTitle() })
            }
            ErrorResponseAction.BORROW_FAILED_REQUEST_REQUIRED -> {
                alertDialog = displayBorrowFailedRequestRequiredDialog(activity, errorResponse.error, { handleRequestTitle() })
            }
            ErrorResponseAction.BORROW_FAILED_NO_EST_LICENSES -> {
                alertDialog = displayBorrowFailedNoEstLicensesDialog(activity, errorResponse.error)
            }
            ErrorResponseAction.HOLD_FAILED_MAX_HOLDS -> {
                val errorMessage = "${errorResponse.error}\n\n${activity.getString(R.string.hold_failed_max_holds_tip)}"
                alertDialog = displayHoldFailedDialog(activity, errorMessage,
                        { goToHomeActiveHoldsTab() },
                        { favoriteTitle() })
            }
            ErrorResponseAction.REQUEST_FAILED_MAX_REQUESTS -> {
                val errorMessage = "${errorResponse.error}\n\n${activity.getString(R.string.request_failed_max_requests_tip)}"
                alertDialog = displayTitleRequestFailedMaxTitleRequestsDialog(activity, errorMessage,
                        { goToHomeActiveRequestsTab() })
            }
            else -> {
                displayMessage(errorResponse.error)
            }
        }
    }

    /**
     * Mirrors handleBorrowTitle, but passes the whole title to the controller and places a hold;
     * onHoldSuccessful also shows a confirmation message.
     */
    fun handleHoldTitle() {
        controller.onHoldSelected(title)
        alertDialog =
                if (controller.isProvisionalPatronEstAction) {
                    displayProvisionalFlexActionDisallowedDialog(
                            activity,
                            libraryCardUrl,
                            { fragment.fragmentHost.addFragment(FragmentFactory.fragmentForViewAllInstantTitles()) },
                            { activity.startActivity(intentForLaunchBrowse(libraryCardUrl)) }
                    )
                } else {
                    displayConfirmHoldTitleDialog(activity) {
                        alertDialog = displayHoldTitleDialog(activity)
                        controller.placeHold(title)
                    }
                }
    }

    /**
     * Signed-out users are sent to registration and nothing else happens. Otherwise the borrow
     * selection is reported even for an episode already borrowed. A borrowed episode goes straight
     * to a loading dialog and playContent; that dialog stays until a later callback such as
     * onInitiatePlaybackFailed, onTermsOfUseRequired or onError dismisses it. A non-borrowed
     * episode goes through the borrow confirm.
     */
    fun handlePrimaryActionClickedForEpisode(episode: Content) {
        if (unauthenticated) {
            controller.onSignUpSelected()
            activity.startActivity(intentForRegistrationActivity(activity))
            return
        }
        controller.onBorrowSelected(episode.id)
        if (episode.isBorrowed) {
            // The earlier dialog is closed first because the loading dialog replaces the
            // reference.
            dismissDialog()
            alertDialog =
                    displayLoadingPleaseWaitDialog(activity, buildLoadingDialogTitle(title, episode))
            controller.playContent(episode)
        } else {
            alertDialog = displayConfirmBorrowTitleDialog(activity, title.lendingMessage) {
                alertDialog = displayBorrowTitleDialog(activity)
                controller.borrowContent(episode.id)
            }
        }
    }

    /**
     * Calls the same controller method as cancelling a request; only the confirm and progress
     * texts differ.
     */
    private fun handleRemoveTitleRequestFromHistory() {
        alertDialog = displayConfirmRemoveTitleRequestFromHistoryDialog(activity) {
            alertDialog = displayPleaseWaitDialog(activity, R.string.removing_request_from_history_message)
            controller.cancelRequest(title)
        }
    }

    /**
     * No progress dialog is shown; progress arrives through onRenewProgressUpdate and is drawn in
     * the episode view.
     */
    private fun handleRenewEpisode(episode: Content) {
        alertDialog = displayConfirmRenewPpuDialog(activity) {
            controller.renewContent(episode.id)
        }
    }

    /**
     * The action drops the confirm reference before renewing. EST and other licenses differ only
     * in the confirm dialog shown.
     */
    private fun handleRenewTitle() {
        val action: () -> Unit = {
            dismissDialog()
            controller.renewContent(title.id)
        }
        alertDialog =
                if (title.licenseType == LicenseType.EST) {
                    displayConfirmRenewEstDialog(activity, action)
                } else {
                    displayConfirmRenewPpuDialog(activity, action)
                }
    }

    /**
     * Unlike borrow and hold, the selection is reported only on the non-provisional branch.
     */
    fun handleRequestTitle() {
        alertDialog =
                if (controller.isProvisionalPatronEstAction) {
                    displayProvisionalTitleRequestDisallowedDialog(
                            activity,
                            libraryCardUrl,
                            { fragment.fragmentHost.addFragment(FragmentFactory.fragmentForViewAllInstantTitles()) },
                            { activity.startActivity(intentForLaunchBrowse(libraryCardUrl)) }
                    )
                } else {
                    controller.onRequestSelected(title.id)
                    displayConfirmRequestTitleDialog(activity) {
                        alertDialog = displayRequestTitleDialog(activity)
                        controller.placeRequest(title)
                    }
                }
    }

    /**
     * Passes the episode's own circRecord, so it returns just that episode rather than the title.
     */
    private fun handleReturnEpisode(episode: Content) {
        alertDialog = displayConfirmReturnPpuDialog(activity) {
            alertDialog = displayReturnTitleDialog(activity)
            controller.returnContent(episode.id, episode.circRecord)
        }
    }

    /**
     * Returns the title with the title-level circRecord; EST and other licenses differ only in the
     * confirm text.
     */
    private fun handleReturnTitle() {
        val action: () -> Unit = {
            alertDialog = displayReturnTitleDialog(activity)
            controller.returnContent(title.id, title.circRecord)
        }
        alertDialog =
                if (title.licenseType == LicenseType.EST) {
                    displayConfirmReturnEstDialog(activity, action)
                } else {
                    displayConfirmReturnPpuDialog(activity, action)
                }
    }

    private fun handleSnoozeTitleHold() {
        alertDialog = displayConfirmSnoozeTitleHoldDialog(activity) {
            alertDialog = displayPleaseWaitDialog(activity, R.string.snoozing_hold_message)
            controller.snoozeHold(title)
        }
    }

    private fun handleSuspendedTitleHold() {
        // When holdRecord is null, or its suspendDays is null, the dialog is given 1.
        alertDialog = displayConfirmSuspendTitleHoldDialog(activity, title.holdRecord?.suspendDays ?: 1) {
            alertDialog = displayPleaseWaitDialog(activity, R.string.suspending_hold_message)
            controller.suspendHold(title)
        }
    }

    /**
     * Used by most success callbacks. It closes the progress dialog, swaps in the new Title, and
     * re-points visibleEpisode to the new Content with the same id, redrawing the open episode
     * view. It then refreshes every row.
     */
    private fun handleTitleUpdate(title: Title) {
        dismissDialog()
        this.title = title
        for (episode in title.contents) {
            updateVisibleEpisodeReference(episode)
            updateVisibleEpisodeViews()
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Needs title, detailsViewContainer and unauthenticated to be set already; init assigns them
     * before calling this.
     */
    private fun initializeView() {
        recyclerView = activity.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        // Passes the value 3 to the item decoration unchanged.
        recyclerView.addItemDecoration(OfflineItemDecoration(activity.resources, 3))
        adapter = EpisodeAdapter(this)
        recyclerView.adapter = adapter

        // Announces the episode count as the collection size for accessibility; the count is not
        // updated when the title is later replaced.
        setAccessibilityCollectionInfo(title.contents.size, recyclerView)

        val toolbar = detailsViewContainer.findViewById<TitleDetailsToolbar>(R.id.toolbar)

        toolbar.setTitleText(title.title)
        fragment.initializeToolbarScrollListener(recyclerView, toolbar)
        decorate(toolbar)
        if (unauthenticated) {
            // Share is offered only to signed-out users; everyone else gets the share item hidden.
            toolbar.showMenuItem(R.id.toolbar_share) { share() }
        } else {
            toolbar.hideMenuItem(R.id.toolbar_share)
        }
        // Lets toolbar events reach this delegate's TitleDetailsToolbar.Callback methods.
        toolbar.callback = this

        TitleDetailsUtils.adjustTitleDetailsShims(activity)
    }

    /**
     * Dismisses the progress dialog before mapping the error, so the error dialog takes its place.
     */
    private fun onErrorResponse(errorResponse: ErrorResponse) {
        dismissDialog()
        handleErrorResponse(errorResponse)
    }

    fun share() {
        controller.onShare()
        activity.startActivity(intentForShareTitle(activity, title))
    }

    /**
     * Only the first episode is checked in the first case: a title and first episode with no
     * status under an EST license get an inert "request" label. NONE, BORROWED and
     * BORROWED_IN_BUNDLE hide the button. For the rest, order matters: a REQUEST title with a
     * RESERVED hold gets the request button, because REQUEST is tested before the reserved hold.
     */
    fun updateTitleLevelActionButton(actionButton: TextView) {
        if (title.lendingStatus == LendingStatus.NONE
                && !title.contents.isEmpty()
                && title.contents[0].lendingStatus == LendingStatus.NONE
                && title.licenseType == LicenseType.EST
        ) {
            actionButton.visibility = View.VISIBLE
            actionButton.setText(R.string.request_label)
            actionButton.setBackgroundResource(R.drawable.bubble_bg_transparent_white)
            actionButton.setOnClickListener(null)
            actionButton.isClickable = false
        } else if (title.lendingStatus == LendingStatus.NONE || title.lendingStatus == LendingStatus.BORROWED || title.lendingStatus == LendingStatus.BORROWED_IN_BUNDLE) {
            actionButton.visibility = View.GONE
        } else {
            actionButton.visibility = View.VISIBLE

            if (title.lendingStatus == LendingStatus.COMING_SOON || title.lendingStatus == LendingStatus.HOLD) {
                actionButton.setText(R.string.hold_label)
                actionButton.setBackgroundResource(R.drawable.bubble_bg_primary)
                actionButton.setOnClickListener { handleHoldTitle() }
            } else if (title.lendingStatus == LendingStatus.REQUEST) {
                actionButton.setText(R.string.request_label)
                actionButton.setBackgroundResource(R.drawable.bubble_bg_primary)
                actionButton.setOnClickListener { handleRequestTitle() }
            } else if (title.lendingStatus == LendingStatus.BORROW ||
                    (title.holdRecord?.status == HoldStatus.RESERVED)
            ) {
                actionButton.setText(R.string.borrow_label)
                actionButton.setBackgroundResource(R.drawable.bubble_bg_primary)
                actionButton.setOnClickListener { handleBorrowTitle() }
            } else {
                // Inert fallback labels: not-available titles show a disabled borrow label,
                // requested holds show the requested text, and any other hold shows the waiting
                // text.
                if (title.lendingStatus == LendingStatus.NOT_AVAILABLE || title.lendingStatus == LendingStatus.COMING_SOON_NOT_AVAILABLE) {
                    actionButton.setText(R.string.borrow_label)
                } else if (title.holdRecord?.status == HoldStatus.REQUESTED) {
                    actionButton.setText(R.string.requested_availability_label)
                } else {
                    actionButton.setText(R.string.waiting_hold_availability_label)
                }
                actionButton.setBackgroundResource(R.drawable.bubble_bg_transparent_white)
                actionButton.setOnClickListener(null)
                actionButton.isClickable = false
            }
        }
    }

    /**
     * Returns silently when either view is missing. A userRating of 0 means "not rated": the bar
     * shows the average in white. Otherwise it shows the user's rating in yellow, so an average of
     * 3.5 shows until a user rating of 4 loads. A count of 0 hides the text, and 12 shows "(12)".
     */
    @SuppressLint("SetTextI18n")
    fun updateTitleRatingViews(ratingBar: SimpleRatingBar?, ratingTextView: TextView?) {
        if (ratingBar == null || ratingTextView == null) {
            return
        }
        if (userRating == 0f) {
            // user rating not set
            ratingBar.rating = averageRating
            ratingBar.setFillColor(ContextCompat.getColor(activity, android.R.color.white))
            ratingBar.contentDescription = activity.getString(R.string.rating_description, averageRating)
        } else {
            ratingBar.rating = userRating
            ratingBar.setFillColor(ContextCompat.getColor(activity, R.color.hoopla_text_yellow_light))
            ratingBar.contentDescription = activity.getString(R.string.rating_description, userRating)
        }
        if (totalRatings == 0) {
            ratingTextView.visibility = View.GONE
        } else {
            ratingTextView.contentDescription = activity.getString(R.string.total_ratings, totalRatings)
            ratingTextView.visibility = View.VISIBLE
            ratingTextView.text = "($totalRatings)"
        }
        // As an indicator the bar takes no touch input itself; taps go to the click listener,
        // which opens the rating dialog.
        ratingBar.isIndicator = true
        ratingBar.setAccessibilityRoleButton()
        if (!unauthenticated) {
            ratingBar.setOnClickListener {
                alertDialog = displayTitleRatingDialog(activity, userRating) {
                    // The dialog's value is converted with toInt before being sent.
                    controller.rateTitle(title.id, it.toInt())
                    dismissDialog()
                }
            }
        }
    }

    fun onAuthenticationError() {
        activity.handleAuthenticationError()
    }

    /**
     * The first choice opens the background-restrictions help page; no second action is supplied.
     */
    override fun onBackgroundRestriction() {
        alertDialog =
                displayDownloadBackgroundRestrictionDialog(
                        activity,
                        { fragment.fragmentHost.addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.BACKGROUND_RESTRICTIONS, true))
                        },
                        null)
    }

    override fun onBorrowFailed(errorResponse: ErrorResponse) {
        onErrorResponse(errorResponse)
    }

    /**
     * The title update also closes the borrow progress dialog before the tutorial is handled.
     */
    override fun onBorrowSuccessful(borrowedTitle: Title, borrowedContent: Content, tutorialType: TutorialType) {
        handleTitleUpdate(borrowedTitle)
        handlePostBorrowTutorial(fragment.fragmentHost, tutorialType)
    }

    override fun onCancelHoldFailed(errorResponse: ErrorResponse) {
        onErrorResponse(errorResponse)
    }

    override fun onCancelHoldSuccessful(updatedTitle: Title, updatedContent: Content) {
        handleTitleUpdate(updatedTitle)
    }

    override fun onCancelSuspendHoldSuccessful(updatedTitle: Title, updatedContent: Content) {
        handleTitleUpdate(updatedTitle)
    }

    override fun onCancelSuspendedHoldFailed(errorResponse: ErrorResponse) {
        onErrorResponse(errorResponse)
    }

    override fun onCancelTitleRequestFailed(errorResponse: ErrorResponse) {
        onErrorResponse(errorResponse)
    }

    override fun onCancelTitleRequestSuccessful(updatedTitle: Title, updatedContent: Content) {
        handleTitleUpdate(updatedTitle)
    }

    override fun onConnectedToRemoteDevice(usingRouteAlready: Boolean, routeName: String) {
        dismissDialog()
        decorateMiniPlayer(fragment, usingRouteAlready, routeName)
    }

    /**
     * The connecting dialog lives in alertDialog, so the connected and failed callbacks close it
     * through dismissDialog.
     */
    override fun onConnectingToRemoteDevice(routeName: String) {
        dismissDialog()
        alertDialog = displayConnectingDialog(activity, routeName)
    }

    override fun onConnectionToRemoteDeviceFailed(routeName: String) {
        dismissDialog()
    }

    /**
     * Marks the content as not downloaded, then redraws the rows and the open episode view.
     * onNoDownloadStatus reuses this path.
     */
    override fun onContentDeleted(contentId: Long) {
        downloadCompleteStates[contentId] = false
        adapter.notifyDataSetChanged()
        updateVisibleEpisodeViews(contentId)
    }

    override fun onDeclineHoldFailed(errorResponse: ErrorResponse) {
        onErrorResponse(errorResponse)
    }

    override fun onDeclineHoldSuccessful(updatedTitle: Title, updatedContent: Content) {
        handleTitleUpdate(updatedTitle)
    }

    override fun onDisconnectedFromRemoteDevice(routeName: String) {
        decorateMiniPlayer(fragment, false, routeName)
    }

    /**
     * Acceptance looks the episode up by id in the current title. If none matches, the dialog is
     * still dismissed but nothing plays. Declining just reports back to the controller.
     */
    override fun onDisplayTermsOfUse(termsOfUse: WebContent, contentId: Long) {
        fragment.showTermsOfUseDialog(
                termsOfUse,
                {
                    dismissDialog()
                    val episode = title.contents.firstOrNull { it.id == contentId }
                    if (episode != null) {
                        alertDialog =
                                displayLoadingPleaseWaitDialog(activity, buildLoadingDialogTitle(title, episode))
                        controller.acceptTermsAndPlayContent(termsOfUse, episode)
                    }
                },
                {
                    controller.declineTermsOfUse(termsOfUse)
                }
        )
    }

    override fun onDownloadComplete(contentId: Long) {
        downloadCompleteStates[contentId] = true
        adapter.notifyDataSetChanged()
        updateVisibleEpisodeViews(contentId)
    }

    /**
     * The error appears as a toast when an episode dialog is open and as a snackbar otherwise.
     */
    override fun onDownloadFailed(contentId: Long, error: String) {
        downloadCompleteStates[contentId] = false
        displayMessage(error)
        adapter.notifyDataSetChanged()
        updateVisibleEpisodeViews(contentId)
    }

    override fun onDownloadInfo(titleId: Long, isBookmarked: Boolean, isPlaying: Boolean, playbackPosition: Int, playbackDuration: Int) {
    }

    /**
     * The percent goes to the open view only; processingPercent takes precedence there when both
     * are given.
     */
    override fun onDownloadProgressUpdate(contentId: Long, percent: Int) {
        adapter.notifyDataSetChanged()
        updateVisibleEpisodeViews(contentId, downloadPercent = percent)
    }

    /**
     * The terms dialog is closed only when asked for; the tracked dialog is always closed before
     * the message.
     */
    override fun onError(message: String, hideTermsDialog: Boolean) {
        if (hideTermsDialog) {
            dismissTermsDialog()
        }
        dismissDialog()
        displayMessage(message)
    }

    /**
     * Header rating state. userRating 0 means not rated, and totalRatings is written by both
     * loaders, so the last one to arrive wins.
     */
    private var totalRatings: Int = 0
    private var averageRating: Float = 0F
    private var userRating: Float = 0F

    /**
     * Only the header row at position 0 is redrawn.
     */
    override fun onGenericRatingsLoaded(rating: Float, totalRatings: Int) {
        this.averageRating = rating
        this.totalRatings = totalRatings
        adapter.notifyItemChanged(0)
    }

    override fun onHoldFailed(errorResponse: ErrorResponse) {
        onErrorResponse(errorResponse)
    }

    override fun onHoldSuccessful(updatedTitle: Title, content: Content) {
        // Shown before the title update; displayMessage also closes the progress dialog.
        displayMessage(activity.getString(R.string.successful_hold_message))
        handleTitleUpdate(updatedTitle)
    }

    override fun onInitiatePlaybackFailed() {
        dismissDialog()
    }

    override fun onIntentToStartPlayback(intent: Intent) {
        activity.startActivity(intent)
    }

    /**
     * Set from renew progress and reset to 0 on renew failure or success.
     */
    var renewingPercentage: Int = 0

    /**
     * This expression-bodied when must be exhaustive over LendingAction, so a new action value
     * won't compile until a branch is added here.
     */
    override fun onLendingAction(action: LendingAction) =
            when (action) {
                LendingAction.RENEW -> handleRenewTitle()
                LendingAction.RETURN -> handleReturnTitle()
                LendingAction.SNOOZE -> handleSnoozeTitleHold()
                LendingAction.SUSPEND -> handleSuspendedTitleHold()
                LendingAction.CANCEL_SUSPEND -> handleCancelSuspendTitleHold()
                LendingAction.REMOVE_HOLD -> handleCancelTitleHold()
                LendingAction.CANCEL_REQUEST -> handleCancelTitleRequest()
                LendingAction.REMOVE_REQUEST_FROM_HISTORY -> handleRemoveTitleRequestFromHistory()
                LendingAction.DECLINE_HOLD -> handleDeclineTitleHold()
            }

    override fun onNoDownloadStatus(contentId: Long) {
        onContentDeleted(contentId)
    }

    /**
     * Mirrors onResume, which calls onActive with this delegate; after this, both dialogs are
     * closed.
     */
    override fun onPause() {
        controller.onInactive()
        dismissDialog()
        dismissEpisodeDialog()
    }

    /**
     * Unlike handleTitleUpdate, this neither closes the tracked dialog nor re-points
     * visibleEpisode; it swaps the title and redraws.
     */
    override fun onPlaybackStartedUpdated(refreshedTitle: Title) {
        this.title = refreshedTitle
        adapter.notifyDataSetChanged()
        updateVisibleEpisodeViews()
    }

    override fun onProcessingProgressUpdate(contentId: Long, percent: Int) {
        adapter.notifyDataSetChanged()
        updateVisibleEpisodeViews(contentId, processingPercent = percent)
    }

    /**
     * Acts only while an episode dialog is open, since the download needs that episode. The two
     * choices call downloadContent with the flag pairs (true, false) and (false, true).
     */
    override fun onPromptToDisableWifiOnlyDownloadsBeforeDownload() {
        dismissDialog()
        if (visibleEpisode == null) {
            return
        } else {
            val episode = visibleEpisode!!
            alertDialog = displayDownloadOverWifiErrorDialog(
                    activity,
                    { controller.downloadContent(episode, true, false) },
                    { controller.downloadContent(episode, false, true) })
        }
    }

    /**
     * Resets the shared percentage and redraws the open view without a renew percent.
     */
    override fun onRenewFailed(contentId: Long, error: String) {
        renewingPercentage = 0
        displayMessage(error)
        updateVisibleEpisodeViews(contentId)
    }

    override fun onRenewProgressUpdate(contentId: Long, percent: Int) {
        renewingPercentage = percent
        adapter.notifyDataSetChanged()
        updateVisibleEpisodeViews(contentId, renewPercent = percent)
    }

    /**
     * The toast follows handleTitleUpdate, which has already closed any tracked dialog.
     */
    override fun onRenewSuccessful(updatedTitle: Title, updatedContent: Content) {
        renewingPercentage = 0
        handleTitleUpdate(updatedTitle)
        Toast.makeText(activity, R.string.renew_complete, Toast.LENGTH_SHORT).show()
    }

    override fun onResume() {
        controller.onActive(this)
    }

    override fun onReturnFailed(error: String) {
        displayMessage(error)
    }

    override fun onReturnSuccessful(updatedTitle: Title, updatedContent: Content) {
        handleTitleUpdate(updatedTitle)
    }

    override fun onSnoozeHoldFailed(errorResponse: ErrorResponse) {
        onErrorResponse(errorResponse)
    }

    override fun onSnoozeHoldSuccessful(updatedTitle: Title, updatedContent: Content) {
        handleTitleUpdate(updatedTitle)
    }

    override fun onSuspendHoldFailed(errorResponse: ErrorResponse) {
        onErrorResponse(errorResponse)
    }

    override fun onSuspendHoldSuccessful(updatedTitle: Title, updatedContent: Content) {
        handleTitleUpdate(updatedTitle)
    }

    override fun onTermsOfUseAlreadyAccepted() {
        fragment.showTermsAlreadyAcceptedDialog()
    }

    override fun onTermsOfUseRequired(showIntro: Boolean, termsOfUse: WebContent, contentId: Long) {
        dismissDialog()
        fragment.showTermsIntroDialog(
                showIntro,
                {
                    controller.reviewTermsOfUse(showIntro, termsOfUse, contentId)
                }
        )
    }

    override fun onTitleRefreshed(refreshedTitle: Title) {
        handleTitleUpdate(refreshedTitle)
    }

    override fun onTitleRequestFailed(errorResponse: ErrorResponse) {
        onErrorResponse(errorResponse)
    }

    override fun onTitleRequestSuccessful(updatedTitle: Title, updatedContent: Content) {
        handleTitleUpdate(updatedTitle)
    }

    override fun onUpdateFavoriteFailed(error: String) {
        displayMessage(error)
    }

    /**
     * Overwrites the flag with the reported value; no row is redrawn, only a toast is shown.
     */
    override fun onUpdateFavoriteSuccess(isFavorite: Boolean) {
        title.isFavorite = isFavorite
        Toast.makeText(
                activity,
                if (isFavorite) activity.getString(R.string.favorite_added) else activity.getString(R.string.favorite_removed),
                Toast.LENGTH_SHORT)
                .show()
    }

    override fun onUserAccountLocked() {
        activity.startActivity(intentForAccountLockedActivity(activity))
    }

    /**
     * A rating of 0 here puts the header back on the average.
     */
    override fun onUserRatingLoaded(rating: Float, totalRatings: Int) {
        this.userRating = rating
        this.totalRatings = totalRatings
        adapter.notifyItemChanged(0)
    }

    fun onVersionError(message: String) {
        activity.handleAppVersionError(message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // noop
    }

    override fun onBackPressed() {
        fragment.fragmentHost?.popBackStack()
    }

    override fun dismissTermsDialog() {
        fragment.dismissTermsDialog()
    }

    override fun onRequestIntroduction() {
        // noop
    }

    /**
     * Stores the titles on the current Title and redraws only the last adapter row.
     */
    override fun onAlsoBorrowedLoaded(titles: List<TitleListItem>) {
        title.alsoBorrowed = titles
        adapter.notifyItemChanged(adapter.itemCount - 1)
    }

    /**
     * Replaces the reference only when the ids match, so the open dialog keeps following the same
     * episode with new data; with no open episode, the -1 fallback is compared instead.
     */
    private fun updateVisibleEpisodeReference(episode: Content) {
        if ((visibleEpisode?.id ?: -1L) == episode.id) {
            visibleEpisode = episode
        }
    }

    /**
     * The default contentId is the open episode's id, or -1. Drawing happens only when an episode
     * is open and contentId is either its id or the title's id. For example, progress for content
     * 42 redraws an open episode 42, while content 43 returns early. Accessibility roles are set
     * before these checks.
     */
    private fun updateVisibleEpisodeViews(
            contentId: Long = visibleEpisode?.id ?: -1,
            downloadPercent: Int = 0,
            processingPercent: Int = 0,
            renewPercent: Int = 0
    ) {
        val episode = visibleEpisode
        val view = visibleEpisodeView
        val actionButton = view?.findViewById<TextView>(R.id.action_button)
        val downloadButton = view?.findViewById<TextView>(R.id.download_button)
        actionButton?.setAccessibilityRoleButton()
        downloadButton?.setAccessibilityRoleButton()

        if (episode == null || (episode.id != contentId && title.id != contentId)) {
            return
        }
        if (view == null || actionButton == null || downloadButton == null) {
            return
        }

        // Signed-out users get only a sign-up button; downloads are hidden.
        if (unauthenticated) {
            downloadButton.visibility = View.GONE

            actionButton.setText(R.string.signup_label)
            actionButton.setBackgroundResource(R.drawable.bubble_bg_primary)
            // handlePrimaryActionClickedForEpisode calls onSignUpSelected when
            // unauthenticated, so one tap reports it once.
            actionButton.setOnClickListener {
                handlePrimaryActionClickedForEpisode(episode)
            }

            return
        }

        // Neither the title nor the episode has a circRecord, so the episode counts as not
        // borrowed.
        if (title.circRecord == null &&
                episode.circRecord == null) {
            // non-borrowed action button text

            if (episode.lendingStatus == LendingStatus.BORROW) {
                actionButton.setText(R.string.borrow_label)
                actionButton.setBackgroundResource(R.drawable.bubble_bg_primary)
                actionButton.setOnClickListener { handlePrimaryActionClickedForEpisode(episode) }
                downloadButton.visibility = View.GONE
                UIBuilder.updateLendingMessageOnTitleReturned(view, title.lendingMessage)
            } else if (title.lendingStatus == LendingStatus.NONE &&
                    episode.lendingStatus == LendingStatus.NONE &&
                    (episode.licenseType == LicenseType.PPU || episode.licenseType == LicenseType.NONE)) {
                actionButton.setText(R.string.borrow_label)
                actionButton.visibility = View.VISIBLE
                actionButton.isClickable = false
                actionButton.setBackgroundResource(R.drawable.bubble_bg_transparent_white)
                actionButton.setOnClickListener(null)
                downloadButton.visibility = View.GONE
            } else {
                downloadButton.visibility = View.GONE
                actionButton.visibility = View.GONE
            }
        } else {
            // borrowed action button text

            val isDownloading = controller.isContentDownloading(episode)
            // Counts as renewing when either the episode or the whole season is being renewed.
            val isRenewing = controller.isContentRenewing(episode) || controller.isTvSeasonRenewing(title)
            // An id missing from the map counts as not downloaded.
            val isDownloadComplete = downloadCompleteStates[episode.id] ?: false

            // Precedence is downloading, then renewing, then idle. While downloading, a positive
            // processingPercent shows processing. Otherwise the download percent is shown with a
            // cancel action, so a redraw with default arguments shows 0.
            if (isDownloading) {
                actionButton.setBackgroundResource(R.drawable.bubble_bg_transparent_white)
                actionButton.setOnClickListener(null)
                if (processingPercent > 0) {
                    uiBuilder.decorateDownloadButtonWithProcessingPercent(downloadButton, processingPercent, true)
                } else {
                    uiBuilder.decorateDownloadButtonWithDownloadPercent(downloadButton, downloadPercent, isDownloadProgressBar = true) {
                        controller.cancelContentDownload(episode.id)
                    }
                }
            } else if (isRenewing) {
                actionButton.setBackgroundResource(R.drawable.bubble_bg_transparent_white)
                actionButton.setOnClickListener(null)
                view.findViewById<TextView>(R.id.due_date_message).text =
                        uiBuilder.context.getString(R.string.renew_progress, renewPercent)
                // The return controls are removed from this view while a renewal runs.
                view.removeView(view.findViewById(R.id.return_container))
            } else {
                if (isDownloadComplete) {
                    // Delete marks the episode not downloaded and disables the action button
                    // before asking the controller; onContentDeleted marks it again when deletion
                    // is reported.
                    uiBuilder.setDownloadButtonAsDownloaded(downloadButton, isDownload = true) {
                        uiBuilder.setDownloadButtonAsDeleting(downloadButton, isDownload = true)
                        actionButton.setBackgroundResource(R.drawable.bubble_bg_transparent_white)
                        actionButton.isClickable = false
                        downloadCompleteStates[episode.id] = false
                        controller.deleteContentDownload(episode.id)
                    }
                } else {
                    if (isDownloadable(episode)) {
                        // Bundle borrows show the downloads-disabled message whether or not the
                        // episode is downloadable; non-downloadable episodes outside a bundle show
                        // the streaming-only message.
                        if (episode.lendingStatus == LendingStatus.BORROWED_IN_BUNDLE) {
                            TitleDetailsUtils.setBundleTitleDownloadsDisabledMessage(downloadButton)
                        } else {
                            uiBuilder.setDownloadButtonAsDownload(downloadButton, isDownload = true) {
                                controller.downloadContent(episode, false, false)
                            }
                        }
                    } else if (episode.lendingStatus == LendingStatus.BORROWED_IN_BUNDLE) {
                        TitleDetailsUtils.setBundleTitleDownloadsDisabledMessage(downloadButton)
                    } else {
                        TitleDetailsUtils.innerSetStreamingOnlyDownloadButton(
                                downloadButton,
                                R.string.title_streaming_only_license_message
                        )
                    }
                }
                actionButton.setBackgroundResource(R.drawable.bubble_bg_primary)
                actionButton.setOnClickListener { handlePrimaryActionClickedForEpisode(episode) }
                // Only PPU episodes get the renew/return lending message in this view.
                if (episode.licenseType == LicenseType.PPU) {
                    uiBuilder.updateLegacyLendingMessageForTelevision(
                            title = title,
                            content = episode,
                            lendingMessageGroup = view,
                            renewButtonClickListener = { handleRenewEpisode(episode) },
                            returnButtonClickListener = { handleReturnEpisode(episode) }
                    )
                }
            }

            // Set after all three branches, so it overrides any text those branches left on the
            // button.
            actionButton.setText(getActionButtonTextId(episode))
        }
    }

    /**
     * Keyed by content id and true only after onDownloadComplete. It is declared above the init
     * block, so it already exists when init seeds it; moving it below init would leave it unset at
     * that point.
     */
    private val downloadCompleteStates: MutableMap<Long, Boolean> = mutableMapOf()

    /**
     * Order matters: everything initializeView reads (title, detailsViewContainer,
     * unauthenticated, controller, uiBuilder, the map) is assigned first, and initializeView runs
     * last.
     */
    init {
        this.controller = TitleDetailsControllerImpl(data.title)
        this.deviceConfiguration = FrameworkServiceFactory.getInstance().getDeviceConfiguration()
        this.uiBuilder = UIBuilder(activity)
        this.unauthenticated = data.unauthenticated
        // The cast throws ClassCastException if userPreferences is not a PostPlayInfoTableHelper.
        this.estEnabled = (fragment.userPreferences as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("est_enabled")
        this.libraryCardUrl = data.libraryCardUrl
        this.detailsViewContainer = fragment.inflateLayout(R.layout.television_title_details)
        this.title = data.title

        // Every episode starts as not downloaded until a download callback says otherwise.
        data.title.contents.forEach { downloadCompleteStates[it.id] = false }

        initializeView()
    }
}
