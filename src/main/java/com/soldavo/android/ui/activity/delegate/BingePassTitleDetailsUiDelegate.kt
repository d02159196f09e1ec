/*
 * Drives the title details screen for a BingePass title or bundle, turning user taps into
 * controller requests and controller callbacks back into dialogs, messages and list refreshes. The
 * delegate builds a list of Header, an optional bundle row and Footer, then registers itself as
 * the controller callback between onResume and onPause. Borrow, renew, return and play each show a
 * confirm or please-wait dialog kept in alertDialog, and a success or failure callback closes it
 * through dismissDialog. Bundle item selection opens a bottom sheet that receives download
 * progress and status, and the selected item is held in visibleContent until the sheet is
 * dismissed.
 */
package com.soldavo.android.ui.activity.delegate

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.ErrorResponse
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.bean.LendingAction
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.TitleDetailsData
import com.soldavo.android.bean.TutorialType
import com.soldavo.android.bean.WebContent
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.ui.bottomsheet.BundledTitleListItemBottomSheetDialog
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.TitleDetailsFragment
import com.soldavo.android.ui.widget.TitleDetailsToolbar
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.util.UIBuilder
import com.soldavo.android.util.hideListSemantics
import com.soldavo.android.util.buildLoadingDialogTitle
import com.soldavo.android.util.displayConfirmRenewPpuDialog
import com.soldavo.android.util.displayConnectingDialog
import com.soldavo.android.util.displayDownloadBackgroundRestrictionDialog
import com.soldavo.android.util.displayLoadingPleaseWaitDialog
import com.soldavo.android.util.gson.AlertDialogs.displayPleaseWaitDialog
import com.soldavo.android.util.displayReadOverWifiErrorDialog
import com.soldavo.android.util.handleAppVersionError
import com.soldavo.android.util.handleAuthenticationError
import com.soldavo.android.util.intentForAccountLockedActivity
import com.soldavo.android.util.intentForRegistrationActivity
import com.soldavo.android.util.intentForShareTitle
import com.soldavo.android.util.isBorrowed
import com.soldavo.android.util.safeShowWithAccessibilityHeading
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.bean.v4.BundledTitleListItem
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.controller.titledetails.TitleDetailsController
import com.soldavo.android.dao.TitleDetailsPrefsDao
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.ui.OnLendingActionListener
import com.soldavo.android.ui.widget.FavoriteButton
import com.soldavo.android.ui.activity.delegate.TitleDetailsUiDelegate
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.uiutils.UuidKt.Companion.handlePostBorrowTutorial
import com.soldavo.android.ui.util.OptionsMenuDecorator.decorate
import com.soldavo.android.ui.util.TitleDetailsUtils
import com.soldavo.android.di.koin.Koin
import com.soldavo.android.ui.util.decorateMiniPlayer

/**
 * Serves as callback for the controller, the lending menu, the toolbar and the bundle item bottom
 * sheet. All of these route through the shared title, content and alertDialog fields below.
 */
