/*
 * Builds an advanced search form whose text fields and six single-choice filters are turned into
 * one search request that opens a results screen. On resume the fragment registers as the
 * controller callback and, until a first load succeeds, asks the controller for filter options.
 * onAdvancedSearchDataLoaded then builds the label lists, hides empty filter groups, clears the
 * form and reapplies any selection indexes restored from saved state. Each filter row opens a
 * bottom sheet, and the choice goes through an on...Selected method that updates the row's text,
 * color and content description and the matching API parameter field. A global layout listener,
 * added in onResume and removed in onPause, watches for the soft keyboard and grows a bottom
 * spacer so the form can scroll above it.
 */
package com.soldavo.android.ui.fragment

import com.soldavo.android.analytics.GenericPageLoadEvent
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ScrollView
import android.widget.Space
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.AdvancedSearchData
import com.soldavo.android.bean.LicenseFilterType
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.controller.AdvancedSearchController
import com.soldavo.android.controller.AdvancedSearchControllerImpl
import com.soldavo.android.analytics.onAdvancedSearch
import com.soldavo.android.ui.bottomsheet.RadioGroupBottomSheetDialog
import com.soldavo.android.util.setAccessibilityHeadingRole
import com.soldavo.android.util.updateMaxLinesForHoopla

import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.bean.graphql.AdvanceSearchFilters
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.bean.graphql.DateRange
import kotlin.Pair
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment

class AdvancedSearchFragment : BaseFragment(), AdvancedSearchController.Callback {

    companion object {
        private const val EXTRA_AVAILABILITY_SELECTED_INDEX = "EXTRA_AVAILABILITY_SELECTED_INDEX"
        private const val EXTRA_FORMAT_SELECTED_INDEX = "EXTRA_FORMAT_SELECTED_INDEX"
        private const val EXTRA_BORROW_TYPE_SELECTED_INDEX = "EXTRA_BORROW_TYPE_SELECTED_INDEX"
        private const val EXTRA_RELEASE_DATE_SELECTED_INDEX = "EXTRA_RELEASE_DATE_SELECTED_INDEX"
        private const val EXTRA_DATE_ADDED_SELECTED_INDEX = "EXTRA_DATE_ADDED_SELECTED_INDEX"
        private const val EXTRA_LANGUAGE_SELECTED_INDEX = "EXTRA_LANGUAGE_SELECTED_INDEX"
    }

    /**
     * Created with the fragment and reused across pauses; its callback is set only between
     * onResume and onPause, so load results reach onAdvancedSearchDataLoaded only while resumed.
     */
    private val controller = AdvancedSearchControllerImpl()

    // API parameters
    private var kindId: Long = 0
    /**
     * Set by the date-added filter. It is passed as displayDate both to AdvancedSearchData and to
     * the results fragment.
     */
    private var displayDate = DateRange.ALL
    private var releaseDate = DateRange.ALL
    /**
     * Zero means no language filter: onLanguageSelected writes 0 for index 0 instead of reading
     * the first language entry's value.
     */
    private var languageId: Long = 0
    /**
     * Read from user preferences when the fragment is constructed, and read again on every
     * reset(), so a cleared form always starts from the stored default availability.
     */
    private var availabilityType: AvailabilityType = getUserPreferences().defaultAvailabilityFilter
    private var licenseFilterType = LicenseFilterType.ALL

    // state variables
    private var defaultAvailabilityIndex: Int = 0

    /**
     * -1 marks "nothing restored yet". onAdvancedSearchDataLoaded reapplies a restored
     * availability only when this is at least 0 and differs from the default index.
     */
    private var availabilitySelectedIndex: Int = -1
    /**
     * Each pair holds the shown label first and a per-option content description second. The whole
     * list is passed to the bottom sheet as its options.
     */
    private var availabilityLabels: List<Pair<String, String>> = emptyList()
    private var formatSelectedIndex: Int = 0
    private var formatLabels: List<Pair<String, String>> = emptyList()
    private var borrowSelectedIndex: Int = 0
    private var borrowTypeLabels: List<Pair<String, String>> = emptyList()
    private var releaseDateSelectedIndex: Int = 0
    private var dateAddedSelectedIndex: Int = 0
    /**
     * Shared by the release-date and date-added rows, so both bottom sheets offer the same
     * options, indexed into filters.dateFilters.
     */
    private var dateLabels: List<Pair<String, String>> = emptyList()
    private var languageSelectedIndex: Int = 0
    private var languageLabels: List<Pair<String, String>> = emptyList()
    /**
     * Becomes true on the first successful load and is never cleared, so onResume asks for data
     * only once per fragment instance.
     */
    private var initialized: Boolean = false
    /**
     * Remembers the last keyboard state keyboardOpen acted on, so the spacer is resized only when
     * that state flips.
     */
    private var lastKeyboardOpenState: Boolean = false

