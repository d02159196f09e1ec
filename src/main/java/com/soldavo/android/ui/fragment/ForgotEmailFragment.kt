/*
 * Drives a screen where the user picks a library from a searchable list, enters a library card
 * number and asks `callback` to find the matching account. Typed search text goes through
 * `textWatcher` to `callback.searchForLibraries`, and results return through `onLibrariesLoaded`
 * or `onNoLibrariesFound`, which rebuild the RecyclerView's adapter. When there is no search text
 * on resume, a location request runs instead and feeds `searchForNearbyLibraries`. On landscape
 * phones the search field is a header row (`LibraryHeaderAdapter`) concatenated before the list,
 * so the `searchText` field holds the query; otherwise the `librarySearch` EditText does. The
 * chosen library is kept in the fragment arguments, and both text fields go into the saved
 * instance state.
 */
package com.soldavo.android.ui.fragment

import android.content.Context
import android.content.res.Configuration
import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.bean.UILibrary
import com.soldavo.android.controller.EmailPasswordController
import com.soldavo.android.util.setAccessibilityHeadingRole
import com.soldavo.android.ui.util.isTalkBackOn
import com.soldavo.android.ui.util.applyImeToScroller
import com.soldavo.android.ui.util.showHooplaDialog
import com.soldavo.android.controller.registration.LocationAdapter
import com.soldavo.android.controller.registration.MessageType
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.emailpassword.ForgotEmailView
import com.soldavo.android.ui.util.WindowUtils

/**
 * Receives search, account-lookup and error results through `ForgotEmailView` and location
 * outcomes through `LocationAdapter.Callback`; each of them ends in a view update or a further
 * `callback` request.
 */
class ForgotEmailFragment : EmailPasswordFragment(), ForgotEmailView, LocationAdapter.Callback {

    /**
     * A new instance is built on every `onLibrariesLoaded`, so code that removes the old one
     * checks `isInitialized` first.
     */
    private lateinit var libraryAdapter: LibraryAdapter
    /**
     * Stays null on landscape phones, where `inflateView` does not look it up; the header row's
     * own EditText is used there.
     */
    private var librarySearch: EditText? = null
    /**
     * Its text is sent as the card number on a find-account click and is saved and restored across
     * recreation, even when empty.
     */
    internal var libraryCardInput: EditText? = null

    private var noLibraryFoundMessage: TextView? = null
    private var searchLabel: TextView? = null

    private var recyclerView: RecyclerView? = null
    internal var progress: ProgressBar? = null
    /**
     * The curtain and the spinner are shown together by `displayWaitingCurtain` and hidden
     * together by every account-result and error callback.
     */
    private var curtain: View? = null
    private var spinner: View? = null
    /**
     * Only looked up on screens smaller than the large size class; it stays null otherwise, so
     * later uses are null-safe.
     */
    private var scrollView: NestedScrollView? = null

    /**
     * Null until a row is tapped or a selection is restored from arguments; an IME search action
     * clears it, and `requestLocation` runs only while it is null.
     */
    private var selectedLibrary: UILibrary? = null

    private lateinit var findAccountBtn: TextView

    /**
     * Only created on landscape phones, either in `onResume` or in `onLibrariesLoaded`, whichever
     * runs first.
     */
    private lateinit var libraryHeaderAdapter: LibraryHeaderAdapter

    /**
     * Mirrors the latest query text; it is the value saved and re-applied on landscape phones,
     * where no `librarySearch` field exists.
     */
    private var searchText: String = ""