class BingePassTitleDetailsUiDelegate(
    val activity: Activity,
    val fragment: TitleDetailsFragment,
    data: TitleDetailsData
) : TitleDetailsUiDelegate,
    TitleDetailsController.Callback, OnLendingActionListener, TitleDetailsToolbar.Callback,
    BundledTitleListItemBottomSheetDialog.Callback {

    /**
     * Replaced by handleTitleUpdate whenever the controller reports a refreshed, borrowed, renewed
     * or returned title.
     */
    var title: Title
    /**
     * Always the first entry of title.contents, so a title with an empty contents list fails with
     * an IndexOutOfBoundsException at construction or on update.
     */
    private var content: Content
    val controller: TitleDetailsController
    val deviceConfiguration: DeviceConfiguration
    val uiBuilder: UIBuilder
    val unauthenticated: Boolean
    val estEnabled: Boolean
    private val detailsViewContainer: View
    /**
     * Non-null only while a bundle item's bottom sheet is open. It decides whether displayMessage
     * uses a snackbar or a toast, and which item a Wi-Fi prompt retry downloads.
     */
    var visibleContent: BundledTitleListItem? = null
    /**
     * Holds at most one dialog at a time. Each assignment replaces the reference to the previous
     * dialog, and dismissDialog closes whatever is currently held.
     */
    private var alertDialog: AlertDialog? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ObjectAdapter
    /**
     * Maps a bundled item's contentId to whether its download finished. Items sharing a contentId
     * share one entry.
     */
    private val downloadCompleteStates: MutableMap<Long, Boolean>
    var bottomSheetDialog: BundledTitleListItemBottomSheetDialog? = null
    /**
     * True from renew confirmation until onRenewSuccessful or onRenewFailed. renewingPercentage
     * tracks progress over the same span, and both are reset to false and 0 at the end.
     */
    var renewing: Boolean = false
    var renewingPercentage: Int = 0
    private val titleDetailsPrefsDao = TitleDetailsPrefsDao()

    /**
     * The order matters here: detailsViewContainer must be inflated and content set before
     * initializeView, which reads the toolbar from the container and the title's items.
     */
    init {
        this.title = data.title
        controller = TitleDetailsControllerImpl(data.title)
        deviceConfiguration = Framework.deviceConfiguration
        uiBuilder = UIBuilder(activity)
        unauthenticated = data.unauthenticated
        // The user preferences object is cast to PostPlayInfoTableHelper, so a different
        // implementation would throw ClassCastException at construction.
        estEnabled = (fragment.userPreferences as PostPlayInfoTableHelper)
            .internalGetBooleanValueForColumn("est_enabled")
        detailsViewContainer = fragment.inflateLayout(R.layout.binge_pass_title_details)

        downloadCompleteStates = mutableMapOf()

        content = title.contents[0]
        // Marks every bundled item as not downloaded. orEmpty makes a null list add no entries.
        for (bundledContentTitle in title.bundledTitleListItems.orEmpty()) {
            downloadCompleteStates[bundledContentTitle.contentId] = false
        }

        initializeView()
    }

    private fun initializeView() {
        // The list is looked up in the activity's view hierarchy, not in detailsViewContainer.
        recyclerView = activity.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.hideListSemantics()

        // A bundle without any bundled items cannot be shown. A toast is displayed, the screen is
        // popped, and the method returns before adapter is assigned.
        if (title.isBingePassBundle) {
            if (title.bundledTitleListItems == null || title.bundledTitleListItems.isEmpty()) {
                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show()
                fragment.fragmentHost.popBackStack()
                return
            }
        }

        // Positions are fixed as Header at index 0, then the bundle row if present, then Footer.
        // For a non-bundle title the list is just [Header, Footer]. onRenewProgressUpdate relies
        // on the Header staying at index 0.
        val items = ArrayList<Any>()
        items.add(Header())
        // Only the first 25 bundled items go into the row. For example, a bundle of 30 items shows
        // 25, while a bundle of 3 shows all 3.
        if (title.isBingePassBundle) {
            items.add(
                BundledContentTitles(
                    title.bundledTitleListItems.take(25)
                )
            )
        }
        items.add(Footer())
        adapter = ObjectAdapter(
            activity,
            items,
            Koin(this, 19),
            null
        )
        recyclerView.adapter = adapter

        val toolbar = detailsViewContainer.findViewById<TitleDetailsToolbar>(R.id.toolbar)
        toolbar.setTitleText(title.title)

        fragment.initializeToolbarScrollListener(recyclerView, toolbar)
        decorate(toolbar)
        // The share action appears only for unauthenticated users and is hidden otherwise.
        if (unauthenticated) {
            toolbar.showMenuItem(R.id.toolbar_share, this::share)
        } else {
            toolbar.hideMenuItem(R.id.toolbar_share)
        }
        toolbar.callback = this
        TitleDetailsUtils.adjustTitleDetailsShims(activity)
    }

    /**
     * Picks one of four states. An unauthenticated user gets sign-up. A borrowed bundle gets a
     * disabled "borrowed" label. Any other borrowed title gets play. Everything else gets borrow.
     * setOnClickListener replaces any earlier listener, so calling this again after a title update
     * leaves only the current action.
     */
    fun updateActionButton(actionButton: TextView) {
        // This branch sets the same background and clickability that enableActionButton sets,
        // without calling it.
        if (unauthenticated) {
            actionButton.isClickable = true
            actionButton.setBackgroundResource(R.drawable.bubble_bg_primary)
            actionButton.setText(R.string.signup_label)
            actionButton.setOnClickListener {
                controller.onSignUpSelected()
                activity.startActivity(intentForRegistrationActivity(activity))
            }
        } else if (title.isBorrowed) {
            // A borrowed bundle cannot be played from this button, so no click listener is
            // installed and the button is made non-clickable.
            if (title.isBingePassBundle) {
                actionButton.setText(R.string.borrowed_availability_label)
                disableActionButton(actionButton)
            } else {
                enableActionButton(actionButton)
                actionButton.setText(R.string.play_titles_label)
                actionButton.setOnClickListener {
                    // The loading dialog is stored before playContent is called, so the playback
                    // callbacks can close it through dismissDialog.
                    alertDialog = displayLoadingPleaseWaitDialog(
                        activity,
                        buildLoadingDialogTitle(title, content)
                    )
                    controller.playContent(content)
                }
            }
        } else {
            enableActionButton(actionButton)
            actionButton.setText(R.string.borrow_label)
            actionButton.setOnClickListener { borrowTitle() }
        }
    }

    private fun enableActionButton(actionButton: TextView) {
        actionButton.setBackgroundResource(R.drawable.bubble_bg_primary)
        actionButton.isClickable = true
    }

    private fun disableActionButton(actionButton: TextView) {
        actionButton.setBackgroundResource(R.drawable.bubble_bg_transparent_white)
        actionButton.isClickable = false
    }

    fun share() {
        controller.onShare()
        activity.startActivity(intentForShareTitle(activity, title))
    }

    override fun dismissTermsDialog() {
        fragment.dismissTermsDialog()
    }

    /**
     * Both flags are passed as false here. The Wi-Fi prompt retry repeats this same call with the
     * second flag set to true.
     */
    override fun downloadBundledTitleListItem(bundledTitleListItem: BundledTitleListItem) {
        controller.downloadBundledTitleListItem(bundledTitleListItem, false, false)
    }

    override fun cancelDownload(bundledTitleListItem: BundledTitleListItem) {
        controller.cancelContentDownload(bundledTitleListItem.contentId)
    }

    override fun deleteDownload(bundledTitleListItem: BundledTitleListItem) {
        controller.deleteContentDownload(bundledTitleListItem.contentId)
    }

    // Opens the bottom sheet for a selected bundled title and reports the carousel selection
    fun onTitleListItemSelected(titleListItem: TitleListItem) {
        // Other TitleListItem types are ignored. Each selection builds a fresh sheet, and the
        // sheet fetches download info for its item through the lambda.
        if (titleListItem is BundledTitleListItem) {
            visibleContent = titleListItem
            bottomSheetDialog = BundledTitleListItemBottomSheetDialog(
                activity,
                titleListItem,
                { bundledTitleListItem: BundledTitleListItem ->
                    controller.fetchDownloadInfo(bundledTitleListItem.contentId)
                },
                this
            )
            bottomSheetDialog?.show()
            controller.onBundledContentCarouselItemSelected(titleListItem.carouselItemId)
        }
    }

    fun playBundledTitleListItem(bundledTitleListItem: BundledTitleListItem) {
        alertDialog = displayLoadingPleaseWaitDialog(activity, bundledTitleListItem.title)
        controller.playBundledTitleListItem(bundledTitleListItem)
    }

    /**
     * Clearing visibleContent sends later messages to the snackbar again, and turns a pending
     * Wi-Fi retry into a no-op.
     */
    override fun onDismissed() {
        visibleContent = null
    }

    override fun onBackPressed() {
        fragment.fragmentHost.popBackStack()
    }

    /**
     * Any exception thrown while dismissing is swallowed, and the reference is cleared in every
     * case, so calling this repeatedly or with no dialog is harmless.
     */
    private fun dismissDialog() {
        try {
            if (alertDialog != null) {
                alertDialog!!.dismiss()
            }
        } catch (ignored: Throwable) {
        }

        alertDialog = null
    }

    /**
     * Closes any held dialog first. Without an open bottom sheet, the message appears as an
     * indefinite snackbar on the list that stays until OK is tapped. While a sheet is open, a long
     * toast is used instead.
     */
    private fun displayMessage(message: String) {
        dismissDialog()

        if (visibleContent == null) {
            val snackbar = Snackbar.make(recyclerView, message, Snackbar.LENGTH_INDEFINITE)
            snackbar.updateMaxLinesForHoopla()
            snackbar.setAction(android.R.string.ok) { }
            snackbar.show()
        } else {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        }

    }

    /**
     * The borrow selection is reported with the title id, but the actual borrow request uses the
     * id of the first content. alertDialog first holds the confirmation dialog returned by
     * safeShowWithAccessibilityHeading.
     */
    private fun borrowTitle() {
        controller.onBorrowSelected(title.id.toLong())
        alertDialog =
                if (title.isBingePassBundle) {
                    val dialogBuilder = AlertDialog.Builder(activity)
                        .setTitle(R.string.binge_pass_borrow_button_label)
                        .setMessage(
                            "${title.lendingMessage}\n\n${activity.getString(R.string.bundled_title_download_policy)}\n\n${activity.getString(
                                R.string.binge_pass_bundles_borrow_info
                            )}"
                        )
                        .setPositiveButton(R.string.binge_pass_borrow_button_label) { _, _ ->
                            alertDialog =
                                    displayPleaseWaitDialog(activity, R.string.binge_pass_borrowing_message)
                            controller.borrowContent(content.id.toLong())
                        }
                        .setNegativeButton(R.string.cancel_button_label) { _, _ ->
                            // cancel
                        }
                    dialogBuilder.safeShowWithAccessibilityHeading()
                } else {
                    val dialogBuilder = AlertDialog.Builder(activity)
                        .setTitle(R.string.binge_pass_borrow_button_label)
                        .setMessage(
                            "${title.lendingMessage}\n\n${activity.getString(
                                R.string.binge_pass_borrow_info
                            )}"
                        )
                        .setPositiveButton(R.string.binge_pass_borrow_button_label) { _, _ ->
                            alertDialog =
                                displayPleaseWaitDialog(activity, R.string.binge_pass_borrowing_message)
                            controller.borrowContent(content.id.toLong())
                        }
                        .setNegativeButton(R.string.cancel_button_label) { _, _ ->
                            // cancel
                        }
                    dialogBuilder.safeShowWithAccessibilityHeading()
                }
    }

    /**
     * Only renew and return are handled, and every other lending action is ignored.
     */
    override fun onLendingAction(action: LendingAction) {
        when (action) {
            LendingAction.RENEW -> renewTitle()
            LendingAction.RETURN -> returnTitle()
            else -> {
            }
        }
    }

    private fun renewTitle() {
        // On confirmation, the renew state is set and pushed to the header through
        // onRenewProgressUpdate before the request starts. The confirmation dialog is closed, and
        // renewContent is called last.
        alertDialog = displayConfirmRenewPpuDialog(activity, {
            renewing = true
            renewingPercentage = 0
            onRenewProgressUpdate(content.id.toLong(), renewingPercentage)
            dismissDialog()
            controller.renewContent(content.id.toLong())
        })
    }

    private fun returnTitle() {
        alertDialog = AlertDialog.Builder(activity)
                .setTitle(R.string.binge_pass_return_button_label)
                .setMessage(R.string.binge_pass_return_prompt)
                .setPositiveButton(R.string.return_now_label) { _, _ ->
                    alertDialog =
                            displayPleaseWaitDialog(activity, R.string.binge_pass_returning_message)
                    // The return request carries the first content's circRecord along with its id.
                    controller.returnContent(content.id.toLong(), content.circRecord)
                }
                .setNegativeButton(R.string.cancel_button_label) { _, _ -> }
                .safeShowWithAccessibilityHeading()
    }

    override fun onInitiatePlaybackFailed() {
        dismissDialog()
    }

    /**
     * The pending loading dialog is closed before the playback activity starts.
     */
    override fun onIntentToStartPlayback(intent: Intent) {
        dismissDialog()
        activity.startActivity(intent)
    }

    override fun onUserRatingLoaded(rating: Float, reviewCount: Int) {
        // nothing to do
    }

    override fun onGenericRatingsLoaded(rating: Float, reviewCount: Int) {
        // nothing to do
    }

    override fun onAlsoBorrowedLoaded(titleList: List<TitleListItem>) {
        // nothing to do
    }

    override fun onPlaybackStartedUpdated(title: Title) {
        // nothing to do
    }

    /**
     * The failure text goes through displayMessage, so it uses the snackbar or toast depending on
     * whether a sheet is open.
     */
    override fun onUpdateFavoriteFailed(error: String) {
        displayMessage(error)
    }

    override fun onUpdateFavoriteSuccess(favorite: Boolean) {
        // Updates the in-memory title so later reads see the new favorite state, then confirms the
        // change with a short toast.
        title.isFavorite = favorite
        Toast.makeText(
            activity,
            if (favorite) activity.getString(R.string.favorite_added) else activity.getString(
                R.string.favorite_removed
            ),
            Toast.LENGTH_SHORT
        )
            .show()
    }

    override fun onTitleRequestFailed(response: ErrorResponse) {
        // nothing to do
    }

    override fun onTitleRequestSuccessful(title: Title, content: Content) {
        // nothing to do
    }

    override fun onCancelTitleRequestFailed(response: ErrorResponse) {
        // nothing to do
    }

    override fun onCancelTitleRequestSuccessful(title: Title, content: Content) {
        // nothing to do
    }

    override fun onHoldFailed(response: ErrorResponse) {
        // nothing to do
    }

    override fun onHoldSuccessful(title: Title, content: Content) {
        // nothing to do
    }

    override fun onSnoozeHoldSuccessful(title: Title, content: Content) {
        // nothing to do
    }

    override fun onSnoozeHoldFailed(response: ErrorResponse) {
        // nothing to do
    }

    override fun onSuspendHoldSuccessful(title: Title, content: Content) {
        // nothing to do
    }

    override fun onSuspendHoldFailed(response: ErrorResponse) {
        // nothing to do
    }

    override fun onCancelHoldSuccessful(title: Title, content: Content) {
        // nothing to do
    }

    override fun onCancelHoldFailed(response: ErrorResponse) {
        // nothing to do
    }

    override fun onCancelSuspendHoldSuccessful(title: Title, content: Content) {
        // nothing to do
    }

    override fun onCancelSuspendedHoldFailed(response: ErrorResponse) {
        // nothing to do
    }

    override fun onDeclineHoldSuccessful(title: Title, content: Content) {
        // nothing to do
    }

    override fun onDeclineHoldFailed(response: ErrorResponse) {
        // nothing to do
    }

    /**
     * Closes the connecting dialog shown by onConnectingToRemoteDevice, then updates the mini
     * player with the outcome.
     */
    override fun onConnectedToRemoteDevice(success: Boolean, deviceName: String) {
        dismissDialog()
        decorateMiniPlayer(fragment, success, deviceName)
    }

    override fun onDisconnectedFromRemoteDevice(deviceName: String) {
        decorateMiniPlayer(fragment, false, deviceName)
    }

    override fun onConnectionToRemoteDeviceFailed(deviceName: String) {
        dismissDialog()
    }

    /**
     * Any earlier dialog is closed first, so only the connecting dialog is held.
     */
    override fun onConnectingToRemoteDevice(deviceName: String) {
        dismissDialog()
        alertDialog = displayConnectingDialog(activity, deviceName)
    }

    fun onVersionError(error: String) {
        activity.handleAppVersionError(error)
    }

    /**
     * The terms dialog is closed only when the caller asks for it. The progress dialog is always
     * closed before the message appears.
     */
    override fun onError(error: String, dismissTermsDialog: Boolean) {
        if (dismissTermsDialog) {
            this.dismissTermsDialog()
        }
        dismissDialog()
        displayMessage(error)
    }

    fun onAuthenticationError() {
        activity.handleAuthenticationError()
    }

    override fun onRequestIntroduction() {
        // nothing to do
    }

    override fun onUserAccountLocked() {
        activity.startActivity(intentForAccountLockedActivity(activity))
    }

    /**
     * Registers this delegate as the controller's callback. Callbacks are expected only between
     * this call and onPause.
     */
    override fun onResume() {
        controller.onActive(this)
    }

    /**
     * Unregisters from the controller and closes any held dialog, so no progress dialog stays open
     * while paused.
     */
    override fun onPause() {
        controller.onInactive()
        dismissDialog()
    }

    override fun onTitleRefreshed(refreshedTitle: Title) {
        handleTitleUpdate(refreshedTitle)
    }

    /**
     * The dialog is closed and the title replaced before the post-borrow tutorial is requested, so
     * the tutorial sees the updated screen.
     */
    override fun onBorrowSuccessful(
        borrowedTitle: Title,
        borrowedContent: Content,
        tutorialType: TutorialType
    ) {
        dismissDialog()
        handleTitleUpdate(borrowedTitle)
        handlePostBorrowTutorial(fragment.fragmentHost, tutorialType)
    }

    override fun onBorrowFailed(response: ErrorResponse) {
        dismissDialog()
        onErrorResponse(response)
    }

    /**
     * The contentId is not used. The stored percentage is updated and only row 0, the Header, is
     * rebound.
     */
    override fun onRenewProgressUpdate(contentId: Long, progress: Int) {
        renewingPercentage = progress
        adapter.notifyItemChanged(0)
    }

    /**
     * Clears the renew state and rebinds the header before announcing completion and applying the
     * renewed title.
     */
    override fun onRenewSuccessful(renewedTitle: Title, renewedContent: Content) {
        renewing = false
        renewingPercentage = 0
        adapter.notifyItemChanged(0)
        dismissDialog()
        displayMessage(activity.getString(R.string.renew_complete))
        handleTitleUpdate(renewedTitle)
    }

    override fun onRenewFailed(contentId: Long, error: String) {
        renewing = false
        renewingPercentage = 0
        adapter.notifyItemChanged(0)
        displayMessage(error)
        dismissDialog()
    }

    /**
     * Download states are reset using the items of the title held before the update, and only then
     * is the returned title applied.
     */
    override fun onReturnSuccessful(returnedTitle: Title, returnedContent: Content) {
        dismissDialog()
        for (bundledContentTitle in title.bundledTitleListItems.orEmpty()) {
            downloadCompleteStates[bundledContentTitle.contentId] = false
        }
        handleTitleUpdate(returnedTitle)
    }

    override fun onReturnFailed(error: String) {
        dismissDialog()
        displayMessage(error)
    }

    override fun onTermsOfUseAlreadyAccepted() {
        fragment.showTermsAlreadyAcceptedDialog()
    }

    /**
     * Accepting closes any dialog, shows a loading dialog titled from the current title and
     * content, and then accepts the terms and plays. Declining reports the decline to the
     * controller.
     */
    override fun onDisplayTermsOfUse(termsDoc: WebContent, contentId: Long) {
        fragment.showTermsOfUseDialog(
            termsDoc,
            {
                dismissDialog()
                alertDialog = displayLoadingPleaseWaitDialog(
                    activity,
                    buildLoadingDialogTitle(title, content)
                )
                controller.acceptTermsAndPlayContent(termsDoc, content)
            },
            { controller.declineTermsOfUse(termsDoc) })
    }

    override fun onTermsOfUseRequired(
        acceptAndPlay: Boolean,
        termsDoc: WebContent,
        contentId: Long
    ) {
        dismissDialog()
        // The controller reviews the terms only after the intro dialog's action runs, carrying the
        // same acceptAndPlay flag.
        fragment.showTermsIntroDialog(acceptAndPlay) {
            controller.reviewTermsOfUse(acceptAndPlay, termsDoc, contentId)
        }
    }

    override fun onPromptToDisableWifiOnlyDownloadsBeforeDownload() {
        dismissDialog()
        alertDialog = displayReadOverWifiErrorDialog(
            activity,
            {
                // Reads visibleContent when the button is tapped rather than when the prompt is
                // shown. If the sheet was dismissed in between, nothing is downloaded.
                val item = visibleContent
                if (item != null) {
                    controller.downloadBundledTitleListItem(item, true, false)
                }
            },
            { })
    }

    /**
     * Progress is forwarded only when a sheet exists. With no sheet open the update is dropped.
     */
    override fun onDownloadProgressUpdate(contentId: Long, progress: Int) {
        bottomSheetDialog?.updateProgress(contentId, downloadPercent = progress)
    }

    override fun onProcessingProgressUpdate(contentId: Long, progress: Int) {
        bottomSheetDialog?.updateProgress(contentId, processingPercent = progress)
    }

    override fun onDownloadInfo(
        contentId: Long,
        downloadable: Boolean,
        downloading: Boolean,
        progress: Int,
        processingProgress: Int
    ) {
        bottomSheetDialog?.updateInfo(
            contentId,
            downloadable,
            downloading,
            progress,
            processingProgress
        )
    }

    /**
     * Records completion even when no sheet is open. The sheet, if present, is told the item is
     * downloaded.
     */
    override fun onDownloadComplete(contentId: Long) {
        downloadCompleteStates[contentId] = true
        bottomSheetDialog?.updateProgress(contentId, isDownloaded = true)
    }

    /**
     * Resets the completion flag, tells the sheet the item is no longer downloaded, and then shows
     * the error.
     */
    override fun onDownloadFailed(contentId: Long, error: String) {
        downloadCompleteStates[contentId] = false
        bottomSheetDialog?.updateProgress(contentId, isDownloaded = false)
        displayMessage(error)
    }

    /**
     * A missing download status is treated the same as a deleted download.
     */
    override fun onNoDownloadStatus(contentId: Long) {
        onContentDeleted(contentId)
    }

    /**
     * The sheet is refreshed with the controller's current downloadability for this content and a
     * not-downloaded state.
     */
    override fun onContentDeleted(contentId: Long) {
        downloadCompleteStates[contentId] = false
        bottomSheetDialog?.updateProgress(
            contentId,
            controller.isBundledTitleListItemDownloadable(contentId),
            false
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // nothing to do
    }

    override fun onBackgroundRestriction() {
        // The positive action closes the bundle sheet before opening the background restrictions
        // help page, so the sheet is not left over the new page.
        alertDialog = displayDownloadBackgroundRestrictionDialog(activity, {
            bottomSheetDialog?.dismiss()
            fragment.fragmentHost.addFragment(
                FragmentFactory.newDisplayHelpPageFragment(HelpDocType.BACKGROUND_RESTRICTIONS, true)
            )
        }, null)
    }

    private fun onErrorResponse(errorResponse: ErrorResponse) {
        dismissDialog()
        displayMessage(errorResponse.error)
    }

    /**
     * Replaces title and content, then repeats the empty-bundle check from initializeView. A
     * bundle that lost its items pops the screen without refreshing. Otherwise every row of the
     * existing adapter list is rebound.
     */
    private fun handleTitleUpdate(titleUpdate: Title) {
        dismissDialog()
        title = titleUpdate
        content = title.contents[0]

        if (title.isBingePassBundle) {
            if (title.bundledTitleListItems == null || title.bundledTitleListItems.isEmpty()) {
                Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show()
                fragment.fragmentHost.popBackStack()
                return
            }
        }

        adapter.notifyDataSetChanged()
    }

    /**
     * Caches the row views looked up by id when the holder is created, so binding does not search
     * the hierarchy again.
     */
    class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val availabilityLabel: TextView
        val titleLabel: TextView
        val headerLabel: TextView
        val favoriteButton: FavoriteButton
        val actionButton: TextView
        val more: TextView
        val recyclerView: RecyclerView

        init {
            this.availabilityLabel = view.findViewById<TextView>(R.id.availability_label)
            this.titleLabel = view.findViewById<TextView>(R.id.title)
            this.headerLabel = view.findViewById<TextView>(R.id.header)
            this.favoriteButton = view.findViewById<FavoriteButton>(R.id.favorite)
            this.actionButton = view.findViewById<TextView>(R.id.action_button)
            this.more = view.findViewById<TextView>(R.id.more)
            this.recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        }
    }

    /**
     * Header and Footer carry no data. They only occupy the first and last positions in the
     * adapter's item list.
     */
    class Header
    class Footer

    /**
     * Wraps the bundled items, at most 25, shown as the single middle row of the list.
     */
    data class BundledContentTitles(
        val bundledTitleListItemList: List<BundledTitleListItem>
    )
}
