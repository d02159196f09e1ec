package com.soldavo.android.task

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.text.InputFilter
import android.util.Pair
import android.view.View
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.`AppCompatSpinner$DropdownPopup$1`
import androidx.appcompat.widget.SwitchCompat
import com.soldavo.android.R
import com.soldavo.android.adapter.LibraryListAdapter
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.Library
import com.soldavo.android.bean.graphql.Audience
import com.soldavo.android.bean.v4.AppSetting
import com.soldavo.android.controller.leanback.LeanbackBrowseControllerImpl.LoadPopularTitlesCallback
import com.soldavo.android.service.Framework
import com.soldavo.android.task.v2.CoroutineCompatTask
import com.soldavo.android.ui.bottomsheet.KidsModeSettingBottomSheet
import com.soldavo.android.ui.fragment.SettingsFragment
import com.soldavo.android.ui.fragment.SettingsFragment2
import com.soldavo.android.ui.fragment.SettingsFragment5
import com.soldavo.android.ui.fragment.SettingsFragment6
import com.soldavo.android.ui.fragment.SettingsFragment10
import com.soldavo.android.ui.fragment.SettingsFragment11
import com.soldavo.android.ui.fragment.SettingsFragmentExternalSyntheticLambda0
import com.soldavo.android.ui.util.SettingsUtils
import com.soldavo.android.util.DialogUtilKtExternalSyntheticLambda69
import com.soldavo.android.util.blurBitmap
import com.soldavo.android.view.leanback.SearchBar1
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.manager.RestWebServiceImpl
import com.soldavo.android.webservices.manager.RestWebServiceImplExternalSyntheticLambda0
import java.lang.ref.SoftReference

/**
 * One class runs four different jobs, picked by classId. Each constructor fixes classId, and src
 * and softReference hold different types in each case, so the casts in doInBackground and
 * onPostExecute must match the constructor that set them.
 */
class BlurImageTask : CoroutineCompatTask {

    val classId: Int
    val src: Any?
    val softReference: Any?

    constructor(src: Bitmap, view: View?) : super() {
        this.classId = 0
        this.src = src
        // The view is held only softly, so a pending blur does not keep it reachable. If it has
        // been cleared by the time the blur finishes, the result is dropped.
        this.softReference = SoftReference(view)
    }

    constructor(callback: LoadPopularTitlesCallback?, kindId: Long?) : super() {
        this.classId = 1
        this.src = callback
        this.softReference = kindId
    }

    constructor(settingsFragment: SettingsFragment?, src: String?) : super() {
        this.classId = 2
        this.softReference = SoftReference(settingsFragment)
        this.src = src
    }

    constructor(settingsFragment: SettingsFragment?, libraryId: Long?) : super() {
        this.classId = 3
        this.softReference = SoftReference(settingsFragment)
        this.src = libraryId
    }

