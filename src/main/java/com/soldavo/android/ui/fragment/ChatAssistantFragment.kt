/*
 * Runs a chat screen where the user types prompts and gets back messages, some of them title cards
 * that can be borrowed, held, requested, played, favourited or opened. Typed text goes to the
 * controller. The controller's chatStateData flow feeds onDataLoaded, which applies each change to
 * an ObjectAdapter by its update method and then scrolls. The actionResults flow feeds
 * onActionResult, which patches items or shows error dialogs, and the toggledTitle flow scrolls to
 * a toggled card. currentPosition, lastSize and the one-shot flags carry the list position across
 * a title click or a play, so onDataLoaded can restore it when data reloads. alertDialog holds the
 * open dialog, which is closed on pause and before each action result is handled.
 */
package com.soldavo.android.ui.fragment

import android.annotation.SuppressLint
import androidx.lifecycle.lifecycleScope
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.ChatPageLoadEvent
import com.soldavo.android.bean.v4.HoldStatus
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.GridItemDecoration
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.webservices.manager.WebService
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.bean.ChatMessage.Prompt
import com.soldavo.android.bean.ChatMessage.ResponseTitle
import com.soldavo.android.bean.ChatStateData
import com.soldavo.android.bean.ErrorResponse
import com.soldavo.android.bean.ErrorResponseAction
import com.soldavo.android.bean.LendingStatus
import com.soldavo.android.bean.MessageUpdateMethod
import com.soldavo.android.controller.ActionResult
import com.soldavo.android.controller.ActionState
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
import com.soldavo.android.util.displayTitleRequestFailedMaxTitleRequestsDialog
import com.soldavo.android.util.intentForLaunchBrowse
import com.soldavo.android.util.launchOnDispatcher
import com.soldavo.android.util.launchSuspendOnDispatcher
import com.soldavo.android.util.updateMaxLinesForHoopla
import kotlinx.coroutines.launch
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment
import org.koin.java.KoinJavaComponent.get
import java.util.ArrayList

/**
 * Card callbacks (onFavoriteToggled, onTitleClick, onAction) arrive through
 * PromptCardActionCallback and are routed to the controller or to navigation.
 */
class ChatAssistantFragment : com.soldavo.android.ui.fragment.BaseFragment(), com.soldavo.android.view.PromptCardActionCallback {

    /**
     * All lateinit views are bound in inflateView, so reading them before that throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var characterLimitTextView: android.widget.TextView
    internal lateinit var sendButton: android.view.View

    internal lateinit var input: android.widget.EditText
    private lateinit var spinner: android.view.View
    private lateinit var curtain: android.view.View
    lateinit var recyclerView: androidx.recyclerview.widget.RecyclerView

    internal val controller: com.soldavo.android.controller.ChatAssistantController
    private val playbackManager: com.soldavo.android.playback.PlaybackManager
    private val playbackManagerCallback: InnerPlaybackManagerCallback

    /**
     * Set only at the end of a handled onDataLoaded pass; until then onResume keeps asking the
     * controller for existing messages.
     */
    private var initialized = false

    var tabletCardWidth: Int = 0

    /**
     * Item count saved just before a title click or a play; onDataLoaded compares it with the
     * current count when deciding whether to keep currentPosition.
     */
    private var lastSize = 0

    internal var redCharCountColor: Int = 0
    internal var disabledSendColor: android.content.res.ColorStateList? = null
    /**
     * 250 minus the trimmed input length, so it goes negative once the trimmed text passes 250
     * characters.
     */
    internal var remainingCharacters = 0
    internal var originalSendColor: android.content.res.ColorStateList? = null
    internal var charCountColor: Int = 0
    /**
     * Adapter index to scroll to; 0 doubles as "don't scroll" in
     * scrollToSelectedItemOrLastUserMessage.
     */
    var currentPosition: Int = 0

    /**
     * One-shot flags: isPlayAction and isReturnFromTitleDetail are cleared by the chatStateData
     * collector once loading ends, and getLastPromptIndex clears isThumbsAction when it uses it.
     */
    internal var isPlayAction = false
    internal var isThumbsAction = false
    internal var isReturnFromTitleDetail = false

