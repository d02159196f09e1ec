/*
 * Runs the settings screen and picks one of three layouts in inflateView: a sign-up prompt for a
 * signed-out user, a kids-mode unlock screen, or the full form. The full form stays behind a
 * progress bar until onLibraryLoaded stores the linked library, binds every switch to stored
 * preferences and fills the fields through resetViews. Edits are committed from an
 * UpdateSettingsActionMode, whose Save runs checkUpdates, then the email and password confirmation
 * dialogs, then checkLibraryChanges and saveSettings, which sends only changed values through
 * UpdateSettingsTask. The task's outcome comes back through onSettingsSaved or onError. onResume
 * and onPause pair up to register and unregister the storage receiver, set and clear the
 * controller's debugTag, and dismiss any stored dialog or action mode.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import android.widget.AdapterView
import android.widget.Button
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.preference.SwitchPreference
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.BrandingData
import com.soldavo.android.bean.Library
import com.soldavo.android.bean.PatronData
import com.soldavo.android.controller.SettingsController
import com.soldavo.android.controller.SettingsController.KidsModeOutcome
import com.soldavo.android.ui.SettingsView
import com.soldavo.android.ui.bottomsheet.KidsModeSettingBottomSheet
import com.soldavo.android.ui.widget.AutoCompleteTextView
import com.soldavo.android.ui.widget.HeaderToolbar
import com.soldavo.android.util.handleAppVersionError
import com.soldavo.android.util.handleAuthenticationError
import com.soldavo.android.util.intentForKidsModeToggled
import com.soldavo.android.util.intentForRegistrationActivity
import com.soldavo.android.util.intentForWelcomeActivity
import com.soldavo.android.util.intentToOpenExternalLink
import com.soldavo.android.util.recacheSplashScreenImage
import com.soldavo.android.util.updateMaxLinesForHoopla
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.soldavo.android.ui.util.ThemeModeClickListener
import com.soldavo.android.adapter.LibraryListAdapter
import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.GenericPageLoadEvent
import com.soldavo.android.bean.v4.AppSetting
import com.soldavo.android.repository.LibraryBrandingRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.PostPlayInfoTableHelper
import com.soldavo.android.task.BlurImageTask
import com.soldavo.android.task.v2.UpdateSettingsTask
import com.soldavo.android.ui.util.SettingsUtils
import com.soldavo.android.webservices.manager.WebService
import org.koin.java.KoinJavaComponent.get
import com.soldavo.android.di.koin.instance.ResolutionContext

class SettingsFragment : BaseBottomNavigationFragment(), SettingsView, SettingsController.Callback {

    /**
     * Read for the user's current email and library card by the validation and save steps; other
     * methods reach the user through frameworkService instead.
     */
    private val framework = Framework.instance

    /**
     * Elsewhere this is cast to ResolutionContext to reach its qualifier (analytics), clazz
     * (branding repository) and debugTag, so those casts depend on this exact assignment.
     */
    private val controller: SettingsController = ResolutionContext(scope = get(WebService::class.java))

    /**
     * Assigned only on the full-settings path of inflateView; the keyboard-hiding calls wrap their
     * use in try/catch.
     */
    lateinit var inputMethodManager: InputMethodManager

    /**
     * Created once per full-form inflate; its Save item starts the validation chain in
     * checkUpdates.
     */
    lateinit var actionMode: UpdateSettingsActionMode

    /**
     * Holds the dialog that must be dismissed later, either the email confirmation or the
     * saving-progress dialog; onError, onSettingsSaved, onLogoutComplete and onPause dismiss it
     * and set it back to null.
     */
    var dialog: AlertDialog? = null

    /**
     * Finished in onPause and set back to null by onDestroyActionMode.
     */
    var currentActionMode: ActionMode? = null

    /**
     * If set when the action mode is created, this field gets the key listener that moves focus to
     * Save.
     */
    var selectedEditText: EditText? = null

    /**
     * A library picked from the dropdown but not yet saved. Non-null marks a pending library
     * switch, which checkLibraryChanges, saveSettings and onSettingsSaved each branch on;
     * resetViews clears it.
     */
    var selectedLibrary: Library? = null
    /**
     * The library currently linked, set by onLibraryLoaded. While it is null, onResume starts
     * BlurImageTask. checkLibraryChanges dereferences it with !!, so Save must only be reachable
     * after it loads.
     */
    private var library: Library? = null
    lateinit var emailAddress: EditText
    lateinit var password: EditText
    lateinit var libraryHintView: View
    lateinit var libraryName: AutoCompleteTextView
    lateinit var libraryCard: EditText
    lateinit var libraryPin: EditText
    private lateinit var libraryCredentialLabel: TextView
    lateinit var hideHistory: SwitchCompat
    private lateinit var holdEmails: SwitchCompat
    private lateinit var holdPushNotifications: SwitchCompat
    private lateinit var emailCommunicationSwitch: SwitchCompat
    private lateinit var notificationsSwitch: SwitchCompat
    private lateinit var autoBorrowHolds: SwitchCompat
    private var headerToolbar: HeaderToolbar? = null
    @Suppress("PrivatePropertyName")
    private val MIN_SEARCH_LENGTH = 3
    @Suppress("PrivatePropertyName")
    private val LIBRARY_SEARCH_RESULTS_LIMIT = 50
    /**
     * Applied to both the new-password field and its confirmation field, so both can hold the same
     * value.
     */
    @Suppress("PrivatePropertyName")
    private val CHAR_COUNT_PASSWORD_MAX = 40

    // Textwatcher
    private var textChangedListener: SettingsFragmentTextChangedListener? = null

    /**
     * Set to true only in onResume for a valid user, and reset when onPause unregisters.
     */
    private var sdcardReceiverRegistered = false

    // Receiver
    // A card mounted or removed changes the download locations on offer.
    private var sdcardBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // After the view is destroyed, view is null and the refresh is skipped; fragmentHost
            // must still be attached.
            view?.let { SettingsUtils.setupDownloadLocation(it, fragmentHost!!) }
        }
    }

    /**
     * Controller callback; the activity extension handles what happens next.
     */
    override fun onAuthenticationError() {
        requireActivity().handleAuthenticationError()
    }

    override fun onAppVersionError(message: String?) {
        requireActivity().handleAppVersionError(message)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Does nothing on the signed-out and kids-mode layouts, because the method checks the same
        // conditions inflateView uses to choose the layout.
        setAccessibilityDescriptions(view)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The activity-bound lambda only inflates the menu; setHasOptionsMenu is enabled on the
        // full form only.
        ensureActivityAndFragmentState { inflateOptionsMenu(inflater, menu, it) }
    }

    private fun inflateOptionsMenu(inflater: MenuInflater, menu: Menu, activity: Activity) {
        inflater.inflate(R.menu.settings, menu)
    }

    /**
     * Chooses the layout in this order: signed-out user, then kids mode, then the full form. The
     * full form comes back with only its progress bar useful; onLibraryLoaded fills it later.
     */
    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (!frameworkService.user.isValid) {
            val view = inflater.inflate(R.layout.unauthenticated_settings_fragment, container, false)
            val signUpButton = view.findViewById<View>(R.id.sign_up_button)
            signUpButton.setOnClickListener { onSignUpClicked(it) }
            return view
        }

        if (controller.isKidsModeActive()) {
            val view = inflater.inflate(R.layout.kids_mode_settings_fragment, container, false)

            // Clear the selected setting
            val arguments = arguments
            // The kids layout never reads the requested setting, so it is dropped here rather than
            // left for a later full-form load to act on.
            arguments?.putSerializable("EXTRA_APP_SETTING", null)

            return setupKidsModeView(view)
        }

        setHasOptionsMenu(true)

        textChangedListener = SettingsFragmentTextChangedListener(this)
        // The input service, the text listener and the action mode are all created here, before
        // any field listener that uses them is wired in onLibraryLoaded.
        inputMethodManager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        actionMode = UpdateSettingsActionMode()

        ((controller as ResolutionContext).qualifier as BusinessAnalyticsService)
                .onPageLoaded(GenericPageLoadEvent(BusinessAnalyticsViewName.SETTINGS))

        return inflater.inflate(R.layout.settings, container, false)
    }

    override fun onBrandingDataLoaded(brandingData: BrandingData) {
        ensureActivityAndFragmentState { applyBrandingData(brandingData, it) }
    }

    override fun onLibraryLoaded(library: Library?) {
        // A result that arrives while paused is ignored; library stays null, so the next onResume
        // starts the load again.
        if (isPaused) return

        // A null library counts as a failure: a generic error toast appears and the host pops this
        // fragment.
        if (library == null) {
            finishWithGenericError()
            return
        }

        // Assumes the view still exists, because paused results were already filtered out above.
        val view = view!!

        this.library = library

        val progressBar = view.findViewById<View>(R.id.progress_bar)
        progressBar.visibility = View.GONE

        val scrollView = view.findViewById<ScrollView>(R.id.scrollview)
        scrollView.visibility = View.VISIBLE

        val activity: FragmentActivity = requireActivity()

        val kidsModeView = view.findViewById<View>(R.id.kids_mode)
        // Any failure while wiring the click is swallowed, and the screen loads without the
        // kids-mode row working.
        try {
            kidsModeView.setOnClickListener { KidsModeSettingBottomSheet().show(activity.supportFragmentManager, KidsModeSettingBottomSheet::class.java.name) }
        } catch (e: Throwable) {
        }

        val context: Context = requireActivity() as AppCompatActivity
        val themeView = view.findViewById<View>(R.id.theme)
        try {
            themeView.setOnClickListener(
                    ThemeChooserClickListener(
                            context, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        arrayOf(context.getString(R.string.light_theme_label), context.getString(R.string.dark_theme_label), context.getString(R.string.system_theme_label))
                    } else {
                        arrayOf(context.getString(R.string.light_theme_label), context.getString(R.string.dark_theme_label))
                    }
                    )
            )
        } catch (e: Throwable) {
        }

        // Marks the section labels as accessibility headings so screen-reader heading navigation
        // stops on them.
        ViewCompat.setAccessibilityHeading(view.findViewById(R.id.email_and_password_label), true)
        ViewCompat.setAccessibilityHeading(view.findViewById(R.id.personalized_recommendations_label), true)
        ViewCompat.setAccessibilityHeading(view.findViewById(R.id.holds_email_push_header), true)
        ViewCompat.setAccessibilityHeading(view.findViewById(R.id.library_credential_label), true)

        holdEmails = view.findViewById(R.id.consent_holds_emails)
        holdPushNotifications = view.findViewById(R.id.consent_holds_notifications)
        autoBorrowHolds = view.findViewById(R.id.auto_checkout_holds)

        // The holds section is shown when either holds or requests are enabled. With both off, the
        // three switches, the header and the help text are hidden and get no listeners.
        // saveSettings uses the same test to decide whether to send hold values.
        if (!(getUserPreferences() as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("holds_enabled") && !(getUserPreferences() as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("requests_enabled")) {
            holdEmails.visibility = View.GONE
            holdPushNotifications.visibility = View.GONE
            autoBorrowHolds.visibility = View.GONE

            val holdsEmailPushNotificationsText = view.findViewById<View>(R.id.holds_email_push_header)
            holdsEmailPushNotificationsText.visibility = View.GONE

            val holdsHelpText = view.findViewById<View>(R.id.auto_checkout_holds_description)
            holdsHelpText.visibility = View.GONE
        } else {
            holdEmails.isChecked = (getUserPreferences() as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("hold_emails_enabled")
            holdEmails.setOnCheckedChangeListener(SettingsFragmentHoldEmailsCheckedListener(this))

            holdPushNotifications.isChecked = (getUserPreferences() as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("hold_push_notifications_enabled")
            holdPushNotifications.setOnCheckedChangeListener(SettingsFragmentHoldPushNotificationsCheckedListener(this))

            // When the library disallows auto-borrow, the switch is hidden without loading its
            // stored value; saveSettings still sends whatever state the switch has while holds or
            // requests are enabled.
            if (!library.autoBorrowsAllowed) {
                autoBorrowHolds.visibility = View.GONE
                view.findViewById<View>(R.id.auto_checkout_holds_description).visibility = View.GONE
            } else {
                autoBorrowHolds.isChecked = (getUserPreferences() as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("auto_borrows_enabled")
                autoBorrowHolds.setOnCheckedChangeListener(SettingsFragmentAutoBorrowHoldsCheckedListener(this))
            }
        }

        // 0 = history, 1 = logout, 2 = link device
        val historyButton = view.findViewById<View>(R.id.view_history)
        historyButton.setOnClickListener(SettingsFragmentOptionClickListener(this, 0))

        hideHistory = view.findViewById(R.id.hide_history)
        hideHistory.isChecked = (getUserPreferences() as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("hide_history")
        // Unlike the other switches, this listener is also given the root view.
        hideHistory.setOnCheckedChangeListener(SettingsFragmentHideHistoryListener(this, view))

        val wifiDownloads = view.findViewById<SwitchCompat>(R.id.wifi_downloads)
        wifiDownloads.isChecked = (getUserPreferences() as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("wifi_downloads")
        // Wi-Fi-only downloads are written to local preferences at once and are never part of the
        // PatronData sent by saveSettings.
        wifiDownloads.setOnCheckedChangeListener { _, isChecked -> (getUserPreferences() as PostPlayInfoTableHelper).setWifiOnlyDownloadsEnabled(isChecked) }

        val linkDevice = view.findViewById<View>(R.id.link_device)
        linkDevice.setOnClickListener(createOnClickListenToLinkTvDevices())

        // Personalized recommendations open in a separate fragment pushed onto the host.
        view.findViewById<View>(R.id.personalized_recommendations_label).setOnClickListener { fragmentHost!!.addFragment(RecommendationSettingsFragment()) }

        // The download-location rows are filled now and filled again by the media receiver
        // whenever storage is mounted or unmounted.
        SettingsUtils.setupDownloadLocation(view, fragmentHost!!)

        emailAddress = view.findViewById(R.id.email_address)
        emailAddress.onFocusChangeListener = SettingsFragmentFocusListener(this)
        emailAddress.setOnClickListener(SettingsFragmentClearListener(this))

        password = view.findViewById(R.id.password)
        // LengthFilter stops input at 40 characters instead of rejecting longer text.
        password.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(CHAR_COUNT_PASSWORD_MAX))
        // The password, library name, card and PIN listeners get the scroll view; the email
        // listeners do not.
        password.onFocusChangeListener = SettingsFragmentPasswordFocusListener(this, scrollView)
        password.setOnClickListener(SettingsFragmentPasswordClickListener(this, scrollView))

        libraryHintView = view.findViewById(R.id.library_search_hint)

        libraryName = view.findViewById(R.id.library)
        libraryName.onFocusChangeListener = SettingsFragmentLibraryNameFocusListener(this, scrollView)
        libraryName.setOnClickListener(SettingsFragmentLibraryNameClickListener(this, scrollView))
        libraryName.addTextChangedListener(textChangedListener)
        libraryName.setOnEditorActionListener(textChangedListener)
        // A picked item that is not a Library casts to null and leaves the form unchanged;
        // otherwise the library fields are refilled for the pick.
        libraryName.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
            selectedLibrary = parent.getItemAtPosition(position) as? Library
            selectedLibrary?.let(::updateLibraryViews)
        }
        // Starts empty and is refilled by onSearchResultsLoaded.
        libraryName.setAdapter(LibraryListAdapter(activity))

        libraryCard = view.findViewById(R.id.library_card_number)
        libraryCard.onFocusChangeListener = SettingsFragmentLibraryCardFocusListener(this, scrollView)
        libraryCard.setOnClickListener(SettingsFragmentLibraryCardClickListener(this, scrollView))

        libraryPin = view.findViewById(R.id.library_card_pin)
        libraryPin.onFocusChangeListener = SettingsFragmentLibraryPinFocusListener(this, scrollView)
        libraryPin.setOnClickListener(SettingsFragmentLibraryPinClickListener(this, scrollView))

        libraryCredentialLabel = view.findViewById(R.id.library_credential_label)

        emailCommunicationSwitch = view.findViewById(R.id.consent_emails)
        emailCommunicationSwitch.setOnClickListener(SettingsFragmentEmailConsentClickListener(this))

        notificationsSwitch = view.findViewById(R.id.consent_notifications)
        notificationsSwitch.setOnClickListener(SettingsFragmentNotificationsConsentClickListener(this))

        // Must run after every field above is assigned, because resetViews writes to them and
        // reaches updateLibraryViews, which needs library set on the line near the top of this
        // method.
        resetViews()

        val logoutView = view.findViewById<View>(R.id.logout_button)
        logoutView.setOnClickListener(SettingsFragmentOptionClickListener(this, 1))

        val cancelAccountView = view.findViewById<View>(R.id.cancel_account_button)
        cancelAccountView.setOnClickListener { onOpenPrivacyPortal(it) }

        // Clear the selected setting after consuming it
        val arguments = arguments
        // A missing or non-AppSetting value falls back to NONE. Clearing it afterwards means a
        // KIDS_MODE request opens the bottom sheet once, not on every later load.
        val selectedSetting = arguments?.getSerializable("EXTRA_APP_SETTING") as? AppSetting
                ?: AppSetting.NONE
        arguments?.putSerializable("EXTRA_APP_SETTING", null)

        if (selectedSetting == AppSetting.KIDS_MODE) {
            KidsModeSettingBottomSheet().show(activity.supportFragmentManager, KidsModeSettingBottomSheet::class.java.name)
        }
    }

    override fun onPause() {
        super.onPause()

        (controller as ResolutionContext).debugTag = null

        // Dismissed so that no progress or confirmation dialog outlives the paused screen.
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }

        // finish() leads to onDestroyActionMode; with no Save chosen, that calls resetViews, so
        // unsaved edits are lost on pause.
        if (currentActionMode != null) {
            currentActionMode!!.finish()
            currentActionMode = null
        }

        // Unregisters only when onResume actually registered the receiver.
        // Unregistering a receiver that was never registered throws IllegalArgumentException.
        if (sdcardReceiverRegistered) {
            activity!!.unregisterReceiver(sdcardBroadcastReceiver)
            sdcardReceiverRegistered = false
        }
    }

    override fun onResume() {
        super.onResume()

        (controller as ResolutionContext).debugTag = this

        // The toolbar is configured again on every resume, using the branding the repository holds
        // at that moment.
        fragmentHost!!.headerToolbar?.configureForNoMenu(R.string.settings_label, fragmentHost,
                ((controller as ResolutionContext).clazz as LibraryBrandingRepository).brandingData)

        setBrandingData(((controller as ResolutionContext).clazz as LibraryBrandingRepository).brandingData)

        val instance = frameworkService
        // Signed-out users get neither the storage receiver nor the library load, because their
        // layout has no such rows.
        if (instance.user.isValid) {
            val intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED)
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED)
            // The media mount and unmount broadcasts carry file-scheme data, so without this
            // scheme the filter would match none of them.
            intentFilter.addDataScheme("file")

            val context = requireContext()
            // Exported so that the system's storage broadcasts can reach the receiver.
            ContextCompat.registerReceiver(context, sdcardBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED)
            sdcardReceiverRegistered = true

            // Only start the task when no library is loaded yet and kids mode is off
            if (library == null && !controller.isKidsModeActive()) {
                BlurImageTask(this@SettingsFragment, instance.user.libraryId).execute()
            }
        }
    }

    override fun onKidsModeToggled() {
        // Recreating the activity rebuilds this fragment, so inflateView chooses the kids or full
        // layout again.
        activity!!.recreate()
    }

    override fun onSearchResultsLoaded(libraries: List<Library>?) {
        // Null or empty results close the dropdown rather than showing an empty list.
        if (libraries != null && libraries.isNotEmpty()) {
            val adapter = libraryName.adapter as LibraryListAdapter
            adapter.libraries = libraries
            // The old entries are cleared before the new ones are added, so results from earlier
            // searches do not pile up.
            adapter.clear()
            adapter.addAll(libraries)
            libraryName.showDropDown()
        } else {
            libraryName.dismissDropDown()
        }
    }

    override fun onError(message: String?) {
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }

        // A null or empty message is replaced by the generic error, which makes the !! below hold.
        val displayMessage = if (TextUtils.isEmpty(message)) getString(R.string.generic_error) else message
        try {
            // requireView throws once the view is gone; the catch below then drops the message.
            val snackbar = Snackbar.make(requireView(), displayMessage!!, Snackbar.LENGTH_INDEFINITE)
            snackbar.updateMaxLinesForHoopla()
            // The empty action still gives the indefinite snackbar an OK button, and tapping it
            // dismisses the bar.
            snackbar.setAction(android.R.string.ok) { }
            snackbar.show()
        } catch (e: Throwable) {
            // Abort quietly
        }
    }

    override fun onSettingsSaved() {
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }

        // After a library switch the user must still be valid. Feature flags are refreshed,
        // branding reloads for the new libraryId, the splash image is re-cached and the controller
        // is told. The method then returns early, so the consent values are not stored and the
        // form is not reset on this path.
        if (selectedLibrary != null) {
            val instance = frameworkService
            val user = instance.user
            if (user.isValid) {
                Framework.instance.featureFlagServiceClientInstance.onConfigurationUpdated()
                BlurImageTask(this@SettingsFragment, user.libraryId).execute()
            } else {
                finishWithGenericError()
            }

            recacheSplashScreenImage()

            controller.onSettingsSaved()
            Toast.makeText(
                    activity,
                    R.string.settings_update_success_msg,
                    Toast.LENGTH_SHORT
            ).show()

            return
        }

        (getUserPreferences() as PostPlayInfoTableHelper).internalSetBooleanValueForColumn(
                "email_notifications", emailCommunicationSwitch.isChecked)
        (getUserPreferences() as PostPlayInfoTableHelper).internalSetBooleanValueForColumn(
                "push_notifications", notificationsSwitch.isChecked)
        Toast.makeText(
                activity,
                R.string.settings_update_success_msg,
                Toast.LENGTH_SHORT
        ).show()

        // Discards the entered password and any leftover edits, and reloads the fields from the
        // user and preferences.
        this.resetViews()
    }

    override fun onLogoutComplete() {
        if (dialog != null) {
            dialog!!.dismiss()
            dialog = null
        }

        // Feature flags are refreshed before leaving, so the welcome flow starts with the
        // signed-out configuration.
        Framework.instance.featureFlagServiceClientInstance.onConfigurationUpdated()

        // finish() only schedules teardown, so requireActivity on the next line still returns the
        // activity.
        activity!!.finish()
        startActivity(intentForWelcomeActivity(requireActivity()))
    }

    override fun isDefaultToolbarConfig(): Boolean {
        // This fragment configures its own toolbar in onResume and setBrandingData.
        return false
    }

    override fun canShowChatAssistantIcon(): Boolean {
        return false
    }

    /**
     * Next, Done or Enter key-up moves focus to Save and consumes the event. Because this replaces
     * the editor listener set in onLibraryLoaded, the library name field forwards all other
     * actions to textChangedListener; other fields return false.
     */
    private fun setEditTextDoneListener(editText: EditText, rootView: View) {
        val chainedEditorActionListener = if (editText === libraryName) textChangedListener else null

        editText.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || event != null && event.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_ENTER) {

                // rootView is the window's decor view, so the lookup can find the Save item in the
                // action-mode bar; if it is missing, focusOnSave does nothing.
                focusOnSave(rootView.findViewById(R.id.save))
                return@setOnEditorActionListener true
            }

            chainedEditorActionListener?.onEditorAction(view, actionId, event) ?: false
        }
    }

    private fun focusOnSave(save: View?) {
        if (save == null) return

        save.requestFocus()
        // Both input focus and accessibility focus move, so a screen reader lands on Save as well.
        save.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
    }

    private fun tryToHideKeyboard(editText: EditText) {
        try {
            // Failures are swallowed, including the case where inputMethodManager was never
            // assigned.
            inputMethodManager.hideSoftInputFromWindow(editText.windowToken, 0)
        } catch (e: Exception) {
        }
    }

    private fun finishWithGenericError() {
        // Does nothing once the fragment is detached; otherwise it shows a toast and leaves
        // settings by popping the back stack.
        val activity = activity
        if (activity != null) {
            val fragmentHost = fragmentHost
            Toast.makeText(activity, R.string.generic_error, Toast.LENGTH_SHORT).show()
            fragmentHost?.popBackStack()
        }
    }

    /**
     * The first step of the Save chain. A non-empty email that differs from the user's email needs
     * a typed confirmation; otherwise a non-empty password goes to confirmPassword; otherwise only
     * the library fields are checked.
     */
    private fun checkUpdates() {
        val emailAddress = this.emailAddress.text.toString()
        val password = this.password.text.toString()

        if (!TextUtils.isEmpty(emailAddress) && framework.user.email != emailAddress) {
            val editText = EditText(activity)
            editText.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

            // An address over 75 characters is cleared and rejected with a toast, and the chain
            // stops there, so nothing is saved.
            if (emailAddress.length > 75) {
                this.emailAddress.setText("")

                try {
                    inputMethodManager.hideSoftInputFromWindow(this.emailAddress.windowToken, 0)
                } catch (e: Exception) {
                }

                Toast.makeText(
                        activity,
                        getString(R.string.invalid_email_address_length_error),
                        Toast.LENGTH_LONG).show()
            } else {
                // Stored in dialog so that onPause and onError can dismiss it. It cannot be
                // cancelled, so the only way out is OK.
                val alertDialog = androidx.appcompat.app.AlertDialog.Builder(activity!!)
                        .setTitle(R.string.email_confirm_hint)
                        .setView(editText)
                        .setPositiveButton(R.string.ok_button_label) { confirmDialog, _ -> onEmailConfirmed(confirmDialog, editText.text.toString(), emailAddress, password) }
                        .create()
                alertDialog.setCancelable(false)
                dialog = alertDialog
                dialog!!.show()
            }
        } else if (!TextUtils.isEmpty(password)) {
            confirmPassword()
        } else {
            checkLibraryChanges()
        }
    }

    /**
     * The typed confirmation must match the new email exactly. A new password is confirmed next
     * when one was entered, otherwise the library fields are checked.
     */
    private fun onEmailConfirmed(confirmDialog: DialogInterface, confirmation: String, emailAddress: String, password: String) {
        if (TextUtils.isEmpty(confirmation)) {
            Toast.makeText(activity, R.string.generic_email_error_toast_message, Toast.LENGTH_LONG).show()
        } else if (emailAddress != confirmation) {
            Toast.makeText(activity, R.string.email_mismatch_error_toast_message, Toast.LENGTH_LONG).show()
        } else {
            confirmDialog.dismiss()
            if (TextUtils.isEmpty(password)) checkLibraryChanges() else confirmPassword()
        }
    }

    /**
     * The second step of the chain: it asks for the new password again. The OK listener gets both
     * the confirmation field and the password read here, so the user's two entries can be
     * compared.
     */
    fun confirmPassword() {
        val password = this.password.text.toString()
        val editText = EditText(activity)
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(CHAR_COUNT_PASSWORD_MAX))

        val alertDialog = androidx.appcompat.app.AlertDialog.Builder(activity!!)
                .setTitle(R.string.confirm_new_password_hint)
                .setView(editText)
                .setPositiveButton(R.string.ok_button_label, SettingsFragmentConfirmPasswordClickListener(this, editText, password))
                .create()
        // This dialog is not stored in dialog, so onPause and onError leave it open.
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * The last step before saving. With a different library picked, the card is required, plus a
     * PIN of at most 50 characters if the new library requires one. Otherwise the checks run
     * against the linked library.
     */
    fun checkLibraryChanges() {
        val libraryCard = libraryCard.text.toString()
        val libraryPin = libraryPin.text.toString()

        // Libraries are compared by id, so picking the already linked library is handled as no
        // switch.
        if (selectedLibrary != null && library!!.id != selectedLibrary!!.id) {
            if (TextUtils.isEmpty(libraryCard)) {
                Toast.makeText(activity, R.string.empty_library_card_error, Toast.LENGTH_SHORT).show()
            } else if (selectedLibrary!!.pinRequired && TextUtils.isEmpty(libraryPin)) {
                Toast.makeText(activity, R.string.empty_pin_number_error, Toast.LENGTH_SHORT).show()
            } else if (selectedLibrary!!.pinRequired && libraryPin.length > 50) {
                this.libraryPin.setText("")
                tryToHideKeyboard(this.libraryPin)
                Toast.makeText(activity, R.string.invalid_pin_length_error, Toast.LENGTH_SHORT).show()
            } else {
                saveSettings()
            }
        } else {
            // With no real switch, any pick is dropped, so saveSettings sends no libraryId.
            selectedLibrary = null

            // Saves when nothing on the card changed. Example: stored card "999", typed card
            // "999", empty PIN: the first test passes. With card "123", an empty PIN and a library
            // that requires one, the tests fall through to the empty-PIN toast.
            if (TextUtils.isEmpty(libraryPin) && libraryCard.equals(framework.user.libraryCard, ignoreCase = true)) {
                saveSettings()
            } else if (!TextUtils.isEmpty(libraryCard)
                    && !TextUtils.isEmpty(libraryPin) && libraryPin.length <= 50) {
                saveSettings()
            } else if (!TextUtils.isEmpty(libraryCard) && !library!!.pinRequired) {
                saveSettings()
            } else if (TextUtils.isEmpty(libraryCard)) {
                Toast.makeText(activity, R.string.empty_library_card_error, Toast.LENGTH_SHORT).show()
            } else if (library!!.pinRequired && TextUtils.isEmpty(libraryPin)) {
                Toast.makeText(activity, R.string.empty_pin_number_error, Toast.LENGTH_SHORT).show()
            } else if (library!!.pinRequired && libraryPin.length > 50) {
                this.libraryPin.setText("")
                tryToHideKeyboard(this.libraryPin)
                Toast.makeText(activity, R.string.invalid_pin_length_error, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The library name is set with the adapter and text watcher detached, so the programmatic text
     * does not reach the search listener. A fresh empty adapter is attached afterwards. The card
     * is reset to the stored one, the PIN is cleared, and the label and PIN visibility follow
     * pinRequired.
     */
    internal fun updateLibraryViews(library: Library?) {
        if (library == null) {
            finishWithGenericError()
            return
        }

        // If the fragment is detached, it returns quietly after the null check, without touching
        // any field.
        val activity = activity ?: return

        libraryName.setAdapter<LibraryListAdapter>(null)
        libraryName.removeTextChangedListener(textChangedListener)
        libraryName.setText(library.name)
        libraryName.setAdapter(LibraryListAdapter(activity))
        libraryName.addTextChangedListener(textChangedListener)

        libraryHintView.visibility = View.GONE
        libraryCard.setText(Framework.instance.user.libraryCard)
        libraryPin.setText("")

        if (library.pinRequired) {
            libraryCredentialLabel.setText(R.string.library_card_and_pin_label)
            libraryPin.visibility = View.VISIBLE
        } else {
            libraryCredentialLabel.setText(R.string.library_card_label)
            libraryPin.visibility = View.GONE
        }

        try {
            inputMethodManager.hideSoftInputFromWindow(libraryName.windowToken, 0)
        } catch (e: Exception) {
        }

        try {
            inputMethodManager.hideSoftInputFromWindow(libraryCard.windowToken, 0)
        } catch (e: Exception) {
        }

        try {
            inputMethodManager.hideSoftInputFromWindow(libraryPin.windowToken, 0)
        } catch (e: Exception) {
        }

    }

    fun createOnClickListenToLinkTvDevices(): View.OnClickListener {
        // Option code 2 is the link-device action, as in the code table in onLibraryLoaded.
        return SettingsFragmentOptionClickListener(this, 2)
    }

    /**
     * Adding accessibility delegates to all elements in Settings page
     * so that the proper data can be announced during Talkback
     */
    private fun setAccessibilityDescriptions(view: View) {
        // The ids looked up below exist only in the full layout, so the same conditions
        // inflateView uses gate this block.
        if (frameworkService.user.isValid && !controller.isKidsModeActive()) {
            val kidsModeView = view.findViewById<TextView>(R.id.kids_mode)
            val themeView = view.findViewById<TextView>(R.id.theme)
            val autoCheckOutView = view.findViewById<SwitchCompat>(R.id.auto_checkout_holds)
            val historyButton = view.findViewById<TextView>(R.id.view_history)
            val hideHistoryView = view.findViewById<SwitchCompat>(R.id.hide_history)
            val wifiDownloads = view.findViewById<SwitchCompat>(R.id.wifi_downloads)
            val linkDevice = view.findViewById<TextView>(R.id.link_device)
            val emailAddressView = view.findViewById<EditText>(R.id.email_address)
            val passwordView = view.findViewById<EditText>(R.id.password)
            val libraryName = view.findViewById<EditText>(R.id.library)
            val libraryCard = view.findViewById<EditText>(R.id.library_card_number)
            val libraryPin = view.findViewById<EditText>(R.id.library_card_pin)
            val cancelAccountButton = view.findViewById<TextView>(R.id.cancel_account_button)
            val logoutButton = view.findViewById<TextView>(R.id.logout_button)

            // The numbers are passed as they are to two delegate classes, each with its own
            // sequence: row delegates use 0 to 8 and field delegates use 0 to 2.
            kidsModeView.accessibilityDelegate = SettingsFragmentRowAccessibilityDelegate(this, 0)
            themeView.accessibilityDelegate = SettingsFragmentRowAccessibilityDelegate(this, 1)
            autoCheckOutView.accessibilityDelegate = SettingsFragmentRowAccessibilityDelegate(this, 2)
            historyButton.accessibilityDelegate = SettingsFragmentRowAccessibilityDelegate(this, 3)
            hideHistoryView.accessibilityDelegate = SettingsFragmentRowAccessibilityDelegate(this, 4)
            wifiDownloads.accessibilityDelegate = SettingsFragmentRowAccessibilityDelegate(this, 5)
            linkDevice.accessibilityDelegate = SettingsFragmentRowAccessibilityDelegate(this, 6)
            emailAddressView.accessibilityDelegate = SettingsFragmentFieldAccessibilityDelegate(this, emailAddressView, 0)
            passwordView.accessibilityDelegate = SettingsFragmentFieldAccessibilityDelegate(this, passwordView, 1)
            libraryName.accessibilityDelegate = SettingsFragmentRowAccessibilityDelegate(this, 7)
            libraryCard.accessibilityDelegate = SettingsFragmentFieldAccessibilityDelegate(this, libraryCard, 2)
            libraryPin.accessibilityDelegate = SettingsFragmentRowAccessibilityDelegate(this, 8)
            // The cancel and logout buttons use the other constructor, which takes the Button
            // class name and their visible text.
            cancelAccountButton.accessibilityDelegate = SettingsFragmentFieldAccessibilityDelegate(Button::class.java.name, cancelAccountButton.text.toString())
            logoutButton.accessibilityDelegate = SettingsFragmentFieldAccessibilityDelegate(Button::class.java.name, logoutButton.text.toString())
        }
    }

    /**
     * A null or empty input is returned unchanged. Otherwise one space goes between each pair of
     * characters and none at the end: "abc" becomes "a b c", so n characters give 2n-1.
     */
    fun insertSpacesBetweenCharacters(filePath: String?): String? {
        if (filePath == null || filePath.isEmpty()) {
            return filePath
        }

        val result = StringBuilder()
        for (i in 0 until filePath.length) {
            result.append(filePath[i])
            if (i < filePath.length - 1) {
                result.append(' ')
            }
        }

        return result.toString()
    }

    /**
     * Builds a PatronData holding only changed values, shows a progress dialog, hides the keyboard
     * on every field and runs UpdateSettingsTask with this fragment as its callback.
     */
    private fun saveSettings() {
        val user = framework.user

        val emailAddress = this.emailAddress.text.toString()
        val password = this.password.text.toString()
        val libraryCard = this.libraryCard.text.toString()
        val libraryPin = this.libraryPin.text.toString()

        val patronData = PatronData()

        // Email and card are compared ignoring case, so a change that only alters case is not
        // sent.
        if (!TextUtils.isEmpty(emailAddress) && !emailAddress.equals(user.email, ignoreCase = true)) {
            patronData.email = emailAddress
        }

        if (!TextUtils.isEmpty(password)) {
            patronData.password = password
        }

        // Non-null only after checkLibraryChanges confirmed a switch to a different library.
        if (selectedLibrary != null) {
            patronData.libraryId = selectedLibrary!!.id
        }

        if (!TextUtils.isEmpty(libraryCard) && !libraryCard.equals(user.libraryCard, ignoreCase = true)) {
            patronData.libraryCard = libraryCard
        }

        if (!TextUtils.isEmpty(libraryPin)) {
            // A PIN is always sent together with a card. Example: stored card "111", field "111",
            // PIN "42": the card was skipped above, so the stored "111" is filled in here.
            if (TextUtils.isEmpty(patronData.libraryCard)) {
                patronData.libraryCard = user.libraryCard
            }

            patronData.libraryPIN = libraryPin
        }

        // Consent and hide-history values are sent only when they differ from the stored
        // preferences.
        if (emailCommunicationSwitch.isChecked != (getUserPreferences() as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("email_notifications")) {
            patronData.consentEmail = emailCommunicationSwitch.isChecked
        }

        if (notificationsSwitch.isChecked != (getUserPreferences() as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("push_notifications")) {
            patronData.consentNotification = notificationsSwitch.isChecked
        }

        if (hideHistory.isChecked != (getUserPreferences() as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("hide_history")) {
            patronData.historyHidden = hideHistory.isChecked
        }

        // The same test that shows the holds section; when it passes, all three hold values are
        // sent whether or not they changed.
        if ((getUserPreferences() as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("holds_enabled") || (getUserPreferences() as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("requests_enabled")) {
            patronData.sendHoldEmails = holdEmails.isChecked
            patronData.sendHoldPushNotifications = holdPushNotifications.isChecked
            patronData.autoCheckoutHolds = autoBorrowHolds.isChecked
        }

        val activity = activity
        if (activity != null) {
            // Stored in dialog so that onSettingsSaved, onError or onPause can dismiss it; it
            // cannot be cancelled by the user.
            dialog = androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setTitle(R.string.settings_saving_changes_title)
                    .setMessage(R.string.please_wait_message)
                    .create()
            dialog!!.setCancelable(false)
            dialog!!.show()
        }

        try {
            inputMethodManager.hideSoftInputFromWindow(this.emailAddress.windowToken, 0)
        } catch (e: Exception) {
        }

        try {
            inputMethodManager.hideSoftInputFromWindow(this.password.windowToken, 0)
        } catch (e: Exception) {
        }

        try {
            inputMethodManager.hideSoftInputFromWindow(libraryName.windowToken, 0)
        } catch (e: Exception) {
        }

        try {
            inputMethodManager.hideSoftInputFromWindow(this.libraryCard.windowToken, 0)
        } catch (e: Exception) {
        }

        try {
            inputMethodManager.hideSoftInputFromWindow(this.libraryPin.windowToken, 0)
        } catch (e: Exception) {
        }

        val updateSettingsTask = UpdateSettingsTask(patronData, this)
        updateSettingsTask.execute()
    }

    /**
     * If a PIN is set, the toggle is hidden and the PIN field and forgot link are shown; pressing
     * Enter checks the PIN. If no PIN is set, only the toggle button shows, and it turns kids mode
     * off directly.
     */
    private fun setupKidsModeView(view: View): View {
        val subtitleView = view.findViewById<TextView>(R.id.subtitle_text)
        val toggleKidsModeButton = view.findViewById<TextView>(R.id.toggle_kids_mode_button)
        val forgotPinButton = view.findViewById<TextView>(R.id.forgot_pin_button)
        val pinInput = view.findViewById<EditText>(R.id.pin_input)

        if (controller.isKidsModePinSet()) {
            subtitleView.setText(R.string.library_branding_kids_mode_settings_subtitle_pin)
            toggleKidsModeButton.visibility = View.GONE
            // Move the layout up so the PIN field stays above the keyboard
            pinInput.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // Waits 300 ms so the keyboard has opened before the visible frame is
                    // measured. When focus is lost, the layout slides back to 0 over 200 ms.
                    view.postDelayed({ scrollPinFieldAboveKeyboard(pinInput, view) }, KEYBOARD_APPEAR_DELAY_MS.toLong())
                } else {
                    view.animate().translationY(0f).setDuration(KEYBOARD_ANIMATION_DURATION_MS.toLong()).start()
                }
            }

            pinInput.setOnKeyListener { _: View, keyCode: Int, keyEvent: KeyEvent ->
                if (keyEvent.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Only SUCCESS broadcasts that kids mode is off; any other outcome shows the
                    // incorrect-PIN alert.
                    val result = controller.disableKidsModeWithPin(pinInput.text.toString())
                    if (result == KidsModeOutcome.SUCCESS) {
                        requireContext().sendBroadcast(intentForKidsModeToggled(false))
                    } else {
                        AlertDialog.Builder(requireContext())
                                .setTitle(R.string.incorrect_pin)
                                .setMessage(R.string.invalid_kids_mode_pin)
                                .setPositiveButton(android.R.string.ok, null)
                                .show()
                    }

                    // Only the Enter key-down is handled, so a single press checks the PIN once;
                    // other keys return false and reach the field.
                    true
                } else {
                    false
                }
            }
            pinInput.visibility = View.VISIBLE

            forgotPinButton.setOnClickListener { onForgotPinClicked(it) }
            forgotPinButton.visibility = View.VISIBLE
        } else {
            subtitleView.setText(R.string.library_branding_kids_mode_settings_subtitle)
            pinInput.visibility = View.GONE
            forgotPinButton.visibility = View.GONE
            toggleKidsModeButton.setOnClickListener { onDisableKidsModeClicked(it) }
            toggleKidsModeButton.visibility = View.VISIBLE
        }

        return view
    }

    /**
     * Throws away unsaved edits: the pending library is cleared, the email comes back from the
     * user, the password empties, and the switches and library fields are reloaded. It runs on
     * load, after a save without a library switch, and when the action mode closes without Save.
     */
    private fun resetViews() {
        selectedLibrary = null

        emailAddress.setText(framework.user.email)
        password.setText("")

        try {
            inputMethodManager.hideSoftInputFromWindow(emailAddress.windowToken, 0)
        } catch (e: Exception) {
        }

        try {
            inputMethodManager.hideSoftInputFromWindow(password.windowToken, 0)
        } catch (e: Exception) {
        }

        hideHistory.isChecked = (getUserPreferences() as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("hide_history")

        // With library still null, this shows the generic error and pops the fragment, so
        // resetViews must run only after onLibraryLoaded.
        updateLibraryViews(library)

        emailCommunicationSwitch.isChecked = (getUserPreferences() as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("email_notifications")
        notificationsSwitch.isChecked = (getUserPreferences() as PostPlayInfoTableHelper).internalGetBooleanValueForColumn("push_notifications")
    }

    private fun applyBrandingData(brandingData: BrandingData, activity: Activity) {
        // Branding from the controller callback takes the same path as on resume.
        setBrandingData(brandingData)
    }

    private fun setBrandingData(brandingData: BrandingData) {
        // The toolbar is fetched from the host each time rather than kept from an earlier call.
        headerToolbar = fragmentHost!!.headerToolbar

        headerToolbar?.configureForNoMenu(R.string.settings_label, fragmentHost, brandingData)
    }

    private fun onSignUpClicked(view: View) {
        ((controller as ResolutionContext).qualifier as BusinessAnalyticsServiceImpl)
                .onSignUpClicked(BusinessAnalyticsViewName.SETTINGS)
        startActivity(intentForRegistrationActivity(requireActivity()))
    }

    private fun onForgotPinClicked(view: View) {
        // Cancel does nothing; Submit goes on to onForgotPinEmailConfirmed.
        AlertDialog.Builder(requireContext())
                .setTitle(R.string.kids_mode_forgot_pin_modal_title)
                .setMessage(R.string.kids_mode_forgot_pin_modal_message)
                .setPositiveButton(R.string.submit_button_label, this::onForgotPinEmailConfirmed)
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    private fun onForgotPinEmailConfirmed(d: DialogInterface, which: Int) {
        // The success dialog appears right after the call, and the code does not check any result
        // from it.
        controller.sendForgotPinEmail()
        AlertDialog.Builder(requireContext())
                .setTitle(R.string.success_title_label)
                .setMessage(R.string.kids_mode_pin_reset_success)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }

    private fun onDisableKidsModeClicked(view: View) {
        // With no PIN set, an empty PIN is passed and the off broadcast is sent without checking
        // the outcome.
        controller.disableKidsModeWithPin("")
        requireContext().sendBroadcast(intentForKidsModeToggled(false))
    }

    private fun onOpenPrivacyPortal(view: View) {
        // runCatching swallows a failure to start the link's activity, for example when no app can
        // handle it.
        runCatching { startActivity(intentToOpenExternalLink("https://privacyportal.onetrust.com/webform/YOUR_TENANT_ID/YOUR_WEBFORM_ID")) }
    }

    companion object {
        /**
         * Extra pixels kept between the PIN field's bottom and the keyboard.
         */
        private const val PIN_INPUT_VISIBLE_BUFFER_PX = 50
        private const val KEYBOARD_ANIMATION_DURATION_MS = 200
        private const val KEYBOARD_APPEAR_DELAY_MS = 300

        /**
         * Moves the whole layout up when the PIN field's bottom on screen falls below the visible
         * frame. Example: field top 1400 and height 100 give pinBottom 1500; with a visible bottom
         * of 1200 the layout moves by -(300+50) = -350 px over 200 ms. If the field already fits,
         * nothing moves.
         */
        private fun scrollPinFieldAboveKeyboard(
                pinInput: EditText,
                root: View
        ) {
            val location = IntArray(2)
            pinInput.getLocationOnScreen(location)
            val pinBottom = location[1] + pinInput.height
            val screenHeight = Rect()
            root.getWindowVisibleDisplayFrame(screenHeight)

            val keyboardTop = screenHeight.bottom
            if (pinBottom > keyboardTop) {
                root.animate()
                        .translationY((-(pinBottom - keyboardTop + PIN_INPUT_VISIBLE_BUFFER_PX)).toFloat())
                        .setDuration(KEYBOARD_ANIMATION_DURATION_MS.toLong())
                        .start()
            }
        }

    }

    /**
     * Callback for the edit bar. visible tracks whether the bar is showing, and choiceMade tells a
     * Save apart from any other way the mode ends.
     */
    inner class UpdateSettingsActionMode : ActionMode.Callback {

        private var choiceMade: Boolean = false

        var visible: Boolean = false

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            visible = true
            val inflater = activity!!.menuInflater
            inflater.inflate(R.menu.edit_patron, menu)

            val decorView = activity!!.window.decorView
            val actionModeBar = activity!!.findViewById<View>(R.id.action_mode_bar)

            // Pads the bar below the status bar; requestApplyInsets forces an inset pass so the
            // padding applies now, not on the next layout change.
            ViewCompat.setOnApplyWindowInsetsListener(decorView, TopInsetsListener(actionModeBar))

            decorView.requestApplyInsets()

            // Only the field recorded before the mode began gets the key listener that moves focus
            // to Save.
            if (selectedEditText != null) {
                setEditTextDoneListener(selectedEditText!!, decorView)
            }

            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            visible = true
            // Returning false reports that the menu needs no update.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode, menuItem: MenuItem): Boolean {
            if (menuItem.itemId == R.id.save) {
                // choiceMade is set before mode.finish(), so onDestroyActionMode keeps the edits
                // for the save chain instead of resetting them.
                checkUpdates()
                choiceMade = true
            }

            // Any item click ends the mode; a non-Save item leaves choiceMade false, so the edits
            // are reset.
            mode.finish()

            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            // When the mode is dismissed without Save, the form goes back to stored values; the
            // flags are then reset for the next mode.
            if (!choiceMade) {
                resetViews()
            }

            visible = false
            choiceMade = false
            currentActionMode = null
            selectedEditText = null
        }

    }

}

/**
 * Offers the theme choices (light, dark and, where supported, follow the system) and applies the
 * one picked.
 */
private class ThemeChooserClickListener(private val context: Context, private val choices: Array<String>) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Handling of the picked item is left to ThemeModeClickListener, created fresh on each
        // click.
        AlertDialog.Builder(context)
            .setTitle(R.string.theme_label)
            .setItems(choices, ThemeModeClickListener())
            .show()
    }
}

/**
 * Pads the action mode bar by the top system-bar inset so it sits below the status bar. The insets
 * are passed on unconsumed.
 */
private class TopInsetsListener(private val actionModeBar: View?) : androidx.core.view.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Sets only the top padding, replacing it on each pass so insets do not add up; a null bar
        // is skipped.
        actionModeBar?.updatePadding(top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top)
        return insets
    }
}