    override fun doInBackground(): Any? {
        when (classId) {
            0 -> {
                return try {
                    // This crops a block one eighth of the source in each dimension, starting one
                    // eighth in from the top-left. For example, an 800x600 bitmap gives a 100x75
                    // block at (100, 75). Below 8 pixels in either dimension the size is 0,
                    // createBitmap throws, and the catch returns null.
                    val bitmap = Bitmap.createBitmap(src as Bitmap, (src as Bitmap).width / 8, (src as Bitmap).height / 8,
                            (src as Bitmap).width / 8, (src as Bitmap).height / 8)
                    blurBitmap(bitmap, 40, "#99000000")
                } catch (t: Throwable) {
                    null
                }
            }
            1 -> {
                val instance = Framework.instance
                // The audience follows the kids_mode preference, so kids mode restricts popular
                // titles to children's content.
                val audience = if (instance.userPreferencesDataStore.internalGetBooleanValueForColumn("kids_mode")) Audience.CHILDREN else Audience.ALL
                var kind: Kind? = null
                val enabledKindsResponse = instance.webService.enabledKinds as OkWithDataResponse<*>
                for (kind1 in enabledKindsResponse.data as List<Kind?>) {
                    // The first enabled kind whose id equals the requested id wins. If nothing
                    // matches, kind stays null.
                    if (kind1!!.id == softReference as Long?) {
                        kind = kind1
                        break
                    }
                }
                // A null first element means no enabled kind matched the requested id, and
                // onPostExecute turns that into onFailure.
                return Pair<Kind?, Audience>(kind, audience)
            }
            2 -> {
                return try {
                    val webService = Framework.instance.webService
                    val name = src as String
                    val restWebService = webService.currentRememberingList as RestWebServiceImpl
                    val response: GenericResponse = try {
                        val httpClient = restWebService.httpClient
                        val url = restWebService.urlProvider.mName + "/libraries/autocomplete"
                        val params = mapOf("query" to name, "limit" to 50.toString(), "includePatronDemo" to "false")
                        httpClient.execute(Request(Method.GET, url, null, params, null, false, "LIBRARIES-$name-50", false, 0,
                                null, RestWebServiceImplExternalSyntheticLambda0(restWebService, 29), null, 5996))
                    } catch (t: Throwable) {
                        // A failed request becomes an ErrorResponse. The cast below then throws,
                        // the outer catch returns null, and onPostExecute closes the dropdown.
                        ErrorResponse()
                    }

                    // The result stays null when the response carries no data, and the dropdown is
                    // dismissed in that case too.
                    val libraries = (response as OkWithDataResponse<*>).data as List<Library>?
                    libraries
                } catch (t: Throwable) {
                    null
                }
            }
            else -> {
                return try {
                    // Any response other than OkWithDataResponse, or any exception, yields null,
                    // which ends the screen with a generic error.
                    val response = Framework.instance.webService.getLibrary(src as Long?)
                    when (response) {
                        is OkWithDataResponse<*> -> response.data as Library
                        else -> null
                    }
                } catch (t: Throwable) {
                    null
                }
            }
        }
    }