    // single instance so the listener added in onResume can be removed in onPause
    private val keyboardLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { keyboardOpen() }

    // views
    private lateinit var availabilitySearch: TextView
    private lateinit var borrowTypeSearch: TextView
    private lateinit var formatSearch: TextView
    private lateinit var languageSearch: TextView
    private lateinit var dateAddedSearch: TextView
    private lateinit var releaseDateSearch: TextView
    private lateinit var keywordSearch: EditText
    private lateinit var titleSearch: EditText
    private lateinit var peopleSearch: EditText
    private lateinit var seriesSearch: EditText
    private lateinit var publisherSearch: EditText
    private lateinit var isbnSearch: EditText
    private lateinit var subjectGenreSearch: EditText

    private lateinit var borrowTypeLabelView: TextView
    private lateinit var availabilityLabelView: TextView
    /**
     * Height is set by keyboardOpen to the height the keyboard covers, or 0, so the last fields
     * can scroll above the keyboard.
     */
    private lateinit var bottomSpacer: Space

    private lateinit var rootView: View
    private lateinit var reset: View
    private lateinit var search: View
    private lateinit var scrollView: ScrollView

    private lateinit var formatLabel: String
    private lateinit var availabilityLabel: String
    private lateinit var borrowTypeLabel: String
    private lateinit var releaseDateLabel: String
    private lateinit var dateAddedLabel: String
    private lateinit var languageLabel: String

    override fun canShowChatAssistantIcon(): Boolean {
        return false
    }

