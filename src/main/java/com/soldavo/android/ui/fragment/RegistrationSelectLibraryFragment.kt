/*
 * Lets the user pick a library during registration, either by typing a search or from a list of
 * nearby libraries. onResume either reruns a saved search or asks the location adapter for a
 * position. The location answer, a denial or missing GPS all lead to
 * callback.searchForNearbyLibraries, and results come back through onLibrariesLoaded or
 * onNoLibrariesFound. The chosen library, its list position and the search text are copied into
 * the fragment arguments so they survive re-creation. On landscape smartphones the search box is
 * the first row of the list, joined to the results by a ConcatAdapter; elsewhere it is a
 * standalone EditText.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity
import android.content.res.Configuration
import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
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
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.ui.util.AccessibilityDelegateById
import com.soldavo.android.R
import com.soldavo.android.bean.UILibrary
import com.soldavo.android.ui.widget.BoldTextView
import com.soldavo.android.ui.widget.RegularTextView
import com.soldavo.android.ui.widget.SemiboldTextView
import com.soldavo.android.ui.util.isTalkBackOn
import com.soldavo.android.ui.util.applyImeToScroller
import com.soldavo.android.ui.util.showHooplaDialog
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.controller.registration.LocationAdapter
import com.soldavo.android.controller.registration.MessageType
import com.soldavo.android.controller.registration.RegistrationController
import com.soldavo.android.controller.registration.RegistrationControllerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.registration.RegistrationSelectLibraryView
import com.soldavo.android.ui.util.WindowUtils

/**
 * Passes itself as the LocationAdapter.Callback in requestLocation, so location outcomes arrive in
 * onLocationFound, onGPSUnavailable and the permission methods.
 */
class RegistrationSelectLibraryFragment : RegistrationFragment(), RegistrationSelectLibraryView, LocationAdapter.Callback {
    companion object {
        /**
         * Argument key for the index of the checked row, with -1 meaning none; LibraryAdapter
         * reads it when results arrive.
         */
        const val KEY_CHECKED_POSITION = "KEY_CHECKED_POSITION"
        /**
         * Argument key for the serialized UILibrary, read back into selectedLibrary in
         * onViewCreated.
         */
        const val KEY_SELECTED_LIBRARY = "KEY_SELECTED_LIBRARY"

        /**
         * Argument key for the latest non-empty search text, restored in onViewCreated so that
         * onResume reruns the search.
         */
        private const val KEY_SEARCH_TEXT = "KEY_SEARCH_TEXT"
    }

    /**
     * Null until a row is tapped or a selection is restored; it is cleared when the search text
     * changes or a search is submitted. Next passes it as-is, so it may be null.
     */
    private var selectedLibrary: UILibrary? = null

    private var recyclerView: RecyclerView? = null
    private var noLibraryFoundMessage: TextView? = null

    private var progress: ProgressBar? = null
    private var search: EditText? = null
    private var requestHooplaButton: SemiboldTextView? = null

    private var libraryAdapter: LibraryAdapter? = null
    /**
     * An empty value makes onResume request a location instead of searching.
     */
    private var searchText: String = ""

    private lateinit var scrollView: NestedScrollView

    private lateinit var nxtBtn: BoldTextView
    /**
     * Assigned only in onResume on landscape smartphones; setSearchText touches it only under the
     * same condition.
     */
    private lateinit var libraryHeaderAdapter: LibraryHeaderAdapter