    /**
     * Evaluated on each call against the current configuration; a detached fragment (null
     * activity) counts as not landscape.
     */
    private fun isLandscapeSmartPhone(): Boolean {
        return activity?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE && smartphone
    }

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.forgot_email_layout, container, false)

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(context)
        }

        findAccountBtn = view.findViewById(R.id.next)

        // In landscape-phone mode these views are not looked up, so they stay null and the header
        // row supplies its own search field and message.
        if (!isLandscapeSmartPhone()) {
            noLibraryFoundMessage = view.findViewById(R.id.no_library_found_message)

            librarySearch = view.findViewById(R.id.search)

            searchLabel = view.findViewById(R.id.search_hint_description)

            librarySearch?.setOnEditorActionListener { textView, actionId, event ->
                onLibrarySearchAction(view, this, textView, actionId, event)
            }
        }

        progress = view.findViewById(R.id.progress)

        libraryCardInput = view.findViewById(R.id.library_card_search)

        curtain = view.findViewById(R.id.curtain)
        spinner = view.findViewById(R.id.spinner)

        // The bitwise `and` isolates the screen size class, which is then compared to LARGE; for
        // example, a normal-size screen (2) is below large (3), so the inner scroll view is used.
        if (view.context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            scrollView = view.findViewById(R.id.forgot_email_inner_sv)
        }

        // `apply` hands over the argument object itself, so a library stored by
        // `setSelectedLibrary` is restored when the view is recreated; a missing or other-typed
        // value leaves the selection null.
        arguments?.getSerializable(KEY_SELECTED_LIBRARY).apply {
            if (this is UILibrary) {
                selectedLibrary = this
            }
        }

        // When the view is absent or is not an ImageView, the `is` check fails and no background
        // image is loaded.
        view.findViewById<View>(R.id.tablet_bg).apply {
            if (this is ImageView) {
                val imageLoader = Framework.imageLoader
                imageLoader.with(view.context)
                imageLoader.load(R.drawable.content_titles_bg_v5).into(this)
            }
        }

        // Click handlers forward to companion functions, which receive the fragment as an explicit
        // parameter.
        view.findViewById<View>(R.id.next).setOnClickListener { onFindAccountClick(this, it) }
        view.findViewById<View>(R.id.back).setOnClickListener { onBackClick(this, it) }
        view.findViewById<View>(R.id.header).setAccessibilityHeadingRole()

        return view
    }

    /**
     * On a landscape phone the field `searchText` is saved, because no `librarySearch` view exists
     * there. Empty search text is not saved, so a restore falls back to a location lookup, but the
     * card text is saved even when empty.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        (if (isLandscapeSmartPhone() && ::libraryHeaderAdapter.isInitialized) {
            searchText
        } else {
            librarySearch?.text?.toString()
        })?.let {
            if (it.isNotEmpty()) {
                outState.putString(KEY_LIBRARY_SEARCH_TEXT, it)
            }
        }

        libraryCardInput?.text?.toString()?.let {
            outState.putString(KEY_LIBRARY_CARD_TEXT, it)
        }
    }

    /**
     * Empty text is ignored. In landscape it goes into the header adapter, and row 0 is rebound;
     * otherwise the EditText is set and the cursor moved to the end.
     */
    private fun setSearchText(text: String) {
        if (text.isNotEmpty()) {
            if (isLandscapeSmartPhone()) {
                libraryHeaderAdapter.searchText = text
                libraryHeaderAdapter.notifyItemChanged(0)
            } else {
                librarySearch?.setText(text)
                librarySearch?.setSelection(text.length)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // `textWatcher` is attached only in `onResume`, so the `setText` here starts no search;
        // the posted call runs the search once, on a later main-thread pass. On landscape phones
        // only `searchText` is restored, and `onResume` pushes it into the header row.
        if (savedInstanceState != null) {
            val savedLibrarySearchTextState = savedInstanceState.getString(KEY_LIBRARY_SEARCH_TEXT)
            if (!savedLibrarySearchTextState.isNullOrEmpty()) {
                searchText = savedLibrarySearchTextState
                if (!isLandscapeSmartPhone()) {
                    librarySearch?.setText(savedLibrarySearchTextState)
                    view.post { searchLibrariesFromSavedText(this, savedLibrarySearchTextState) }
                }
            }

            savedInstanceState.getString(KEY_LIBRARY_CARD_TEXT)?.let {
                libraryCardInput?.setText(it)
            }
        }
        // The list is not focusable until results arrive; `onLibrariesLoaded` makes it focusable
        // again.
        recyclerView?.isFocusable = false
        recyclerView?.isFocusableInTouchMode = false

        // Focus goes to the back button in a posted runnable, after the current view work has
        // finished.
        view.findViewById<View>(R.id.back)?.let {
            it.post { requestFocusOnView(it) }
        }

        WindowUtils.adjustAndTintSystemBars(
            view.findViewById(R.id.root),
            view.findViewById(R.id.status_bar_shim),
            view.findViewById(R.id.nav_bar_shim),
            view.findViewById(R.id.nav_bar_shim_side_start),
            view.findViewById(R.id.nav_bar_shim_side_end),
            activity
        )

        createTalkBackFeatures()
    }

    /**
     * Shared by `librarySearch` and the header row's EditText. Each change stores the text, copies
     * it into the header adapter so later rebinds keep it, and searches with `true`, whereas an
     * IME search action passes `false`.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            searchText = s?.toString() ?: ""
            if (this@ForgotEmailFragment::libraryHeaderAdapter.isInitialized) {
                libraryHeaderAdapter.searchText = searchText
            }
            callback?.searchForLibraries(searchText, true)
        }
    }

    /**
     * The watcher is added last, so `setSearchText` here fires no extra search; `onPause` removes
     * it again.
     */
    override fun onResume() {
        super.onResume()
        if (isLandscapeSmartPhone()) {
            // The adapter is created only once and is first shown with just the header row, so the
            // search field is visible before any results arrive.
            if (!::libraryHeaderAdapter.isInitialized) {
                libraryHeaderAdapter = LibraryHeaderAdapter(layoutInflater, textWatcher, searchEditorActionListener)
            }
            if (searchText.isNotEmpty()) {
                libraryHeaderAdapter.searchText = searchText
                libraryHeaderAdapter.notifyItemChanged(0)
            }
            recyclerView?.adapter = ConcatAdapter(ConcatAdapter.Config.DEFAULT, libraryHeaderAdapter)
            recyclerView?.visibility = View.VISIBLE
        }

        // A non-empty query from a restore or an earlier visit is re-applied and searched again;
        // otherwise nearby libraries are looked up by location.
        if (searchText.isNotEmpty()) {
            setSearchText(searchText)
            callback?.searchForLibraries(searchText, true)
        } else {
            requestLocation()
        }

        librarySearch?.addTextChangedListener(textWatcher)
    }

    /**
     * Runs only when no library is selected and the search box is empty; a null box, as on
     * landscape phones, counts as empty.
     */
    private fun requestLocation() {
        if (selectedLibrary == null && (librarySearch?.text?.length ?: 0) == 0) {
            callback?.locationAdapter?.let { adapter ->
                adapter.requestLocation(this, getString(R.string.registration_nearby_location_permission_explanation), 30000L)
            }
        }
    }

    /**
     * An earlier denial is handled like a new one: a nearby search runs without a location.
     */
    override fun onLocationPermissionAlreadyDenied() {
        onLocationPermissionDenied()
    }

    override fun onLocationPermissionDenied() {
        callback?.searchForNearbyLibraries(null)
    }

    /**
     * Location updates are unregistered only once a location arrives, but the nearby search runs
     * even with a null location.
     */
    override fun onLocationFound(location: Location?) {
        location?.let {
            callback?.locationAdapter?.unregisterLocationCallback()
        }
        callback?.searchForNearbyLibraries(location)
    }

    /**
     * Undoes `onResume`: stops location updates and detaches the watcher, so no search starts
     * while the fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        callback?.locationAdapter?.unregisterLocationCallback()
        librarySearch?.removeTextChangedListener(textWatcher)
    }

    /**
     * Results are dropped while the fragment is not visible. The new adapter takes its checked row
     * from arguments, with -1 meaning none; after a tap on row 3, `setSelectedLibrary` stores 3,
     * and the rebuilt list shows row 3 checked.
     */
    override fun onLibrariesLoaded(listOfLibraries: List<UILibrary>) {
        if (!isVisible) {
            return
        }

        progress?.visibility = View.GONE
        noLibraryFoundMessage?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
        recyclerView?.isFocusable = true
        recyclerView?.isFocusableInTouchMode = false

        // The old list is removed from a concatenated adapter first; in portrait the cast yields
        // null, and the plain assignment below replaces it.
        if (::libraryAdapter.isInitialized) {
            (recyclerView?.adapter as? ConcatAdapter)?.removeAdapter(libraryAdapter)
        }

        libraryAdapter = LibraryAdapter(layoutInflater, arguments?.getInt(KEY_CHECKED_POSITION, -1) ?: -1, listOfLibraries, this::onLibrarySelected)

        // on landscape phones the search field lives in a header row that scrolls with the library list
        if (isLandscapeSmartPhone()) {
            if (!::libraryHeaderAdapter.isInitialized) {
                libraryHeaderAdapter = LibraryHeaderAdapter(layoutInflater, textWatcher, searchEditorActionListener)
            }
            // The header comes first so the search row stays at position 0, which
            // `LibraryHeaderAdapter` and `notifyItemChanged(0)` depend on.
            recyclerView?.adapter = ConcatAdapter(ConcatAdapter.Config.DEFAULT, libraryHeaderAdapter, libraryAdapter)
        } else {
            recyclerView?.adapter = libraryAdapter
        }
    }

    /**
     * On landscape phones the list is not hidden, because the search field sits inside it; the
     * message is shown in the header row instead.
     */
    override fun onNoLibrariesFound(messageType: MessageType) {
        if (!isVisible) {
            return
        }

        progress?.visibility = View.GONE

        recyclerView?.isFocusable = false
        recyclerView?.isFocusableInTouchMode = false

        if (isLandscapeSmartPhone()) {
            recyclerView?.apply {
                stopScroll()
                // RecyclerView rejects adapter changes while it computes a layout, so the update
                // is posted to run afterwards.
                if (isComputingLayout) {
                    post { updateNoLibrariesFound(this@ForgotEmailFragment, this, messageType) }
                } else {
                    updateNoLibrariesFound(this@ForgotEmailFragment, this, messageType)
                }
            }
        } else {
            // INVISIBLE keeps the list's space in the layout while the message is shown or hidden
            // according to the message type.
            recyclerView?.visibility = View.INVISIBLE
            when (messageType) {
                MessageType.NO_MESSAGE -> noLibraryFoundMessage?.visibility = View.GONE
                MessageType.EMPTY_SEARCH_RESULT_MESSAGE -> {
                    noLibraryFoundMessage?.text = getString(R.string.registration_no_libraries_found)
                    noLibraryFoundMessage?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Does nothing here; the back button reaches `callback` through `onBackClick`.
     */
    override fun onBackButtonSelected(controller: EmailPasswordController) {
    }

    /**
     * Hides the keyboard before recording the tapped library and its row position.
     */
    internal fun onLibrarySelected(library: UILibrary?, position: Int) {
        context.closeKeyboard(librarySearch)

        setSelectedLibrary(library, position)
    }

    /**
     * Each failure callback hides the curtain shown by the find-account click, then shows a dialog
     * with the message and an OK label; `onFoundAccountSuccess` only hides the curtain.
     */
    override fun onFoundAccountFailure(error: String) {
        hideWaitingCurtain()
        showHooplaDialog(null, error, getString(R.string.ok_button_label), 1005)
    }

    override fun onFoundAccountSuccess() {
        hideWaitingCurtain()
    }

    override fun onNoLibraryCardEntered() {
        hideWaitingCurtain()
        val message = getString(R.string.forgot_email_no_library_card_entered)
        showHooplaDialog(null, message, getString(R.string.ok_button_label), 1005)
    }

    override fun onNoLibrarySelected() {
        hideWaitingCurtain()
        val message = getString(R.string.forgot_email_no_library_selected)
        showHooplaDialog(null, message, getString(R.string.ok_button_label), 1005)
    }

    override fun onGenericError() {
        hideWaitingCurtain()
        val message = getString(R.string.generic_error)
        showHooplaDialog(null, message, getString(R.string.ok_button_label), 1005)
    }

    /**
     * Handled like a denied permission: a nearby search runs without a location.
     */
    override fun onGPSUnavailable() {
        callback?.searchForNearbyLibraries(null)
    }

    /**
     * Stored in the arguments so that `inflateView` and `onLibrariesLoaded` can restore the
     * selection after recreation; `(null, -1)` clears it.
     */
    internal fun setSelectedLibrary(library: UILibrary?, checkedPosition: Int) {
        selectedLibrary = library
        arguments = fragmentArguments.apply {
            putInt(KEY_CHECKED_POSITION, checkedPosition)
            putSerializable(KEY_SELECTED_LIBRARY, library)
        }
    }

    /**
     * On screens smaller than large, TalkBack turns off nested scrolling in the list, so the outer
     * scroll view handles scrolling and IME insets; without TalkBack, nested scrolling is on and
     * the scroll view fills the viewport. Then hints and a button role are set for accessibility
     * services.
     */
    private fun createTalkBackFeatures() {
        if (requireContext().resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            if (requireContext().isTalkBackOn()) {
                recyclerView?.apply {
                    foregroundGravity = Gravity.TOP
                    isNestedScrollingEnabled = false
                    setHasFixedSize(false)
                    clipToPadding = false
                }

                scrollView?.let { applyImeToScroller(it) }
            } else {
                scrollView?.isFillViewport = true

                recyclerView?.apply {
                    isNestedScrollingEnabled = true
                    setHasFixedSize(false)
                    clipToPadding = false
                }
            }
        }

        if (!isLandscapeSmartPhone()) {
            librarySearch?.let {
                ViewCompat.setAccessibilityDelegate(it, object : AccessibilityDelegateCompat() {
                    override fun onInitializeAccessibilityNodeInfo(
                        host: View,
                        info: AccessibilityNodeInfoCompat
                    ) {
                        super.onInitializeAccessibilityNodeInfo(host, info)

                        // The hint is read through the fragment's current view, so it is null once
                        // that view is gone.
                        info.hintText = view?.context?.getString(R.string.registration_search_hint)
                    }
                })
            }
        }

        libraryCardInput?.let {
            ViewCompat.setAccessibilityDelegate(it, object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                    super.onInitializeAccessibilityNodeInfo(host, info)

                    info.hintText = view?.context?.getString(R.string.login_user_id_hint)
                }
            })
        }

        // Reporting the Button class name makes accessibility services announce this TextView as a
        // button.
        ViewCompat.setAccessibilityDelegate(findAccountBtn, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfoCompat
            ) {
                super.onInitializeAccessibilityNodeInfo(host, info)

                info.className = Button::class.java.name
            }
        })
    }

    private fun displayWaitingCurtain() {
        spinner?.visibility = View.VISIBLE
        curtain?.visibility = View.VISIBLE
    }

    fun hideWaitingCurtain() {
        spinner?.visibility = View.GONE
        curtain?.visibility = View.GONE
    }

    /**
     * Given to the header row's EditText; declared as a property, so it exists before `onResume`
     * can create the header adapter.
     */
    private val searchEditorActionListener = TextView.OnEditorActionListener { v, actionId, event ->
        onSearchEditorAction(this, v, actionId, event)
    }

    /**
     * A single-row adapter for the landscape-phone search header. It holds the query and the
     * message flag, pushes them to the row on bind, and attaches its listeners on attach and
     * removes them on detach, so a detached row starts no searches.
     */
    private class LibraryHeaderAdapter(
        private val layoutInflater: LayoutInflater,
        private val textWatcher: TextWatcher,
        private val searchEditorActionListener: TextView.OnEditorActionListener
    ) : RecyclerView.Adapter<LibraryHeaderAdapter.ViewHolder>() {
        var searchText: String = ""

        var showNoLibraryFoundMessage: Boolean = false

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(layoutInflater.inflate(R.layout.library_search_header_layout, parent, false))
        }

        override fun getItemCount(): Int {
            return 1
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            when (position) {
                0 -> holder.searchText(searchText, showNoLibraryFoundMessage)
            }
        }

        override fun onViewAttachedToWindow(holder: ViewHolder) {
            holder.init(textWatcher, searchEditorActionListener)
        }

        override fun onViewDetachedFromWindow(holder: ViewHolder) {
            holder.unsubscribe(textWatcher)
        }

        class ViewHolder(row: View) : RecyclerView.ViewHolder(row) {
            private val librarySearch: AppCompatEditText = row.findViewById(R.id.search)

            private val searchHintDescription: TextView = row.findViewById(R.id.search_hint_description)

            private val noLibraryFoundMessage: TextView = row.findViewById(R.id.no_library_found_message)

            fun init(textWatcher: TextWatcher, onEditorActionListener: TextView.OnEditorActionListener) {
                librarySearch.addTextChangedListener(textWatcher)
                librarySearch.setOnEditorActionListener(onEditorActionListener)
            }

            fun unsubscribe(textWatcher: TextWatcher) {
                librarySearch.removeTextChangedListener(textWatcher)
                librarySearch.setOnEditorActionListener(null)
            }

            /**
             * Text is replaced only when it differs, so a rebind caused by the user's own typing
             * keeps the cursor and does not fire the watcher again.
             */
            fun searchText(text: String, showNoLibraryFoundMessage: Boolean) {
                if (text != librarySearch.text.toString()) {
                    librarySearch.text = SpannableStringBuilder(text)
                }
                librarySearch.requestLayout()
                searchHintDescription.requestLayout()
                noLibraryFoundMessage.apply {
                    visibility = if (showNoLibraryFoundMessage) View.VISIBLE else View.GONE
                    requestLayout()
                }
            }
        }
    }

    /**
     * Styles the selected row in accent bold; a click marks the row as checked, then reports the
     * item and its position to the fragment.
     */
    private class LibraryAdapter(
        inflater: LayoutInflater,
        checkedPosition: Int,
        items: List<UILibrary>,
        private val callback: (UILibrary?, Int) -> Unit
    ) : com.soldavo.android.adapter.LibraryAdapter(inflater, checkedPosition, items, true) {
        override fun isItemSelectedTextColorAccentAndBold(): Boolean {
            return true
        }

        override fun getItemOnClickListener(position: Int): View.OnClickListener {
            return View.OnClickListener {
                setCheckedPosition(position)
                callback(getItem(position), position)
            }
        }
    }

    companion object {
        private const val KEY_CHECKED_POSITION = "KEY_CHECKED_POSITION"
        private const val KEY_SELECTED_LIBRARY = "KEY_SELECTED_LIBRARY"
        private const val KEY_LIBRARY_SEARCH_TEXT = "KEY_LIBRARY_SEARCH_TEXT"
        private const val KEY_LIBRARY_CARD_TEXT = "KEY_LIBRARY_CARD_TEXT"

        /**
         * Only the search action is consumed (returns true); other actions return false so default
         * handling continues. A search clears the selection and queries with `false`, unlike
         * typing, which passes `true`.
         */
        private fun onLibrarySearchAction(v: View, fragment: ForgotEmailFragment, textView: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                v.context.closeKeyboard(fragment.librarySearch)
                fragment.setSelectedLibrary(null, -1)
                fragment.callback?.searchForLibraries(fragment.librarySearch?.text.toString(), false)
                return true
            }
            return false
        }

        /**
         * The curtain goes up before the request; one of the success, failure or error callbacks
         * takes it down.
         */
        private fun onFindAccountClick(fragment: ForgotEmailFragment, v: View?) {
            fragment.displayWaitingCurtain()
            fragment.callback?.onFindAccount(fragment.selectedLibrary, fragment.libraryCardInput?.text.toString())
        }

        private fun onBackClick(fragment: ForgotEmailFragment, v: View?) {
            fragment.callback?.onForgotEmailBackButtonSelected()
        }

        /**
         * Removes the list rows but keeps the header row, then rebinds the header only when the
         * flag changes: EMPTY_SEARCH_RESULT_MESSAGE sets it to true, NO_MESSAGE to false.
         */
        private fun updateNoLibrariesFound(fragment: ForgotEmailFragment, recyclerView: RecyclerView, messageType: MessageType) {
            if (fragment::libraryAdapter.isInitialized) {
                (recyclerView.adapter as? ConcatAdapter)?.removeAdapter(fragment.libraryAdapter)
            }
            val newState = messageType == MessageType.EMPTY_SEARCH_RESULT_MESSAGE
            fragment.libraryHeaderAdapter.apply {
                if (showNoLibraryFoundMessage != newState) {
                    showNoLibraryFoundMessage = newState
                    notifyItemChanged(0)
                }
            }
        }

        private fun searchLibrariesFromSavedText(fragment: ForgotEmailFragment, text: String) {
            fragment.callback?.searchForLibraries(text, true)
        }

        private fun requestFocusOnView(vw: View) {
            vw.requestFocus()
        }

        /**
         * Same flow as `onLibrarySearchAction`, but reads the edited view itself, because the
         * header row's EditText is not a fragment field.
         */
        private fun onSearchEditorAction(fragment: ForgotEmailFragment, v: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                fragment.context.closeKeyboard(v as? EditText)
                fragment.setSelectedLibrary(null, -1)
                fragment.callback?.searchForLibraries((v as? EditText)?.text.toString(), false)
                return true
            }
            return false
        }
    }
}

// hides the soft keyboard; any failure (including a missing context) is ignored
private fun Context?.closeKeyboard(view: View?) {
    try {
        (this?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view?.windowToken, 0)
    } catch (e: Throwable) {
    }
}