    override fun onPostExecute(result: Any?) {
        when (classId) {
            0 -> {
                val view = (softReference as SoftReference<View>).get()
                // Nothing changes when the view is gone or the blur failed, so the previous
                // background stays.
                if (view == null || result == null) return
                val layoutBackground = BitmapDrawable(view.resources, result as Bitmap?)
                view.background = layoutBackground
            }
            1 -> {
                // When no kind was found, the callback gets an empty failure message.
                if ((result as Pair<Kind, Audience>).first != null) {
                    (src as LoadPopularTitlesCallback).onSuccess(result)
                } else {
                    (src as LoadPopularTitlesCallback).onFailure("")
                }
            }
            2 -> {
                var settingsFragment = (softReference as SoftReference<SettingsFragment>).get()
                if (settingsFragment == null) return
                if (settingsFragment.activity == null) return
                val libraries = result as List<Library>?
                if (libraries == null || libraries.size == 0) {
                    settingsFragment.libraryName.dismissDropDown()
                    return
                }
                val adapter = settingsFragment.libraryName.adapter as LibraryListAdapter
                adapter.libraries = libraries
                // The adapter's items are cleared before adding the new list, so results from an
                // earlier query never remain alongside the new ones.
                adapter.clear()
                adapter.addAll(libraries)
                settingsFragment.libraryName.showDropDown()
            }
            else -> {
                val fragment = (softReference as SoftReference<SettingsFragment>).get()
                // Setup is skipped entirely when the fragment is gone, detached or paused.
                if (fragment == null || fragment.activity == null || fragment.fragmentPaused) {
                    return
                }
                val library = result as Library?
                if (library == null) {
                    fragment.finishWithGenericError()
                    return
                }
                // This is the fragment's root view, which every findViewById below searches.
                val context = fragment.view!!
                fragment.library = library
                context.findViewById<View>(R.id.progress_bar).visibility = View.GONE
                val scrollView = context.findViewById<ScrollView>(R.id.scrollview)
                scrollView.visibility = View.VISIBLE

                var activity = fragment.requireActivity()

                val kidsModeValue = context.findViewById<View>(R.id.kids_mode)
                val controller = fragment.controller
                // A failure while wiring this listener is ignored so the rest of the settings
                // screen still gets built.
                try {
                    kidsModeValue.setOnClickListener(DialogUtilKtExternalSyntheticLambda69(8, activity, controller))
                } catch (t: Throwable) {
                }

                activity = fragment.requireActivity() as AppCompatActivity

                val themeValue = context.findViewById<View>(R.id.theme)
                try {
                    // The system theme option is only offered from API 29 on
                    val themeLabels = if (Build.VERSION.SDK_INT < 29) {
                        arrayOf(activity.getString(R.string.light_theme_label),
                                activity.getString(R.string.dark_theme_label))
                    } else {
                        arrayOf(activity.getString(R.string.light_theme_label),
                                activity.getString(R.string.dark_theme_label),
                                activity.getString(R.string.system_theme_label))
                    }
                    themeValue.setOnClickListener(DialogUtilKtExternalSyntheticLambda69(7, activity, themeLabels))
                } catch (t: Throwable) {
                }

                fragment.holdEmails = context.findViewById(R.id.consent_holds_emails)
                fragment.holdPushNotifications = context.findViewById(R.id.consent_holds_notifications)
                fragment.autoBorrowHolds = context.findViewById(R.id.auto_checkout_holds)
                val userPreferences = fragment.userPreferences
                // The hold toggles are shown only when holds or requests are enabled. Auto-borrow
                // additionally needs the library to allow it.
                if (userPreferences.internalGetBooleanValueForColumn("holds_enabled")
                        || userPreferences.internalGetBooleanValueForColumn("requests_enabled")) {
                    fragment.holdEmails.isChecked = userPreferences.internalGetBooleanValueForColumn("hold_emails_enabled")
                    fragment.holdEmails.setOnCheckedChangeListener(SettingsFragment2(fragment, 0))
                    fragment.holdPushNotifications.isChecked = userPreferences.internalGetBooleanValueForColumn("hold_push_notifications_enabled")
                    fragment.holdPushNotifications.setOnCheckedChangeListener(SettingsFragment2(fragment, 1))
                    if (library.autoBorrowsAllowed) {
                        fragment.autoBorrowHolds.isChecked = userPreferences.internalGetBooleanValueForColumn("auto_borrows_enabled")
                        fragment.autoBorrowHolds.setOnCheckedChangeListener(SettingsFragment2(fragment, 2))
                    } else {
                        // The auto-borrow description is hidden together with its switch.
                        fragment.autoBorrowHolds.visibility = View.GONE
                        context.findViewById<View>(R.id.auto_checkout_holds_description).visibility = View.GONE
                    }
                } else {
                    // hide holds toggles and description
                    fragment.holdEmails.visibility = View.GONE
                    fragment.holdPushNotifications.visibility = View.GONE
                    fragment.autoBorrowHolds.visibility = View.GONE
                    context.findViewById<View>(R.id.holds_email_push_header).visibility = View.GONE
                    context.findViewById<View>(R.id.auto_checkout_holds_description).visibility = View.GONE
                }

                val viewHistory = context.findViewById<View>(R.id.view_history)
                viewHistory.setOnClickListener(SettingsFragment5(fragment, 0))

                fragment.hideHistory = context.findViewById(R.id.hide_history)
                fragment.hideHistory.isChecked = userPreferences.internalGetBooleanValueForColumn("hide_history")
                fragment.hideHistory.setOnCheckedChangeListener(SettingsFragment6(fragment, context))

                val wifiDownloads = context.findViewById<SwitchCompat>(R.id.wifi_downloads)
                wifiDownloads.isChecked = userPreferences.internalGetBooleanValueForColumn("wifi_downloads")
                wifiDownloads.setOnCheckedChangeListener(SettingsFragment2(fragment, 3))

                val folderChoice = context.findViewById<View>(R.id.link_device)
                folderChoice.setOnClickListener(SettingsFragment5(fragment, 4))

                SettingsUtils.setupDownloadLocation(context, fragment.fragmentHost)

                fragment.emailAddress = context.findViewById(R.id.email_address)
                fragment.emailAddress.onFocusChangeListener = SearchBar1(2, fragment)
                fragment.emailAddress.setOnClickListener(SettingsFragment5(fragment, 5))
                fragment.password = context.findViewById(R.id.password)
                // Password input is capped at 40 characters.
                fragment.password.filters = arrayOf(InputFilter.LengthFilter(40))
                fragment.password.onFocusChangeListener = SettingsFragment10(fragment, scrollView, 0)
                fragment.password.setOnClickListener(SettingsFragment11(fragment, scrollView, 0))
                fragment.libraryHintView = context.findViewById(R.id.library_search_hint)
                fragment.libraryName = context.findViewById(R.id.library)
                fragment.libraryName.onFocusChangeListener = SettingsFragment10(fragment, scrollView, 1)

                fragment.libraryName.setOnClickListener(SettingsFragment11(fragment, scrollView, 1))
                fragment.libraryName.addTextChangedListener(fragment.textChangedListener)
                fragment.libraryName.setOnEditorActionListener(fragment.textChangedListener)
                fragment.libraryName.onItemClickListener = `AppCompatSpinner$DropdownPopup$1`(3, fragment)
                // A fresh LibraryListAdapter is installed here, and the autocomplete branch later
                // casts libraryName.adapter to LibraryListAdapter, so this has to be set before
                // any search results are delivered.
                fragment.libraryName.setAdapter(LibraryListAdapter(fragment.activity))
                fragment.libraryCard = context.findViewById(R.id.library_card_number)
                fragment.libraryCard.onFocusChangeListener = SettingsFragment10(fragment, scrollView, 2)

                fragment.libraryCard.setOnClickListener(SettingsFragment11(fragment, scrollView, 2))
                fragment.libraryPin = context.findViewById(R.id.library_card_pin)
                fragment.libraryPin.onFocusChangeListener = SettingsFragment10(fragment, scrollView, 3)

                fragment.libraryPin.setOnClickListener(SettingsFragment11(fragment, scrollView, 3))
                fragment.libraryCredentialLabel = context.findViewById(R.id.library_credential_label)
                fragment.emailCommunicationSwitch = context.findViewById(R.id.consent_emails)
                fragment.emailCommunicationSwitch.setOnClickListener(SettingsFragment5(fragment, 1))
                fragment.notificationsSwitch = context.findViewById(R.id.consent_notifications)
                fragment.notificationsSwitch.setOnClickListener(SettingsFragment5(fragment, 2))
                fragment.resetViews()
                val logout = context.findViewById<View>(R.id.logout_button)
                logout.setOnClickListener(SettingsFragment5(fragment, 3))
                val cancelAccount = context.findViewById<View>(R.id.cancel_account_button)
                cancelAccount.setOnClickListener(SettingsFragmentExternalSyntheticLambda0(fragment, 1))
                val arguments = fragment.arguments
                var appSettings: AppSetting? = null

                if (arguments != null) {
                    val anyAppSettings = arguments.getSerializable("EXTRA_APP_SETTING")
                    if (anyAppSettings is AppSetting) {
                        appSettings = anyAppSettings
                    }
                }

                // A missing argument, or one of another type, falls back to AppSetting.NONE.
                if (appSettings == null) {
                    appSettings = AppSetting.NONE
                }

                // Clear the "EXTRA_APP_SETTING" argument so it is not applied again
                if (arguments != null) {
                        arguments.putSerializable("EXTRA_APP_SETTING", null)
                }

                // Because the argument was cleared above, the kids mode sheet opens once per
                // request and not again on a later load.
                if (appSettings == AppSetting.KIDS_MODE) {
                    val bottomSheet = KidsModeSettingBottomSheet(fragment.activity, controller)
                    bottomSheet.show()
                }
            }
        }
    }

}