    /**
     * On screens below the LARGE size bucket, chooses how the list scrolls: with TalkBack the
     * outer scroll view scrolls every row, and without it the list scrolls nested inside a
     * viewport-filling scroll view. Larger screens keep the layout's settings.
     */
    private fun createTalkBackFeatures() {
        // Check screen size and TalkBack status.
        if (requireContext().resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            if (requireContext().isTalkBackOn()) {
                recyclerView?.let {
                    val params = it.layoutParams
                    // With wrap_content height the RecyclerView lays out all rows at once, so the
                    // outer scroll view can reach each one.
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    it.layoutParams = params
                    it.isNestedScrollingEnabled = false
                    it.setHasFixedSize(false)
                    it.clipToPadding = false
                }
                applyImeToScroller(scrollView)
            } else {
                scrollView.isFillViewport = true
                recyclerView?.let {
                    it.isNestedScrollingEnabled = true
                    it.setHasFixedSize(false)
                    it.clipToPadding = false
                }
            }
        }

        // Next is a styled text view; reporting the Button class makes screen readers announce it
        // as a button.
        ViewCompat.setAccessibilityDelegate(nxtBtn, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.className = Button::class.java.name
            }
        })

        // On landscape smartphones the search box used is the one in the header row, so this
        // layout's box gets no delegate.
        if (!isLandscapeSmartPhone) {
            search?.let {
                ViewCompat.setAccessibilityDelegate(
                    it,
                    object : AccessibilityDelegateCompat() {
                        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                            super.onInitializeAccessibilityNodeInfo(host, info)
                            info.className = EditText::class.java.name
                        }
                    }
                )
            }
        }
    }

    /**
     * Only finds and caches views; click listeners are attached later in onViewCreated.
     */
    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.registration_select_library, container, false)

        (view.findViewById<View>(R.id.registration_tablet_bg) as? ImageView)?.let {
            // The safe cast skips image loading when the layout has no ImageView with this id.
            Framework.imageLoader.with(context).load(R.drawable.content_titles_bg_v5).into(it)
        }

        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView?.let {
            recyclerView -> recyclerView.layoutManager = LinearLayoutManager(context)
        }

        noLibraryFoundMessage = view.findViewById<TextView>(R.id.no_library_found_message)
        progress = view.findViewById<ProgressBar>(R.id.progress)
        search = view.findViewById<EditText>(R.id.search)
        scrollView = view.findViewById<NestedScrollView>(R.id.registration_select_library_inner_sv)

        callback?.onRegistrationSelectLibraryDisplayed()

        requestHooplaButton = view.findViewById<SemiboldTextView>(R.id.missing_library_link)
        // The cast requires the layout's next view to be a BoldTextView.
        nxtBtn = view.findViewById(R.id.next) as BoldTextView

        return view
    }

    /**
     * The controller must be a RegistrationControllerImpl, or the cast throws.
     */
    override fun onBackButtonSelected(controller: RegistrationController) {
        (controller as RegistrationControllerImpl).businessAnalyticsService.onBackButtonSelected(
                BusinessAnalyticsViewName.REGISTRATION_FIND_LIBRARY)
    }

    /**
     * Without GPS the nearby search still runs, with a null location.
     */
    override fun onGPSUnavailable() {
        callback?.searchForNearbyLibraries(null)
    }

    /**
     * Results that arrive while the fragment is not visible are dropped. The new adapter starts
     * with the checked index saved in the arguments, so a restored selection stays highlighted.
     */
    override fun onLibrariesLoaded(listOfLibraries: List<UILibrary>) {
        if (!isVisible) return

        progress?.visibility = View.GONE
        noLibraryFoundMessage?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE

        removeLibraryAdapterSafely()

        val adapter = LibraryAdapter(
                layoutInflater,
                arguments?.getInt(KEY_CHECKED_POSITION, -1) ?: -1,
                listOfLibraries,
                ::onLibrarySelected
        )
        // On landscape smartphones the results follow the header row; the safe cast skips the add
        // if onResume has not yet installed a ConcatAdapter.
        if (isLandscapeSmartPhone) {
            (recyclerView?.adapter as? ConcatAdapter)?.addAdapter(adapter)
        } else {
            recyclerView?.adapter = adapter
        }
        // Kept so the next load or empty result can remove it from the ConcatAdapter.
        libraryAdapter = adapter

        // Announce the number of libraries found to screen readers
        recyclerView?.announceForAccessibility(
                resources.getQuantityString(
                        R.plurals.libraries_found_announcement,
                        listOfLibraries.size,
                        listOfLibraries.size
                )
        )
    }

    /**
     * Location updates stop only once a real location arrives; a null location still triggers the
     * search but leaves the callback registered.
     */
    override fun onLocationFound(location: Location?) {
        if (location != null) {
            callback?.locationAdapter?.unregisterLocationCallback()
        }
        callback?.searchForNearbyLibraries(location)
    }

    /**
     * A permission that was already denied is handled like a fresh denial.
     */
    override fun onLocationPermissionAlreadyDenied() = onLocationPermissionDenied()

    override fun onLocationPermissionDenied() {
        callback?.searchForNearbyLibraries(null)
    }

    /**
     * Ignored while not visible. Both cases update the fragment layout's message view, not the
     * header row's copy, which LibraryHeaderAdapter always hides.
     */
    override fun onNoLibrariesFound(messageType: MessageType) {
        if (!isVisible) return

        progress?.visibility = View.GONE

        val alternateMessageText = getString(R.string.registration_no_libraries_found)
        if (!isLandscapeSmartPhone) {
            // INVISIBLE keeps the list's space in the layout while its old rows are hidden.
            recyclerView?.visibility = View.INVISIBLE
        } else {
            // On landscape smartphones the results adapter is removed so that only the search
            // header row remains.
            removeLibraryAdapterSafely()
        }

        // Update Search View Panel
        when (messageType) {
            MessageType.EMPTY_SEARCH_RESULT_MESSAGE -> {
                noLibraryFoundMessage?.text = alternateMessageText
                noLibraryFoundMessage?.visibility = View.VISIBLE
                noLibraryFoundMessage?.announceForAccessibility(
                    alternateMessageText
                )
            }
            MessageType.NO_MESSAGE -> {
                // The message stays hidden, but screen readers still hear the no-results text.
                noLibraryFoundMessage?.visibility = View.GONE
                // Announce even if no message for Accessibility
                noLibraryFoundMessage?.announceForAccessibility(alternateMessageText)
            }
        }
    }

    override fun onNoLibrarySelected() {
        val message = getString(R.string.registration_no_library_selected)
        showHooplaDialog(null, message, getString(R.string.ok_button_label), 1005)
    }

    /**
     * Stops location updates and detaches the watcher, so text set during restore or onResume does
     * not start a search.
     */
    override fun onPause() {
        super.onPause()
        callback?.locationAdapter?.unregisterLocationCallback()
        search?.removeTextChangedListener(textWatcher)
    }

    override fun onResume() {
        super.onResume()
        // A fresh header and ConcatAdapter are built on each resume; results reappear only after
        // the search or location lookup answers. The header forwards typing to the same
        // textWatcher.
        if (isLandscapeSmartPhone) {
            libraryHeaderAdapter = LibraryHeaderAdapter(layoutInflater, textWatcher, searchEditorActionListener)
            recyclerView?.adapter = ConcatAdapter(
                    ConcatAdapter.Config.Builder().build(), libraryHeaderAdapter)
        }

        // The text is set before the watcher is attached in the last step, so restoring it does
        // not fire an incremental search; the one explicit search below runs instead.
        if (!searchText.isEmpty()) {
            setSearchText(searchText)
            callback?.searchForLibraries(searchText, false)
        } else {
            requestLocation()
        }
        search?.addTextChangedListener(textWatcher)
    }

    /**
     * Runs before onResume, so searchText is restored from the arguments before onResume decides
     * whether to search or request a location.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        WindowUtils.adjustAndTintSystemBars(view.findViewById(R.id.root),
                view.findViewById(R.id.status_bar_shim), view.findViewById(R.id.nav_bar_shim),
                view.findViewById(R.id.nav_bar_shim_side_start), view.findViewById(R.id.nav_bar_shim_side_end),
                activity)

        (arguments?.getSerializable(KEY_SELECTED_LIBRARY) as? UILibrary)?.run {
            selectedLibrary = this
        }

        (arguments?.getString(KEY_SEARCH_TEXT) as? String)?.run {
            // Only the saved text is restored here; the checked position is read later by
            // LibraryAdapter.
            searchText = this
        }
        // Click Listeners
        view.findViewById<View>(R.id.missing_library_link).setOnClickListener {
            callback?.onMissingLibrary()
        }
        // Forwards the current selection, which can be null.
        view.findViewById<View>(R.id.next).setOnClickListener {
            callback?.selectLibrary(selectedLibrary)
        }
        view.findViewById<View>(R.id.back).setOnClickListener {
            callback?.onSelectLibraryBackButtonSelected()
        }

        search?.setOnEditorActionListener(searchEditorActionListener)

        // In landscape, step_count must be a RegularTextView; it gets a spoken step description.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val stepCount = view.findViewById(R.id.step_count) as RegularTextView
            stepCount.contentDescription = stepCount.resources.getString(R.string.step_count_2_of_4)
        }
        createTalkBackFeatures()
    }

    /**
     * Shared by the standalone box and the header row's box. Other IME actions return false and
     * keep their default handling. It does not update searchText; only the watcher does.
     */
    private val searchEditorActionListener = TextView.OnEditorActionListener { v, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // hide virtual keyboard
            val searchView = v as? EditText
            // When the fragment is detached, context is null and the non-null cast throws; the
            // catch lets the search run anyway.
            try {
                (context?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(searchView?.windowToken, 0)
            } catch (ignore: Throwable) {
            }

            // A submitted search clears the selection and the saved checked index (-1).
            setSelectedLibrary(null, -1)

            callback?.searchForLibraries(searchView?.text.toString(), false)

            true
        } else {
            false
        }
    }

    /**
     * Does nothing once search text exists. It passes this fragment as the callback and supplies
     * the permission explanation text.
     */
    private fun requestLocation() {
        if (searchText.isEmpty()) {
            callback?.locationAdapter?.let {
                val message = resources.getString(
                        R.string.registration_nearby_location_permission_explanation
                )
                it.requestLocation(this, message, 30000L)
            }
        }
    }

    /**
     * Empty text is ignored. On landscape smartphones the text goes to the header adapter and row
     * 0 is rebound, where setSearchBoxText writes it without firing the watcher. Elsewhere the box
     * is filled and the cursor moved to the end.
     */
    private fun setSearchText(searchText: String) {
        if (searchText.isNotEmpty()) {
            if (isLandscapeSmartPhone) {
                libraryHeaderAdapter.searchText = searchText
                libraryHeaderAdapter.notifyItemChanged(0)
            } else {
                search?.setText(searchText)
                search?.setSelection(searchText.length)
            }
        }
    }

    /**
     * Only afterTextChanged acts. Clearing the box does nothing: for "a" → "" no search runs and
     * searchText stays "a". For "ab" → "a" an incremental search for "a" runs.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            if (s == null || s.isNotEmpty()) {
                progress?.visibility = View.GONE

                // Text equal to the last value keeps the current selection.
                if (s.toString() != searchText) {
                    setSelectedLibrary(null, -1)
                }
                searchText = s.toString()
                saveSearchText(searchText)
                callback?.searchForLibraries(searchText, true)
            }
        }
    }

    /**
     * Writes into the bundle from fragmentArguments and reassigns it, so the text survives
     * re-creation.
     */
    private fun saveSearchText(text: String) {
        arguments = fragmentArguments.also {
            it.putString(KEY_SEARCH_TEXT, text)
        }
    }

    /**
     * Mirrors the selection into the arguments; (null, -1) clears both, so the next LibraryAdapter
     * starts with no checked row.
     */
    private fun setSelectedLibrary(selectedLibrary: UILibrary?, position: Int) {
        this.selectedLibrary = selectedLibrary
        val arguments = fragmentArguments
        arguments.putInt(KEY_CHECKED_POSITION, position)
        arguments.putSerializable(KEY_SELECTED_LIBRARY, selectedLibrary)
        this.arguments = arguments
    }

    /**
     * Recomputed on each read; false while the fragment has no activity.
     */
    private val isLandscapeSmartPhone: Boolean
        get() = activity?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE && smartphone

    /**
     * Passed to LibraryAdapter as its selection callback; hides the keyboard, then records the
     * choice.
     */
    internal fun onLibrarySelected(library: UILibrary?, position: Int) {
        val context = context
        val searchView = search
        try {
            (context?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                searchView?.windowToken, 0)
        } catch (ignore: Throwable) {
        }

        setSelectedLibrary(library, position)
    }

    /**
     * Removal works only on a ConcatAdapter. With a plain LibraryAdapter the cast fails and
     * nothing happens, and onLibrariesLoaded simply replaces it.
     */
    private fun removeLibraryAdapterSafely() {
        val adapterToRemove = libraryAdapter ?: return
        val recyclerViewToRemoveFrom = recyclerView ?: return
        recyclerViewToRemoveFrom.stopScroll()
        // RecyclerView rejects adapter changes during a layout pass, so removal is posted. The
        // lambda captures the old adapter, so a newer one assigned meanwhile is not removed.
        if (recyclerViewToRemoveFrom.isComputingLayout) {
            // Defer the removal until the current layout pass has finished.
            recyclerViewToRemoveFrom.post {
                (recyclerViewToRemoveFrom.adapter as? ConcatAdapter)?.removeAdapter(adapterToRemove)
            }
        } else {
            (recyclerViewToRemoveFrom.adapter as? ConcatAdapter)?.removeAdapter(adapterToRemove)
        }
    }

    /**
     * Shows one row per library, with at most one row checked (checkedPosition). A tap updates the
     * index, reports the library and rebinds every row.
     */
    class LibraryAdapter(
        private val inflater: LayoutInflater,
        private var checkedPosition: Int,
        private val libraries: List<UILibrary>,
        private val selectedCallback: (UILibrary, Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.registration_library_list_item, parent, false)
            return LibraryViewHolder(view)
        }

        override fun getItemCount(): Int {
            return libraries.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as LibraryViewHolder
            val library = libraries[position]
            val isChecked = position == checkedPosition

            viewHolder.name.text = library.name
            val location = library.city + ", " + library.state
            viewHolder.location.text = location
            viewHolder.check.visibility = if (isChecked) View.VISIBLE else View.GONE

            if (position % 2 == 0) {
                viewHolder.itemView.setBackgroundResource(R.color.alt_item_bg)
            } else {
                viewHolder.itemView.setBackgroundResource(R.color.day_night_container_bg)
            }

            // Content description for TalkBack
            val itemNumberDescription = (position + 1).toString() + " of " + itemCount.toString()
            // For position 0 of 5 this gives "Name City State. 1 of 5. Checked" for a checked row.
            val libraryContentDescription = { checkedLabel: String -> library.name + " " + library.city + " " + library.state + ". " + itemNumberDescription + ". " + checkedLabel }

            viewHolder.itemView.setContentDescription(if (isChecked) libraryContentDescription("Checked") else libraryContentDescription("Unchecked"))

            viewHolder.itemView.isSelected = isChecked

            ViewCompat.setAccessibilityDelegate(viewHolder.itemView,
                    AccessibilityDelegateById(13))

            // The listener captures the position of this bind; rebinding replaces it.
            viewHolder.itemView.setOnClickListener({ _ ->
                checkedPosition = position
                selectedCallback(library, position)
                // A full rebind is needed so the previously checked row loses its mark.
                notifyDataSetChanged()
            })
        }
    }

    /**
     * The casts require these ids to be TextViews in the row layout.
     */
    class LibraryViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.library_name) as TextView
        val location: TextView = itemView.findViewById(R.id.location) as TextView
        val check: View = itemView.findViewById(R.id.check)
    }

    /**
     * Supplies the single search row placed first in the ConcatAdapter on landscape smartphones.
     */
    class LibraryHeaderAdapter(
            val inflater: LayoutInflater,
            private val textWatcher: TextWatcher,
            private val searchEditorActionListener: TextView.OnEditorActionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Text shown on each bind; the holder updates it as the user types, so a rebind does not
         * lose the input.
         */
        var searchText: String = ""

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.registration_select_library_header, parent, false)
            return HeaderViewHolder(this, view, textWatcher, searchEditorActionListener)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as HeaderViewHolder
            viewHolder.libraryNotFoundMessage.visibility = View.GONE
            viewHolder.setSearchBoxText(searchText)
        }

        override fun getItemCount(): Int {
            return 1
        }

        /**
         * Wraps the fragment's watcher behind a suppress flag, so text set by code is not mistaken
         * for user input.
         */
        class HeaderViewHolder internal constructor(adapter: LibraryHeaderAdapter, view: View, watcher: TextWatcher, listener: TextView.OnEditorActionListener) : RecyclerView.ViewHolder(view) {

            val searchBox: EditText = view.findViewById(R.id.search) as EditText
            val libraryNotFoundMessage = view.findViewById(R.id.no_library_found_message) as TextView
            /**
             * True only during setSearchBoxText.
             */
            var suppress = false

            init {
                searchBox.setOnEditorActionListener(listener)
                // Forwards edits to the given watcher unless they come from setSearchBoxText
                searchBox.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        if (!suppress) {
                            // Stored before forwarding, so a rebind triggered by the search keeps
                            // the typed text.
                            adapter.searchText = s.toString()
                            watcher.afterTextChanged(s)
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                        if (!suppress) {
                            watcher.beforeTextChanged(s, start, count, after)
                        }
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        if (!suppress) {
                            watcher.onTextChanged(s, start, before, count)
                        }
                    }
                })
            }

            /**
             * Skipped when the text already matches, so the cursor is not reset. setText notifies
             * the watchers synchronously, and suppress blocks forwarding during that call.
             */
            fun setSearchBoxText(text: String) {
                if (searchBox.text.toString() != text) {
                    suppress = true
                    searchBox.setText(text)
                    searchBox.setSelection(text.length)
                    suppress = false
                }
            }
        }
    }
}