    /**
     * Looks up every view once and stores it in lateinit fields that the rest of the fragment
     * uses. This must run before onResume and before any controller callback touches those fields.
     */
    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.advanced_search, container, false)

        availabilitySearch = view.findViewById(R.id.availability_edit)
        borrowTypeSearch = view.findViewById(R.id.borrow_type_edit)
        formatSearch = view.findViewById(R.id.format_edit)
        languageSearch = view.findViewById(R.id.language_edit)
        dateAddedSearch = view.findViewById(R.id.date_added_edit)
        releaseDateSearch = view.findViewById(R.id.release_date_edit)
        keywordSearch = view.findViewById(R.id.keyword_edit)
        titleSearch = view.findViewById(R.id.title_edit)
        peopleSearch = view.findViewById(R.id.people_edit)
        seriesSearch = view.findViewById(R.id.series_edit)
        publisherSearch = view.findViewById(R.id.publisher_edit)
        isbnSearch = view.findViewById(R.id.isbn_edit)
        subjectGenreSearch = view.findViewById(R.id.subject_genre_edit)

        borrowTypeLabelView = view.findViewById(R.id.borrow_type)
        availabilityLabelView = view.findViewById(R.id.availability)
        bottomSpacer = view.findViewById(R.id.bottom_spacer)

        rootView = view.findViewById(R.id.advanced_search_container)
        reset = view.findViewById(R.id.reset)
        search = view.findViewById(R.id.search)
        scrollView = view.findViewById(R.id.scroll_view)

        // Must follow the lookups above, because it marks availabilityLabelView and
        // borrowTypeLabelView, which would still be uninitialized lateinit fields otherwise.
        setupAccessibilityHeadings(view)

        // Filter rows with no user choice are drawn in the hint color. The on...Selected methods
        // switch a row to primary_text once an option is applied.
        val emptyFilterColor = availabilitySearch.currentHintTextColor
        availabilitySearch.setTextColor(emptyFilterColor)
        formatSearch.setTextColor(emptyFilterColor)
        borrowTypeSearch.setTextColor(emptyFilterColor)
        releaseDateSearch.setTextColor(emptyFilterColor)
        dateAddedSearch.setTextColor(emptyFilterColor)
        languageSearch.setTextColor(emptyFilterColor)

        availabilityLabel = getString(R.string.availability_label)
        formatLabel = getString(R.string.format_label)
        borrowTypeLabel = getString(R.string.borrow_type_label)
        releaseDateLabel = getString(R.string.release_date_label)
        dateAddedLabel = getString(R.string.date_added_label)
        languageLabel = getString(R.string.language)

        // Sent each time the view is inflated, so recreating the view logs the page load again.
        controller.analytics
            .onPageLoaded(GenericPageLoadEvent(BusinessAnalyticsViewName.ADVANCED_SEARCH))

        return view
    }

    /**
     * Gives the display label of the first option, or an empty string when the list is empty; for
     * example, with no license filters the borrow-type row shows "".
     */
    private fun firstOrBlank(filters: List<Pair<String, String>>) = filters.getOrNull(0)?.first ?: ""

    /**
     * Called by the controller with the filter options. It rebuilds the label lists, shows or
     * hides the optional groups, clears the form and reapplies saved choices. Every click listener
     * below captures this call's filters, so a later load replaces them.
     */
    override fun onAdvancedSearchDataLoaded(filters: AdvanceSearchFilters) {
        initialized = true
        defaultAvailabilityIndex = filters.defaultAvailabilityIndex
        // Each option becomes (label, description), where the description formats the label into a
        // filter-specific string resource.
        availabilityLabels = filters.availabilityFilters.map {
            Pair(it.label, getString(R.string.advanced_search_availability_filter_content_description, it.label))
        }

        formatLabels = filters.kindFilters.map {
            Pair(it.label, getString(R.string.advanced_search_format_filter_content_description, it.label))
        }
        borrowTypeLabels = filters.licenseFilters.map {
            Pair(it.label, getString(R.string.advanced_search_borrow_type_filter_content_description, it.label))
        }
        dateLabels = filters.dateFilters.map {
            Pair(it.label, getString(R.string.advanced_search_date_filter_content_description, it.label))
        }
        languageLabels = filters.languageFilters.map {
            Pair(it.label, getString(R.string.advanced_search_language_filter_content_description, it.label))
        }

        // Borrow type and availability are the only groups hidden when the server sends no
        // options. With them hidden, their click listeners cannot be reached through the UI.
        if (borrowTypeLabels.isNotEmpty()) {
            borrowTypeLabelView.visibility = View.VISIBLE
            borrowTypeSearch.visibility = View.VISIBLE
        } else {
            borrowTypeLabelView.visibility = View.GONE
            borrowTypeSearch.visibility = View.GONE
        }

        if (availabilityLabels.isNotEmpty()) {
            availabilityLabelView.visibility = View.VISIBLE
            availabilitySearch.visibility = View.VISIBLE
        } else {
            availabilityLabelView.visibility = View.GONE
            availabilitySearch.visibility = View.GONE
        }

        // Kept before reset() because reset overwrites availabilitySelectedIndex with the default.
        // The other selection indexes are left alone by reset, so they survive to the checks
        // below.
        val restoredAvailabilityIndex = availabilitySelectedIndex
        reset()

        // A restored index equal to the default is skipped, since reset already shows the default
        // availability text and type. Example: default 0 and restored 2 applies option 2; restored
        // -1 (nothing saved) applies nothing.
        if (restoredAvailabilityIndex >= 0 && restoredAvailabilityIndex != defaultAvailabilityIndex) {
            onAvailabilitySelected(restoredAvailabilityIndex, filters)
        }
        // Index 0 is the first option, which reset already shows, so only later choices are
        // reapplied. Each call below also sets the matching API parameter from this load's
        // filters.
        if (formatSelectedIndex > 0) {
            onFormatSelected(formatSelectedIndex, filters)
        }
        if (borrowSelectedIndex > 0) {
            onBorrowTypeSelected(borrowSelectedIndex, filters)
        }
        if (releaseDateSelectedIndex > 0) {
            onReleaseDateSelected(releaseDateSelectedIndex, filters)
        }
        if (dateAddedSelectedIndex > 0) {
            onDateAddedSelected(dateAddedSelectedIndex, filters)
        }
        if (languageSelectedIndex > 0) {
            onLanguageSelected(languageSelectedIndex, filters)
        }

        // The sheet opens with the current index checked. Its onSelected callback routes through
        // onAvailabilitySelected, which keeps text, description and availabilityType in step.
        availabilitySearch.setOnClickListener {
            activity?.let {
                val bottomSheetDialog = RadioGroupBottomSheetDialog(
                    it,
                    availabilityLabel,
                    options = availabilityLabels,
                    selectedIndex = availabilitySelectedIndex,
                    onSelected = { index ->
                        onAvailabilitySelected(index, filters)
                    }
                )
                // Touching outside closes the sheet without calling onSelected, so the current
                // choice is kept.
                bottomSheetDialog.setCanceledOnTouchOutside(true)
                bottomSheetDialog.show()
            }
        }

        formatSearch.setOnClickListener {
            activity?.let {
                val bottomSheetDialog = RadioGroupBottomSheetDialog(
                    it,
                    formatLabel,
                    options = formatLabels,
                    selectedIndex = formatSelectedIndex,
                    onSelected = { index ->
                        onFormatSelected(index, filters)
                    }
                )
                bottomSheetDialog.setCanceledOnTouchOutside(true)
                bottomSheetDialog.show()
            }
        }

        borrowTypeSearch.setOnClickListener {
            activity?.let {
                val bottomSheetDialog = RadioGroupBottomSheetDialog(
                    it,
                    borrowTypeLabel,
                    options = borrowTypeLabels,
                    selectedIndex = borrowSelectedIndex,
                    onSelected = { index ->
                        onBorrowTypeSelected(index, filters)
                    }
                )
                bottomSheetDialog.setCanceledOnTouchOutside(true)
                bottomSheetDialog.show()
            }
        }

        // Both date rows read from dateLabels and filters.dateFilters but keep separate indexes
        // and separate API parameters (releaseDate and displayDate).
        releaseDateSearch.setOnClickListener {
            activity?.let {
                val bottomSheetDialog = RadioGroupBottomSheetDialog(
                    it,
                    releaseDateLabel,
                    options = dateLabels,
                    selectedIndex = releaseDateSelectedIndex,
                    onSelected = { index ->
                        onReleaseDateSelected(index, filters)
                    }
                )
                bottomSheetDialog.setCanceledOnTouchOutside(true)
                bottomSheetDialog.show()
            }
        }

        dateAddedSearch.setOnClickListener {
            activity?.let {
                val bottomSheetDialog = RadioGroupBottomSheetDialog(
                    it,
                    dateAddedLabel,
                    options = dateLabels,
                    selectedIndex = dateAddedSelectedIndex,
                    onSelected = { index ->
                        onDateAddedSelected(index, filters)
                    }
                )
                bottomSheetDialog.setCanceledOnTouchOutside(true)
                bottomSheetDialog.show()
            }
        }

        languageSearch.setOnClickListener {
            activity?.let {
                val bottomSheetDialog = RadioGroupBottomSheetDialog(
                    it,
                    languageLabel,
                    options = languageLabels,
                    selectedIndex = languageSelectedIndex,
                    onSelected = { index ->
                        onLanguageSelected(index, filters)
                    }
                )
                bottomSheetDialog.setCanceledOnTouchOutside(true)
                bottomSheetDialog.show()
            }
        }

        // reset() restores the default availability index but leaves the other indexes as they
        // are. They are zeroed here so each bottom sheet next opens with its first option checked,
        // matching the text reset put on each row.
        reset.setOnClickListener {
            reset()
            availabilitySelectedIndex = defaultAvailabilityIndex
            formatSelectedIndex = 0
            borrowSelectedIndex = 0
            releaseDateSelectedIndex = 0
            dateAddedSelectedIndex = 0
            languageSelectedIndex = 0
        }

        // Reads the seven text inputs when tapped, and the filter values from the fields set by
        // the selection methods, so whatever the rows show is what gets searched.
        search.setOnClickListener {
            val keyword = keywordSearch.text.toString()
            val people = peopleSearch.text.toString()
            val subjectGenre = subjectGenreSearch.text.toString()
            val isbn = isbnSearch.text.toString()
            val publisher = publisherSearch.text.toString()
            val series = seriesSearch.text.toString()
            val title = titleSearch.text.toString()
            // Only PPU and EST map to a concrete LicenseType. ALL, and any other filter value,
            // sends LicenseType.NONE.
            val licenseType = when (licenseFilterType) {
                LicenseFilterType.PPU -> LicenseType.PPU
                LicenseFilterType.EST -> LicenseType.EST
                else -> LicenseType.NONE
            }

            // Arguments are positional. Their order here and in newSearchResultsFragment must
            // match each constructor's parameter order, or values land in the wrong fields, which
            // matters most for the two DateRange and two Long values.
            val advancedSearchData = AdvancedSearchData(
                keyword,
                people,
                subjectGenre,
                displayDate,
                isbn,
                kindId,
                languageId,
                publisher,
                releaseDate,
                series,
                title,
                availabilityType,
                licenseType
            )
            // The same search data is logged to analytics and then used to open the results screen
            // on top of this one. The form keeps its state, so going back shows the same filters.
            val businessAnalyticsService = controller.framework.businessAnalyticsService
            businessAnalyticsService.onAdvancedSearch(advancedSearchData)
            fragmentHost.addFragment(
                FragmentFactory.newSearchResultsFragment(
                    keyword,
                    people,
                    subjectGenre,
                    displayDate,
                    isbn,
                    kindId,
                    languageId,
                    publisher,
                    releaseDate,
                    series,
                    title,
                    availabilityType,
                    licenseType
                )
            )
        }
    }

    /**
     * A failed load leaves initialized false, so the next onResume asks the controller again.
     */
    override fun onAdvanceSearchDataLoadFailed(error: String) = onError(error)

    /**
     * Does nothing when the fragment has no activity. The snackbar is attached to the window's
     * decor view rather than to the fragment's own layout.
     */
    fun onError(error: String) {
        activity?.let {
            val snackbar = Snackbar.make(it.window.decorView, error, Snackbar.LENGTH_LONG)
            snackbar.updateMaxLinesForHoopla()
            // The empty action just gives the snackbar an OK button; tapping a snackbar action
            // dismisses it.
            snackbar.setAction(R.string.ok_button_label) {
                // no op
            }
            snackbar.show()
        }
    }

    /**
     * Clearing controller.callback means controller callbacks arrive only while the fragment is
     * resumed. The same listener instance added in onResume is removed here.
     */
    override fun onPause() {
        super.onPause()
        controller.callback = null
        rootView.viewTreeObserver?.removeOnGlobalLayoutListener(keyboardLayoutListener)
    }

    override fun onResume() {
        super.onResume()
        fragmentHost.setupToolbarForNonNavigationFragment()
        fragmentHost.hostToolbar?.setTitle(R.string.advanced_search)
        // The callback is set before the load request, so the result can be delivered to this
        // fragment.
        controller.callback = this
        // Reloading would call reset() and wipe the typed text, so data is fetched only until the
        // first load succeeds, for example not when returning from the results screen.
        if (!initialized) {
            controller.loadAdvancedSearchData()
        }
        // Paired with the removal in onPause, which must pass the same keyboardLayoutListener
        // instance for the removal to match.
        rootView.viewTreeObserver?.addOnGlobalLayoutListener(keyboardLayoutListener)
    }

    /**
     * Only the selection indexes are saved; the API parameter fields are rebuilt from them when
     * data loads. The text inputs are not written here.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(EXTRA_AVAILABILITY_SELECTED_INDEX, availabilitySelectedIndex)
        outState.putInt(EXTRA_FORMAT_SELECTED_INDEX, formatSelectedIndex)
        outState.putInt(EXTRA_BORROW_TYPE_SELECTED_INDEX, borrowSelectedIndex)
        outState.putInt(EXTRA_RELEASE_DATE_SELECTED_INDEX, releaseDateSelectedIndex)
        outState.putInt(EXTRA_DATE_ADDED_SELECTED_INDEX, dateAddedSelectedIndex)
        outState.putInt(EXTRA_LANGUAGE_SELECTED_INDEX, languageSelectedIndex)
    }

    /**
     * Restored before the next onResume, so a reload after recreation can reapply these indexes.
     * getInt yields 0 for a missing key, which the loader treats as the first option, except
     * availability where 0 is compared with the default index.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            availabilitySelectedIndex = it.getInt(EXTRA_AVAILABILITY_SELECTED_INDEX)
            formatSelectedIndex = it.getInt(EXTRA_FORMAT_SELECTED_INDEX)
            borrowSelectedIndex = it.getInt(EXTRA_BORROW_TYPE_SELECTED_INDEX)
            releaseDateSelectedIndex = it.getInt(EXTRA_RELEASE_DATE_SELECTED_INDEX)
            dateAddedSelectedIndex = it.getInt(EXTRA_DATE_ADDED_SELECTED_INDEX)
            languageSelectedIndex = it.getInt(EXTRA_LANGUAGE_SELECTED_INDEX)
        }
    }

    /**
     * Returns all API parameters to their defaults, empties the text inputs and sets each filter
     * row to its first label in the hint color. It is also called at the start of every data load,
     * so the label lists must be filled before it runs.
     */
    private fun reset() {
        kindId = 0
        languageId = 0
        releaseDate = DateRange.ALL
        displayDate = DateRange.ALL
        availabilityType = getUserPreferences().defaultAvailabilityFilter
        licenseFilterType = LicenseFilterType.ALL

        // Only the availability index is reset here. Callers that also want the other sheets to
        // start at index 0 must zero those indexes themselves, as the reset button does.
        availabilitySelectedIndex = defaultAvailabilityIndex

        keywordSearch.setText("")
        titleSearch.setText("")
        peopleSearch.setText("")
        seriesSearch.setText("")
        publisherSearch.setText("")
        isbnSearch.setText("")
        subjectGenreSearch.setText("")

        val frameworkService = frameworkService
        // Availability text comes from the preference type's string resource rather than from
        // availabilityLabels, so it shows even when the server sent no availability options.
        availabilitySearch.text = frameworkService.getString(availabilityType.stringId)
        formatSearch.text = firstOrBlank(formatLabels)
        borrowTypeSearch.text = firstOrBlank(borrowTypeLabels)
        releaseDateSearch.text = firstOrBlank(dateLabels)
        dateAddedSearch.text = firstOrBlank(dateLabels)
        languageSearch.text = firstOrBlank(languageLabels)

        updateFilterContentDescription(availabilitySearch, availabilityLabel, availabilitySearch.text.toString())
        updateFilterContentDescription(formatSearch, formatLabel, firstOrBlank(formatLabels))
        updateFilterContentDescription(borrowTypeSearch, borrowTypeLabel, firstOrBlank(borrowTypeLabels))
        updateFilterContentDescription(releaseDateSearch, releaseDateLabel, firstOrBlank(dateLabels))
        updateFilterContentDescription(dateAddedSearch, dateAddedLabel, firstOrBlank(dateLabels))
        updateFilterContentDescription(languageSearch, languageLabel, firstOrBlank(languageLabels))

        val emptyFilterColor = availabilitySearch.currentHintTextColor
        availabilitySearch.setTextColor(emptyFilterColor)
        formatSearch.setTextColor(emptyFilterColor)
        borrowTypeSearch.setTextColor(emptyFilterColor)
        releaseDateSearch.setTextColor(emptyFilterColor)
        dateAddedSearch.setTextColor(emptyFilterColor)
        languageSearch.setTextColor(emptyFilterColor)

        // Scrolls back to the top and focuses the title field, so a reset lands on the start of
        // the form.
        scrollView.scrollTo(0, 0)
        titleSearch.requestFocus()
    }

    /**
     * Index must be valid for both availabilityLabels and filters.availabilityFilters. They are
     * built from the same list, so that holds only while filters comes from the same load as the
     * labels. The body runs inside ensureActivityAndFragmentState, which supplies the activity
     * used for the color lookup.
     */
    private fun onAvailabilitySelected(index: Int, filters: AdvanceSearchFilters) = ensureActivityAndFragmentState { activity ->
        availabilitySelectedIndex = index
        availabilitySearch.text = availabilityLabels[index].first
        availabilitySearch.setTextColor(ContextCompat.getColor(activity, R.color.primary_text))
        updateFilterContentDescription(availabilitySearch, availabilityLabel, availabilityLabels[index].first)
        availabilityType = filters.availabilityFilters[index].value
    }

    /**
     * kindId 0 means no format filter: index 0 is mapped to 0 rather than to the first kind's
     * value. For example, index 3 sends filters.kindFilters[3].value.
     */
    private fun onFormatSelected(index: Int, filters: AdvanceSearchFilters) = ensureActivityAndFragmentState { activity ->
        formatSelectedIndex = index
        kindId = if (formatSelectedIndex == 0) {
            0
        } else {
            filters.kindFilters[index].value
        }
        formatSearch.text = formatLabels[index].first
        formatSearch.setTextColor(ContextCompat.getColor(activity, R.color.primary_text))
        updateFilterContentDescription(formatSearch, formatLabel, formatLabels[index].first)
    }

    /**
     * Unlike format and language, every index, including 0, reads its value from
     * filters.licenseFilters, so the first license option's own value is used.
     */
    private fun onBorrowTypeSelected(index: Int, filters: AdvanceSearchFilters) = ensureActivityAndFragmentState { activity ->
        borrowSelectedIndex = index
        borrowTypeSearch.text = borrowTypeLabels[index].first
        borrowTypeSearch.setTextColor(ContextCompat.getColor(activity, R.color.primary_text))
        updateFilterContentDescription(borrowTypeSearch, borrowTypeLabel, borrowTypeLabels[index].first)
        licenseFilterType = filters.licenseFilters[index].value
    }

    /**
     * Stores the chosen DateRange from filters.dateFilters at the same index as the label. Index 0
     * sends that entry's value, not necessarily DateRange.ALL.
     */
    private fun onReleaseDateSelected(index: Int, filters: AdvanceSearchFilters) = ensureActivityAndFragmentState { activity ->
        releaseDateSelectedIndex = index
        releaseDateSearch.text = dateLabels[index].first
        releaseDateSearch.setTextColor(ContextCompat.getColor(activity, R.color.primary_text))
        updateFilterContentDescription(releaseDateSearch, releaseDateLabel, dateLabels[index].first)
        releaseDate = filters.dateFilters[index].value
    }

    private fun onDateAddedSelected(index: Int, filters: AdvanceSearchFilters) = ensureActivityAndFragmentState { activity ->
        dateAddedSelectedIndex = index
        dateAddedSearch.text = dateLabels[index].first
        dateAddedSearch.setTextColor(ContextCompat.getColor(activity, R.color.primary_text))
        updateFilterContentDescription(dateAddedSearch, dateAddedLabel, dateLabels[index].first)
        displayDate = filters.dateFilters[index].value
    }

    /**
     * As with format, index 0 forces languageId to 0 (no language filter); other indexes take the
     * value from filters.languageFilters.
     */
    private fun onLanguageSelected(index: Int, filters: AdvanceSearchFilters) = ensureActivityAndFragmentState { activity ->
        languageSelectedIndex = index
        languageId = if (languageSelectedIndex == 0) {
            0
        } else {
            filters.languageFilters[index].value
        }
        languageSearch.text = languageLabels[index].first
        languageSearch.setTextColor(ContextCompat.getColor(activity, R.color.primary_text))
        updateFilterContentDescription(languageSearch, languageLabel, languageLabels[index].first)
    }

    /**
     * Runs on every global layout. The keyboard is treated as open when the root view is taller
     * than the visible window frame by more than 50dp. Example: root 2000px and visible frame
     * 1200px give a gap of 800px; at density 3 the margin is 150px, so the spacer becomes 800px
     * tall.
     */
    private fun keyboardOpen() {
        context?.let { c ->
            val visibleBounds = Rect()
            rootView.getWindowVisibleDisplayFrame(visibleBounds)
            val heightDiff = rootView.height - visibleBounds.height()
            val margin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, resources.displayMetrics))
            val isKeyboardOpen = heightDiff > margin
            // Changing the spacer's layout params causes another layout pass and another call
            // here. The state check makes that second call a no-op, so the listener does not keep
            // resizing the spacer.
            if (isKeyboardOpen != lastKeyboardOpenState) {
                lastKeyboardOpenState = isKeyboardOpen
                val params = bottomSpacer.layoutParams
                params.height = if (isKeyboardOpen) heightDiff else 0
                bottomSpacer.layoutParams = params
            }
        }
    }

    /**
     * Uses a nullable lookup, so an id missing from the layout is skipped instead of throwing. The
     * two label views are separate fields because their visibility is also toggled when data
     * loads.
     */
    private fun setupAccessibilityHeadings(view: View) {
        listOf(
            R.id.title,
            R.id.people,
            R.id.keyword,
            R.id.format,
            R.id.release_date,
            R.id.date_added,
            R.id.language,
            R.id.series,
            R.id.publisher,
            R.id.isbn,
            R.id.subject_genre,
        ).forEach { id ->
            view.findViewById<TextView>(id)?.setAccessibilityHeadingRole()
        }

        availabilityLabelView.setAccessibilityHeadingRole()
        borrowTypeLabelView.setAccessibilityHeadingRole()
    }

    /**
     * Sets the row's content description to the shared format string filled with the row label and
     * the chosen option's label. The per-option description in each pair's second value is not
     * used here.
     */
    private fun updateFilterContentDescription(textView: TextView, label: String, filter: String) {
        textView.contentDescription =
            getString(R.string.advanced_search_filter_content_description, label, filter)
    }
}