    init {
        // The controller does its work on Dispatchers.IO and reads from the framework's chat
        // message repository.
        val webService = get<WebService>(WebService::class.java)
        controller = com.soldavo.android.controller.ChatAssistantController(
            kotlinx.coroutines.Dispatchers.IO,
            Framework.instance.chatAssistantMessageRepository,
            webService
        )
        playbackManager = com.soldavo.android.playback.PlaybackManagerFactory.createPlaybackManager()
        playbackManagerCallback = InnerPlaybackManagerCallback()
        // Cards get 70 percent of the screen width, truncated; a 1200 px screen gives 840.
        tabletCardWidth = (deviceConfiguration.getScreedWidth() * 0.7).toInt()
    }

    /**
     * Reads the adapter's live item list; if the adapter is not an ObjectAdapter, the
     * ClassCastException is caught and an empty list comes back, so callers see size 0.
     */
    fun getAllItems(): List<com.soldavo.android.bean.ChatMessage> {
        return try {
            (recyclerView.adapter as ObjectAdapter).items as List<com.soldavo.android.bean.ChatMessage>
        } catch (ex: ClassCastException) {
            ArrayList()
        }
    }

    override fun canShowChatAssistantIcon(): Boolean {
        return false
    }

    override fun inflateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: android.os.Bundle?): android.view.View {
        val view = inflater.inflate(R.layout.chat_assistant_fragment, container, false)
        // Pops the back stack first, then logs the back click as an event on the assistant view.
        view.findViewById<android.view.View>(R.id.toolbar_back).setOnClickListener {
            fragmentHost.popBackStack()
            controller.analytics.onHootieEvent("EVENT", action = "back_click", view = BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.HOOTIE))
        }
        input = view.findViewById(R.id.prompt)
        curtain = view.findViewById(R.id.curtain)
        spinner = view.findViewById(R.id.progress)
        sendButton = view.findViewById(R.id.send)
        characterLimitTextView = view.findViewById(R.id.character_limit)

        redCharCountColor = androidx.core.content.ContextCompat.getColor(view.context, R.color.pa_text_color)
        charCountColor = androidx.core.content.ContextCompat.getColor(view.context, R.color.secondary_text)

        // Starts in the empty-input state: the full 250 shown, the send button greyed out and
        // disabled.
        characterLimitTextView.text = getString(R.string.multiple_characters_remaining_message, 250)
        // Keeps the theme tint so afterTextChanged can put it back when sending becomes allowed
        // again.
        originalSendColor = sendButton.backgroundTintList
        disabledSendColor = androidx.core.content.ContextCompat.getColorStateList(view.context, R.color.medium_gray_color)
        sendButton.backgroundTintList = disabledSendColor
        sendButton.isEnabled = false

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(recyclerView.context, androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false)
        recyclerView.addItemDecoration(GridItemDecoration(recyclerView.context, 4))

        loadChatIconAsync(view.context, view.findViewById(R.id.chat_assistant_icon))

        // Only non-blank text is sent. The keyboard is hidden before the controller gets the
        // trimmed prompt, and clearing the field then fires afterTextChanged, which disables send
        // again.
        sendButton.setOnClickListener {
            input.text.toString().trim().let {
                if (it.isNotEmpty()) {
                    (view.context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager)
                        .hideSoftInputFromWindow(input.windowToken, 0)
                    controller.prompt(it)
                    input.text.clear()
                }
            }
        }
        input.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: android.text.Editable?) {
                // Counts trimmed text, so leading or trailing spaces neither use up the limit nor
                // make an otherwise blank input sendable.
                remainingCharacters = 250 - s.toString().trim().length
                val msg = requireContext().getString(R.string.multiple_characters_remaining_message, remainingCharacters)
                // Enables send for any non-blank input; the check below then overrides this when
                // the limit is exceeded.
                if(!s.toString().trim().isEmpty() && remainingCharacters <=250){
                    sendButton.backgroundTintList = originalSendColor
                    characterLimitTextView.setTextColor(charCountColor)
                    sendButton.isEnabled = true
                }else{
                    characterLimitTextView.setTextColor(redCharCountColor)
                    sendButton.backgroundTintList = disabledSendColor
                    sendButton.isEnabled = false
                }
                characterLimitTextView.text = msg
                // Overlong or blank input ends in red with send disabled; 260 trimmed characters
                // give a remaining count of -10, shown in red.
                if(remainingCharacters<0 || s.toString().trim().isEmpty()){
                    characterLimitTextView.setTextColor(redCharCountColor)
                    sendButton.backgroundTintList = disabledSendColor
                    sendButton.isEnabled = false
                }

            }
        })

        return view
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        controller.analytics.onPageLoaded(ChatPageLoadEvent(BusinessAnalyticsViewName.HOOTIE))
        // Each collector runs in the view lifecycle scope, so it stops when the view is destroyed
        // and starts again on the next onViewCreated.
        viewLifecycleOwner.lifecycleScope.launch {
            controller.chatStateData.collect {
                onDataLoaded(it)
                // The one-shot flags of a title click or play clear once loading ends, after
                // onDataLoaded has seen them.
                if (!it.loading) {
                    isReturnFromTitleDetail = false
                    isPlayAction = false
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            controller.actionResults.collect { onActionResult(it) }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Scrolls to the last card whose id and timestamp match the toggled title; with no
            // match the index is 0 and no scroll happens.
            controller.toggledTitle.collect {
                currentPosition = getToggledTitle(getAllItems(), it)
                scrollToSelectedItemOrLastUserMessage()
            }
        }
    }

    private fun loadChatIconAsync(context: android.content.Context, imageView: android.widget.ImageView) {
        launchSuspendOnDispatcher(kotlinx.coroutines.Dispatchers.Main) {
        }
    }

    override fun onResume() {
        super.onResume()

        fragmentHost.setupToolbarForNonNavigationFragment()

        fragmentHost.hostToolbar?.hide()

        playbackManager.registerPlaybackCallback(playbackManagerCallback)

        // Existing messages are requested only until the first data load is handled; after that
        // the collected state is already in the adapter.
        if (!initialized) {
            controller.fetchExistingMessages()
        }

        // Runs on every resume, the first included, so title attributes are reloaded after
        // returning from other screens.
        controller.refreshAllResponseTitleAttributes()
    }

    override fun onPause() {
        super.onPause()

        // The callback is only registered between onResume and onPause, so playback intents and
        // errors are dropped while the fragment is paused.
        playbackManager.unregisterPlaybackCallback()

        dismissDialog()
    }

    /**
     * The body runs inside ensureActivityAndFragmentState, which hands it the activity. A loading
     * state shows the curtain and stops there unless it also changes the list size; otherwise the
     * items are applied and the view may scroll.
     */
    fun onDataLoaded(chatStateData: ChatStateData) {
        ensureActivityAndFragmentState { activity ->
            val willChangeMessageListSize = willChangeMessageListSize(chatStateData)

            try {
                if (chatStateData.loading) {
                    displayWaitingCurtain()
                    // An early return here also skips the scroll step and leaves initialized
                    // unchanged.
                    if (!willChangeMessageListSize) {
                        return@ensureActivityAndFragmentState
                    }
                } else {
                    hideWaitingCurtain()
                }

                var adapter = recyclerView.adapter

                // The first state creates the adapter and fills it before attaching it, so the
                // RecyclerView's first layout already has the items.
                if (adapter != null && adapter is ObjectAdapter) {
                    updateItems(chatStateData, adapter)
                } else {
                    val objectAdapter = ObjectAdapter(
                        activity,
                        ArrayList<Any>(),
                        ChatAssistantPresenterSelector(this, recyclerView.context, chatStateData.isPPUOnly),
                        null
                    )
                    updateItems(chatStateData, objectAdapter)
                    recyclerView.adapter = objectAdapter
                }
            } catch (ignore: Throwable) {}

            if(willChangeMessageListSize || !initialized){
                // After a title click or a play, currentPosition stays at the tapped card only
                // while the item count equals lastSize; in every other case it moves to the last
                // Prompt.
                if (!((isReturnFromTitleDetail || isPlayAction) && hasMessageSizeChanged())) currentPosition = getLastPromptIndex(getAllItems())
                scrollToSelectedItemOrLastUserMessage()
            }

            initialized = true
        }
    }

    private fun hasMessageSizeChanged(): Boolean {
        return lastSize == getAllItems().size
    }

    /**
     * Places the target item 1 px below the top of the list; with currentPosition 7, item 7 ends
     * up just under the top edge.
     */
    internal fun scrollToSelectedItemOrLastUserMessage() {
        if (currentPosition != 0) {
            val layoutManager = recyclerView.layoutManager as androidx.recyclerview.widget.LinearLayoutManager
            layoutManager.scrollToPositionWithOffset(currentPosition, 1)
        }
    }

    /**
     * Normally returns the index of the last Prompt, or 0 when there is none; for [Prompt,
     * ResponseTitle, Prompt, ResponseTitle] that is 2. After a thumbs action it instead clears the
     * flag and returns currentPosition - 1.
     */
    internal fun getLastPromptIndex(list: List<com.soldavo.android.bean.ChatMessage>): Int {
        return if(list.isNotEmpty()){
            if(isThumbsAction) {
                isThumbsAction = false
                currentPosition - 1
            }
            else list.indexOfLast { it is Prompt }.takeIf { it != -1 } ?: 0
        } else {
            0
        }
     }

    /**
     * Both id and timestamp must match, so a title repeated in a later response resolves to the
     * matching entry nearest the end.
     */
    internal fun getToggledTitle(list: List<com.soldavo.android.bean.ChatMessage>, responseTitle: com.soldavo.android.bean.ChatMessage.ResponseTitle): Int {
        return if(list.isNotEmpty()){
            list.indexOfLast { it is ResponseTitle && it.timestamp == responseTitle.timestamp && it.id == responseTitle.id }.takeIf { it != -1 } ?: 0
        } else {
            0
        }
    }

    /**
     * ADD or DELETE with a non-empty list counts as a size change. Because && binds tighter than
     * ||, the last part reads "no adapter yet, or a SET whose count differs"; a SET of 12 onto 10
     * items is true, an UPDATE with an adapter in place is false.
     */
    private fun willChangeMessageListSize(chatStateData: ChatStateData): Boolean {
        if ((chatStateData.messagesData.updateMethod === MessageUpdateMethod.ADD && chatStateData.messagesData.messages.isNotEmpty())
                || (chatStateData.messagesData.updateMethod === MessageUpdateMethod.DELETE && chatStateData.messagesData.messages.isNotEmpty())
                || (recyclerView.adapter == null ||
                        chatStateData.messagesData.updateMethod === MessageUpdateMethod.SET &&
                        chatStateData.messagesData.messages.size != getAllItems().size)) {
            return true
        }

        return false
    }

    /**
     * Applies one change batch to the adapter according to its update method; ADD and SET drop
     * null messages first.
     */
    private fun updateItems(chatStateData: ChatStateData, objectAdapter: ObjectAdapter) {
        var messagesData = chatStateData.messagesData

        when (messagesData.updateMethod) {
            MessageUpdateMethod.ADD -> {
                objectAdapter.addItems(messagesData.messages.filterNotNull())
            }

            MessageUpdateMethod.DELETE -> {
                // Only the first message of a DELETE batch is removed, found by equality with the
                // adapter's items, and nothing happens when it isn't present.
                val firstMessage = messagesData.messages.first()
                val items = objectAdapter.items
                val index = items.indexOf(firstMessage)

                if (index != -1) {
                    items.removeAt(index)
                    objectAdapter.notifyItemRemoved(index)
                }
            }

            MessageUpdateMethod.UPDATE -> {
                // Items are matched by ResponseTitle id; a failed cast on either side counts as no
                // match, so non-title messages are never replaced.
                val updatedMessage = messagesData.messages.first() as ChatMessage

                // Replace the matching item in adapter
                objectAdapter.replaceMatchingItem(updatedMessage) {
                    try {
                        (it as ResponseTitle).id == (updatedMessage as ResponseTitle).id
                    } catch (ignore: Throwable) {
                        false
                    }
                }
            }

            MessageUpdateMethod.SET -> {
                objectAdapter.setItems(messagesData.messages.filterNotNull())
            }
        }
    }

    /**
     * The progress dialog opened by a borrow, hold or request is closed before the result is
     * shown. A failure with no errorResponse shows nothing.
     */
    internal fun onActionResult(actionResult: ActionResult) {
        dismissDialog()

        when (actionResult.state) {
            ActionState.SUCCESS -> {
                updateList(actionResult.message)
            }
            ActionState.FAILURE -> {
                actionResult.errorResponse?.let {
                    handleErrorResponse(it, actionResult.message)
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    internal fun updateList(message: ChatMessage?) {
        message?.let {
            try {
                val list = (recyclerView.adapter as ObjectAdapter).items

                val mutableIterator = list.listIterator()
                while (mutableIterator.hasNext()) {
                    val next = mutableIterator.next()

                    // The try/catch makes non-title items, or a non-title message, compare as
                    // unequal instead of stopping the loop.
                    val isSameTitle = try {
                        (next as ResponseTitle).id == (it as ResponseTitle).id
                    } catch (ignore: Throwable) {
                        false
                    }
                    if (isSameTitle) {
                        mutableIterator.set(it)
                    }
                }

                recyclerView.adapter?.notifyDataSetChanged()
            } catch (ignore: Throwable) {
            }
        }
    }

    /**
     * Picks a dialog by error action and keeps it in alertDialog so a later dismissDialog can
     * close it; with no activity attached, nothing is shown. The max-limit cases append a tip
     * after a blank line and offer a go-to-list button and a favourite toggle.
     */
    private fun handleErrorResponse(errorResponse: ErrorResponse, message: ChatMessage?) {
        activity?.let { context ->
            when (errorResponse.action) {
                ErrorResponseAction.BORROW_FAILED_MAX_HOLDS -> {
                    if (message is ResponseTitle) {
                        // For a non-title message this case falls back to a snackbar with the
                        // plain error text.
                        var maxTip = errorResponse.error + "\n\n" + context.getString(R.string.borrow_failed_max_flex_borrows_tip)
                        alertDialog = displayBorrowFailedMaxHoldsDialog(
                            context, maxTip, {
                                goToHomeActiveHomeTab()
                            }, {
                                launchOnDispatcher { controller.toggleFavorite(message) }
                            }
                        )} else {
                        displayMessage(errorResponse.error)
                    }
                }

                ErrorResponseAction.BORROW_FAILED_HOLD_REQUIRED -> {
                    alertDialog = displayBorrowFailedHoldRequiredDialog(context, errorResponse.error) {
                        if (message is ResponseTitle) holdTitle(message)
                    }
                }

                ErrorResponseAction.BORROW_FAILED_REQUEST_REQUIRED -> {
                    alertDialog = displayBorrowFailedRequestRequiredDialog(context, errorResponse.error) {
                        if (message is ResponseTitle) requestTitle(message)
                    }
                }

                ErrorResponseAction.BORROW_FAILED_NO_EST_LICENSES -> {
                    alertDialog = displayBorrowFailedNoEstLicensesDialog(context, errorResponse.error)
                }

                ErrorResponseAction.HOLD_FAILED_MAX_HOLDS -> {
                    var maxTip = errorResponse.error + "\n\n" + context.getString(R.string.hold_failed_max_holds_tip)
                    // Here the dialog is shown only for a ResponseTitle; any other message gets no
                    // feedback at all.
                    if(message is ResponseTitle)
                    alertDialog = displayHoldFailedDialog(context, maxTip, {
                        goToHomeActiveHoldsTab()
                    }, {
                        launchOnDispatcher { controller.toggleFavorite(message) }
                    })
                }

                // The dialog always appears, but its favourite button acts only when the message
                // is a ResponseTitle.
                ErrorResponseAction.REQUEST_FAILED_MAX_REQUESTS -> {
                    var requestTip =
                        errorResponse.error + "\n\n" + context.getString(R.string.request_failed_max_requests_tip)
                    alertDialog =
                            displayTitleRequestFailedMaxTitleRequestsDialog(context, requestTip, {
                            goToHomeActiveRequestsTab()
                        }, {
                            if (message is ResponseTitle) launchOnDispatcher { controller.toggleFavorite(message) }
                        })
                }

                else -> {
                    displayMessage(errorResponse.error)
                }
            }
        }
    }

    /**
     * Returns whatever fragmentHost.addFragment returns; the three goTo methods differ only in
     * which tab of the destination fragment is selected.
     */
    internal fun goToHomeActiveHoldsTab(): Boolean {
        return fragmentHost.addFragment(FragmentFactory.newMyHooplaFragmentHoldsTabSelected())
    }

    internal fun goToHomeActiveRequestsTab(): Boolean {
        return fragmentHost.addFragment(FragmentFactory.newMyHooplaFragmentRequestsTabSelected())
    }

    internal fun goToHomeActiveHomeTab(): Boolean {
        return fragmentHost.addFragment(FragmentFactory.newMyHooplaFragment())
    }

    private fun displayWaitingCurtain() {
        spinner.visibility = android.view.View.VISIBLE
        curtain.visibility = android.view.View.VISIBLE
    }

    private fun hideWaitingCurtain() {
        spinner.visibility = android.view.View.GONE
        curtain.visibility = android.view.View.GONE
    }

    private var alertDialog: androidx.appcompat.app.AlertDialog? = null
    /**
     * The field is cleared in finally, so a dismiss that throws still leaves no stale dialog
     * behind.
     */
    private fun dismissDialog() {
        try {
            if (alertDialog != null) {
                alertDialog!!.dismiss()
            }
        } catch (ignore: Throwable) {
        } finally {
            alertDialog = null
        }
    }

    /**
     * The OK action has an empty body; tapping it just closes the snackbar.
     */
    private fun displayMessage(message: String) {
        val snackBar = Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG)

        snackBar.setAction(R.string.ok_button_label) { }.updateMaxLinesForHoopla()

        snackBar.show()
    }

    /**
     * Starts playback activities only when the activity and fragment state check allows it; errors
     * appear as snackbars.
     */
    inner class InnerPlaybackManagerCallback : com.soldavo.android.playback.PlaybackManager.DefaultCallback() {

        override fun onIntentToStartPlayback(intent: android.content.Intent) {
            ensureActivityAndFragmentState { activity -> activity.startActivity(intent) }
        }

        override fun onPlaybackError(error: String) {
            displayMessage(error)
        }
    }

    /**
     * The favourite toggle is launched through launchOnDispatcher, and its outcome is delivered
     * through the controller's flows.
     */
    override fun onFavoriteToggled(chatMessage: ResponseTitle) {
        launchOnDispatcher { controller.toggleFavorite(chatMessage) }
    }

    /**
     * Saves the position and count and sets the return flag before opening details, so the reload
     * on return can keep the list on this card. The analytics payload is a JSON string built from
     * caseId, id and licenseType.
     */
    override fun onTitleClick(chatMessage: ResponseTitle, position: Int) {
        currentPosition = position
        isReturnFromTitleDetail = true
        lastSize = getAllItems().size
        controller.analytics.onHootieEvent("EVENT", "CLICK", "hootie_title_clicked",
            "{\"caseId\":\"${chatMessage.caseId}\",\"type\":\"title\",\"id\":\"${chatMessage.id}\",\"licenseType\":\"${chatMessage.licenseType}\"}",
            BusinessAnalyticsServiceImpl.createViewEventName(BusinessAnalyticsViewName.HOOTIE), chatMessage.source)
        fragmentHost?.addFragment(FragmentFactory.newTitleDetailsFragment(chatMessage.id.toLong(), ""))
    }

    /**
     * Maps the card's lending status to an action; any status not listed, a HELD title that isn't
     * RESERVED, and a REQUEST whose hold is DENIED all open title details.
     */
    override fun onAction(lendingStatus: LendingStatus, promptTitle: ResponseTitle, position: Int) {
        val refreshableChatAttributes = promptTitle.refreshableAttributes
        val itemIdNumeric = promptTitle.id
        val holdStatus = refreshableChatAttributes.holdStatus

        when (lendingStatus) {
            LendingStatus.BORROW -> {
                borrowTitle(promptTitle)
            }
            LendingStatus.BORROWED, LendingStatus.BORROWED_IN_BUNDLE -> {
                // A bundled BINGEPASS card ignores the play action entirely.
                if (promptTitle.kindName == "BINGEPASS" && promptTitle.bundledBingepass)
                    return
                playTitle(promptTitle, position)
            }
            LendingStatus.HOLD, LendingStatus.COMING_SOON -> holdTitle(promptTitle)
            LendingStatus.HELD -> {
                if(holdStatus == HoldStatus.RESERVED) {
                    borrowTitle(promptTitle)
                } else {
                    fragmentHost.addFragment(
                        FragmentFactory.newTitleDetailsFragment(
                            itemIdNumeric.toLong(),
                            ""
                        )
                    )
                }
            }
            LendingStatus.REQUEST -> {
                if (holdStatus != HoldStatus.DENIED)
                    requestTitle(promptTitle)
                else
                    fragmentHost.addFragment(
                        FragmentFactory.newTitleDetailsFragment(
                            itemIdNumeric.toLong(),
                            ""
                        )
                    )
            }
            else -> fragmentHost.addFragment(FragmentFactory.newTitleDetailsFragment(itemIdNumeric.toLong(), ""))
        }
    }

    /**
     * A provisional patron is blocked: the library card URL is fetched and a dialog offers the
     * instant titles list or the URL in a browser. Otherwise the user confirms, a progress dialog
     * opens, and the result comes back through actionResults.
     */
    private fun borrowTitle(responseTitle: ResponseTitle) {
        controller.analytics.onChatAction("borrow_selected", responseTitle)

        if (controller.isProvisionalPatronEstAction(responseTitle)) {
            controller.fetchLibraryCardUrl { libraryCardUrl ->
                getActivity()?.let {
                    alertDialog = displayProvisionalFlexActionDisallowedDialog(
                        it, libraryCardUrl,
                        { fragmentHost.addFragment(FragmentFactory.fragmentForViewAllInstantTitles()) },
                        { startActivity(intentForLaunchBrowse(libraryCardUrl)) }
                    )
                }
            }
            return
        }

        getActivity()?.let {
            // The progress dialog is stored before the controller call so onActionResult can
            // dismiss it when the outcome arrives.
            displayConfirmBorrowTitleDialog(it, responseTitle.lendingMessage) {
                alertDialog = displayBorrowTitleDialog(it)
                controller.borrowContent(responseTitle)
            }
        }
    }

    /**
     * Same provisional check and confirm-then-progress order as borrowTitle, ending in
     * controller.placeHold.
     */
    private fun holdTitle(responseTitle: ResponseTitle) {
        controller.analytics.onChatAction("hold_selected", responseTitle)

        if (controller.isProvisionalPatronEstAction(responseTitle)) {
            controller.fetchLibraryCardUrl { libraryCardUrl ->
                getActivity()?.let {
                    alertDialog = displayProvisionalFlexActionDisallowedDialog(
                        it, libraryCardUrl,
                        { fragmentHost.addFragment(FragmentFactory.fragmentForViewAllInstantTitles()) },
                        { startActivity(intentForLaunchBrowse(libraryCardUrl)) }
                    )
                }
            }
            return
        }

        getActivity()?.let {
            displayConfirmHoldTitleDialog(it) {
                alertDialog = displayHoldTitleDialog(it)
                controller.placeHold(responseTitle)
            }
        }
    }

    /**
     * Same order as holdTitle, but the provisional dialog's return value isn't stored, so
     * dismissDialog does not close it.
     */
    private fun requestTitle(responseTitle: ResponseTitle) {
        controller.analytics.onChatAction("request_selected", responseTitle)

        if (controller.isProvisionalPatronEstAction(responseTitle)) {
            controller.fetchLibraryCardUrl { libraryCardUrl ->
                getActivity()?.let { activity ->
                    displayProvisionalTitleRequestDisallowedDialog(
                        activity,
                        libraryCardUrl,
                        {
                            fragmentHost.addFragment(FragmentFactory.fragmentForViewAllInstantTitles())
                        },
                        {
                            activity.startActivity(
                                intentForLaunchBrowse(libraryCardUrl)
                            )
                        }
                    )
                }
            }
            return
        }

        getActivity()?.let {
            displayConfirmRequestTitleDialog(it) {
                alertDialog = displayRequestTitleDialog(it)
                controller.placeRequest(responseTitle)
            }
        }
    }

    /**
     * Records the position and count and sets isPlayAction so the reload after playback keeps the
     * list in place. The wait dialog is null when no activity is attached.
     */
    private fun playTitle(responseTitle: ResponseTitle, index: Int) {
        currentPosition = index
        lastSize = getAllItems().size
        isPlayAction = true
        alertDialog = getActivity()?.let { displayLoadingPleaseWaitDialog(it, responseTitle.title) }
        controller.playPressed(responseTitle, playbackManager)
    }
}
