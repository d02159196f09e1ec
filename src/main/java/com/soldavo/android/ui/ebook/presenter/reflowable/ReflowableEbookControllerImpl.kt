/*
 * Drives a reflowable ebook reader: it loads the book and the saved position, builds the
 * stylesheet and script injected into every chapter, serves chapter files and resources to the
 * view, and moves between chapters by posting chapter URLs to a callback. Page counts are measured
 * one chapter at a time. innerCalculatePagesForNextChapter asks the callback to lay out the next
 * spine item and, once every chapter is counted, saves the totals for the current orientation.
 * Shared state is changed from IO coroutines: the current spine index, page in chapter, pagination
 * list, bookmarks and highlights. Most results go back on the main dispatcher through the callback
 * and are dropped while it is null. onActive must set the callback before any post takes effect,
 * and onInactive clears it and writes the last location.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.view.accessibility.AccessibilityManager
import android.webkit.MimeTypeMap

import androidx.core.content.ContextCompat

import com.soldavo.android.R
import com.soldavo.android.app.App

import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale

import kotlin.math.floor

import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.ebook.EbookDataSource
import com.soldavo.android.ebook.ErrorLogger
import com.soldavo.android.ebook.dictionary.DictionaryProvider
import com.soldavo.android.ui.ebook.ContextDelegateImpl
import com.soldavo.android.service.Framework
import kotlin.text.Charsets
import com.soldavo.android.ui.uiutils.UuidKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.apache.commons.io.IOUtils

import org.json.JSONObject
import kotlinx.coroutines.delay
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.ui.ebook.presenter.reflowable.CfiUtils
import com.soldavo.android.ui.ebook.presenter.reflowable.findTargetChapter

/**
 * Each task starts a fresh CoroutineScope tied to no lifecycle, so work keeps running after
 * onInactive. Only its final post is skipped, because callback is read inside each launched block.
 */
class ReflowableEbookControllerImpl(
    val context: ContextDelegateImpl,
    val ebookDataSource: EbookDataSource
) : ReflowableEbookController {

    val businessAnalyticsService: BusinessAnalyticsService =
        Framework.instance.businessAnalyticsService

    /**
     * Read once at construction, and every choice between portrait and landscape in this class
     * uses it: the pagination set, the total and the saved page field. A later rotation isn't seen
     * by this field.
     */
    val portrait = FrameworkServiceFactory.getInstance().deviceConfiguration.isPortraitOrientation()
    val ebookResourceManager = EbookResourceManager()
    /**
     * Holds generated and normalised files, filled on first build or request. The two injected
     * files are keyed by fixed names and publisher stylesheets by their trimmed path.
     */
    val ebookCache = LinkedHashMap<String, ByteArray>()
    /**
     * Ends in a slash so that a spine href can be appended directly, as loadLocation and
     * innerCalculatePagesForNextChapter do.
     */
    val baseUrl = "file://${ebookDataSource.getDownloadLocation()}/"
    val dictionary = DictionaryProvider.getDictionary()
    /**
     * Both lists are sorted by cfi in refreshBookmarks and refreshHighlights; the grouped posts
     * depend on that order.
     */
    val bookmarks = ArrayList<Bookmark>()
    val highlights = ArrayList<Highlight>()
    var initialPositionLoaded: Boolean = false

    var callback: ReflowableEbookController.Callback? = null

    /**
     * True while chapter-by-chapter counting runs. calculateTotalPagesInPreviousChapters returns 0
     * meanwhile because the pagination list is still partial.
     */
    var calculatingPages: Boolean = false
    var currentSpineIndex: Int = 0
    var currentPageInChapter: Int = 0
    /**
     * Sum of the pagination entries before currentSpineIndex. Adding currentPageInChapter gives
     * the page in the whole book, e.g. 30 + 4 = page 34.
     */
    var totalPagesInPreviousChapters: Int = 0
    var totalPages: Int = 0
    var initialized = false
    var checkingLicenseValidity = false
    var lastLicenseCheckTimestamp = System.currentTimeMillis()
    /**
     * Holds the last write started by scheduleLastLocationSync so that a newer position can cancel
     * the older pending write.
     */
    var lastLocationSyncJob: Job? = null
    /**
     * Position kept in memory and written to the data source on sync or when the controller goes
     * inactive; null until something sets it.
     */
    var lastLocation: LastLocation? = null
    /**
     * Guards checkForPostPlaySuggestion so the data source is told at most once per controller.
     */
    var postPlaySuggestionAlreadyFetched = false
    /**
     * Talkback state captured when setup ran. It is compared with the live state to detect a
     * change that needs the screen rebuilt.
     */
    var talkBackEnabled = false

    override fun onActive(newCallback: Any) {
        // Unchecked cast: an argument of any other type throws ClassCastException.
        callback = newCallback as ReflowableEbookController.Callback
    }

    override fun onInactive() {
        // Cleared first so that coroutines still pending see null and post nothing.
        callback = null
        // Saves the in-memory position without waiting. It isn't tied to
        // scheduleLastLocationSync's job, so both writes may run at the same time.
        CoroutineScope(Dispatchers.IO).launch {
            lastLocation?.let { ebookDataSource.setLastLocation(it) }
        }
        (context.context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).let {
            it.removeAccessibilityStateChangeListener(accessibilityChangeLister)
            it.removeTouchExplorationStateChangeListener(accessibilityChangeLister)
        }
    }

    /**
     * Cancels the previous write before launching a new one, so repeated position changes don't
     * pile up writes from this method. A write already inside setLastLocation may not stop at
     * once.
     */
    fun scheduleLastLocationSync() {
        lastLocationSyncJob?.cancel()
        lastLocationSyncJob = CoroutineScope(Dispatchers.IO).launch {
            lastLocation?.let { ebookDataSource.setLastLocation(it) }
        }
    }

    /**
     * Fires once when the reader is within 10 pages of the end. With totalPages 300, 280 + 12 =
     * 292 >= 290 triggers it. totalPages 0 means pagination is unknown and never triggers.
     */
    fun checkForPostPlaySuggestion() {
        if (!postPlaySuggestionAlreadyFetched && totalPages > 0 &&
            totalPagesInPreviousChapters + currentPageInChapter >= totalPages - 10
        ) {
            postPlaySuggestionAlreadyFetched = true
            ebookDataSource.onPostPlayPositionReached()
        }
    }

    /**
     * Listens to both general accessibility and touch exploration changes. Either one re-runs
     * setupEbook, whose initialized branch compares talkback state and asks for a recreate when it
     * differs.
     */
    inner class AccessibilityChangeListener :
        AccessibilityManager.AccessibilityStateChangeListener,
        AccessibilityManager.TouchExplorationStateChangeListener {

        override fun onAccessibilityStateChanged(enabled: Boolean) {
            // An event that matches the state captured at setup changes nothing, so setup isn't
            // re-run.
            if (enabled == talkBackEnabled) return
            CoroutineScope(Dispatchers.Main).launch { setupEbook() }
        }

        override fun onTouchExplorationStateChanged(enabled: Boolean) {
            if (enabled == talkBackEnabled) return
            CoroutineScope(Dispatchers.Main).launch { setupEbook() }
        }
    }

    /**
     * One instance, so that onInactive can remove the same object that was registered.
     */
    val accessibilityChangeLister = AccessibilityChangeListener()

    fun registerAccessibilityStateListener() {
        (context.context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).let {
            it.addAccessibilityStateChangeListener(accessibilityChangeLister)
            it.addTouchExplorationStateChangeListener(accessibilityChangeLister)
        }
    }

    /**
     * Has two modes. Once initialized, it only resyncs: talkback check, page counting, bookmark
     * and highlight lists. The first pass reads the orientation, saved position and stored
     * pagination, builds the injected files and loads the saved chapter. A failure to load reports
     * an error and stops. A failure in page counting or listener registration leaves the open
     * chapter as it is.
     */
    suspend fun setupEbook() {
        if (initialized) {
            // Talkback forces vertical mode (see getReaderOrientation), so a change since setup
            // can't be applied in place. The callback is asked to recreate the screen instead.
            if (talkBackEnabled != context.isTalkbackEnabled()) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onActivityRecreateRequired()
                }
                return
            }

            registerAccessibilityStateListener()
            resumePageCalculation()
            refreshBookmarks()
            refreshHighlights()
            return
        }

        try {
            val orientation = getReaderOrientation()
            // This local value shadows the lastLocation field, which this pass doesn't update.
            val lastLocation = getLastLocation()

            // Only horizontal paging uses a saved page number, taken from the field for the
            // current orientation. Vertical scrolling gets -1 and is positioned by cfi.
            val pageInChapter = if (orientation == ReaderOrientation.HORIZONTAL)
                if (portrait)
                    lastLocation.reflowablePageInChapterPortrait
                else
                    lastLocation.reflowablePageInChapterLandscape
            else
                -1

            // When a page number is known the cfi is dropped, so loadLocation positions by page;
            // otherwise the saved cfi is used.
            val cfi = if (pageInChapter > -1) "" else lastLocation.reflowableCfi
            currentSpineIndex = lastLocation.reflowableSpineIndex

            // Built before any chapter is requested, since getHtmlResource serves the stylesheet
            // and script from the cache.
            cacheHooplaJavascriptAndCss()

            val paginationInfo = ebookDataSource.getPaginationInfo()

            // Pagination is stored per orientation. Entries are cast to Number and converted to
            // Int; a non-numeric entry throws and ends in the generic error.
            if (portrait) {
                totalPages = paginationInfo.portraitTotalPages
                pagination = ArrayList(paginationInfo.portraitPagination.map { (it as Number).toInt() })
            } else {
                totalPages = paginationInfo.landscapeTotalPages
                pagination = ArrayList(paginationInfo.landscapePagination.map { (it as Number).toInt() })
            }

            // Set before loadLocation so that an out-of-range index lands in the resync branch
            // instead of repeating this first pass. loadLocation calls internalSetup for such an
            // index.
            talkBackEnabled = context.isTalkbackEnabled()
            initialized = true

            loadLocation(
                spineIndex = currentSpineIndex,
                pageInChapter = pageInChapter,
                cfi = cfi
            )
        } catch (t: Throwable) {
            // Any failure in the first pass, including an unknown stored orientation name, is
            // reported as the generic error.
            CoroutineScope(Dispatchers.Main).launch {
                callback?.onError(context.getString(R.string.generic_error))
            }
            return
        }

        try {
            // Continues counting pages for chapters not yet in the stored pagination. A failure
            // ends setup quietly and skips listener registration.
            resumePageCalculation()
        } catch (t: Throwable) {
            return
        }

        try {
            registerAccessibilityStateListener()
        } catch (t: Throwable) {}
    }

    /**
     * Loads a chapter by spine index, page in book or cfi and hands the target position to the page
     * as a base64 encoded json payload.
     */
    fun loadLocation(
        spineIndex: Int = -1,
        pageInChapter: Int = -1,
        pageInBook: Int = -1,
        cfi: String = "",
        lastPage: Boolean = false,
        isSearchResult: Boolean = false,
        anchorId: String = ""
    ) {

        // Chooses the target chapter by precedence: explicit spine index, then page in book, then
        // cfi, then the current chapter.
        var index = when {
            spineIndex > -1 -> spineIndex
            pageInBook > -1 -> {
                var start = 0
                var i = 0
                var spineFound = false
                // Walks the pagination list, adding up chapter starts; the range is inclusive at
                // both ends. With [10, 20, 5] and pageInBook 12: 12 is outside 0..10, start
                // becomes 10, and 12 is inside 10..30, so index 1. Page 10 matches chapter 0, and
                // a page past the end falls back to 0.
                while (i < ebook.spine.size) {
                    val pageCount = pagination[i++]
                    if (pageInBook in start..(start + pageCount)) {
                        spineFound = true
                        break
                    }
                    start += pageCount
                }
                if (spineFound) i - 1 else 0
            }
            cfi.isNotBlank() -> CfiUtils.getSpineIndexForCfi(cfi)
            else -> currentSpineIndex
        }

        // An index outside the spine, such as a cfi that maps nowhere, makes internalSetup reload
        // the book if needed and re-run setup. Nothing is loaded here in that case.
        if (index < 0 || index >= ebook.spine.size) {
            CoroutineScope(Dispatchers.Main).launch {
                internalSetup()
            }
            return
        }

        currentSpineIndex = index
        // Recomputed after the index changes; it is 0 while pages are being counted.
        totalPagesInPreviousChapters = calculateTotalPagesInPreviousChapters()

        val spineItem = ebook.spine[currentSpineIndex]
        var pageLabel = ""
        // The label is the title of the chapter entry matching this spine href, or empty when none
        // matches.
        findTargetChapter(ebook.chapters, spineItem.href)?.let { chapter ->
            pageLabel = chapter.title ?: ""
        }

        var page = pageInChapter

        // Without an explicit page, a page in book becomes a page within the chosen chapter: 12 -
        // 10 = 2 in the example above. It becomes -1 when the chapter has no pagination entry yet.
        if (page <= -1) {
            page = if (pageInBook > -1) {
                val totalBookPages = pagination.size
                if (currentSpineIndex in 0 until totalBookPages) {
                    pageInBook - totalPagesInPreviousChapters
                } else {
                    -1
                }
            } else {
                -1
            }
        }

        // Builds the spine step of an EPUB CFI. Steps count child elements in even numbers, so
        // spine index 0 gives /6/2[id] and index 3 gives /6/8[id].
        val baseCfi = "/6/${(spineItem.index + 1) * 2}[${spineItem.id}]"

        val jsonObject = JSONObject()

        // These keys must match the parameter names declared in generateHooplaJsVariables. Only
        // values that were given are written, so an absent key means not requested.
        if (page > -1) jsonObject.put("page", page)
        if (baseCfi.isNotBlank()) jsonObject.put("baseCfi", baseCfi)
        if (cfi.isNotBlank()) jsonObject.put("cfi", cfi)
        if (isSearchResult) jsonObject.put("searchResult", isSearchResult)
        if (lastPage) jsonObject.put("lastPage", lastPage)
        if (anchorId.isNotBlank()) jsonObject.put("anchorId", anchorId)

        val payload = Base64.encodeToString(jsonObject.toString().toByteArray(), Base64.DEFAULT)

        // getHtmlResource drops the query when resolving the file, so the payload doesn't affect
        // which file is served.
        val url = "${baseUrl}${spineItem.href}?payload=$payload"

        CoroutineScope(Dispatchers.Main).launch {
            callback?.loadChapter(pageLabel, url)
        }
    }

    /**
     * Index of the chapter whose pages are being counted; -1 when no counting is in progress or
     * every chapter is counted.
     */
    var pageCalculationSpineIndex: Int = -1

    fun resumePageCalculation() {
        // Stored pagination shorter than the spine means counting stopped partway, so it restarts
        // at the first chapter without an entry. With 4 entries and 10 chapters the index is set
        // to 3 and incremented to 4 before use; an empty list gives -1 then 0.
        if (pagination.size < ebook.spine.size) {
            pageCalculationSpineIndex = pagination.size - 1
            innerCalculatePagesForNextChapter()
        } else {
            pageCalculationSpineIndex = -1
        }
    }

    fun innerCalculatePagesForNextChapter() {
        // With no callback to lay out the chapter, counting pauses here, and resumePageCalculation
        // restarts it on the next setup.
        callback ?: return

        // The pre-increment moves to the next chapter. Passing the last one finishes: totals are
        // summed and saved for the current orientation, and the location is posted again with the
        // full totals.
        if (++pageCalculationSpineIndex >= ebook.spine.size) {

            pageCalculationSpineIndex = -1
            calculatingPages = false

            totalPages = pagination.sum()

            totalPagesInPreviousChapters = calculateTotalPagesInPreviousChapters()

            ebookDataSource.setPaginationInfo(if (portrait) {
                ebookDataSource.getPaginationInfo().copy(
                    portraitPagination = pagination,
                    portraitTotalPages = totalPages
                )
            } else {
                ebookDataSource.getPaginationInfo().copy(
                    landscapePagination = pagination,
                    landscapeTotalPages = totalPages
                )
            })

            postCurrentLocation()

            return
        }

        // Percent of chapters counted so far, rounded down: chapter 3 of 8 gives 37.
        val progress = floor(pageCalculationSpineIndex.toFloat() / ebook.spine.size.toFloat() * 100).toInt()

        val url = ebook.spine[pageCalculationSpineIndex].href

        calculatingPages = true

        // The progress and the layout request are posted together; the chapter is addressed by its
        // index and its full file URL.
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onPageCalculationPercentProgress(progress)
            callback?.calculatePagesForChapterWithIndexAndUrl(pageCalculationSpineIndex, "$baseUrl$url")
        }
    }

    fun postCurrentLocation() {
        // Example: 280 pages before this chapter + page 12 = 292 of 300, and floor(97.33) = 97
        // percent.
        val pageInBook = totalPagesInPreviousChapters + currentPageInChapter
        val progress = floor(pageInBook.toFloat() / totalPages * 100f).toInt()
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onLocationChanged(pageInBook, totalPages, progress)
        }
    }

    /**
     * Sums the entries before the current chapter, e.g. [10, 20, 5] with index 2 gives 30. It
     * returns 0 while counting runs or when the current chapter has no entry, so book positions
     * then equal chapter positions.
     */
    fun calculateTotalPagesInPreviousChapters(): Int {
        var totalPages = 0
        if (!calculatingPages && currentSpineIndex < pagination.size) {
            for (i in 0 until currentSpineIndex) {
                totalPages += pagination[i]
            }
        }
        return totalPages
    }

    /**
     * Pages per spine item in spine order, for the current orientation. It may be shorter than the
     * spine while counting runs.
     */
    var pagination = ArrayList<Int>()

    /**
     * Empty until internalSetup loads the book; loadLocation, page counting and the grouped posts
     * read its spine.
     */
    var ebook = EBook()

    /**
     * Normalises the saved position. A cfi with no spine index gets the index derived from the
     * cfi, and an index still negative becomes 0. If the cfi can't be parsed, the saved value is
     * returned unchanged, negative index included.
     */
    suspend fun getLastLocation(): LastLocation {
        return (ebookDataSource.getLastLocation() ?: LastLocation()).let {
            try {
                when {
                    it.reflowableCfi.isNotBlank() && it.reflowableSpineIndex < 0 -> {
                        it.copy(reflowableSpineIndex = CfiUtils.getSpineIndexForCfi(it.reflowableCfi))
                    }
                    else -> it
                }.let {
                    when {
                        it.reflowableSpineIndex < 0 -> it.copy(reflowableSpineIndex = 0)
                        else -> it
                    }
                }
            } catch (t: Throwable) {
                it
            }
        }
    }

    /**
     * Loads the book only when no chapters are held yet, then runs setupEbook either way. A
     * missing book, or one without chapters, is logged, reported with the dumped error log and
     * shown as the generic error.
     */
    suspend fun internalSetup() {
        if (ebook.chapters.isEmpty()) {
            val ebookFromDatabase = ebookDataSource.getEbook()
            if (ebookFromDatabase == null || ebookFromDatabase.chapters.isEmpty()) {
                ErrorLogger.getInstance().logError("ebook is null or chapter list is null!")
                ebookDataSource.reportPlaybackError(ErrorLogger.getInstance().dumpErrors())
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onError(context.getString(R.string.generic_error))
                }
                return
            }
            ebook = ebookFromDatabase
            setupEbook()
        } else {
            setupEbook()
        }
    }

    /**
     * Groups bookmarks into runs of equal spine index, labelled with the spine title. A run closes
     * when the index changes, so this relies on the cfi sort in refreshBookmarks. Indices [1, 1,
     * 3] give a group of two for 1 and a group of one for 3. The last item closes the final group,
     * and any failure posts nothing.
     */
    fun postAllBookmarks() {
        try {
            if (bookmarks.isEmpty()) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onBookmarksLoaded(emptyList())
                }
                return
            }

            // The formatter and the Date are created once per call; the Date is reused by setting
            // its time for each bookmark.
            val absoluteDateFormat =
                SimpleDateFormat("MMMM d yyyy \u2022 h:mm aa", Locale.getDefault())

            val date = Date()

            val bookmarkGroups = mutableListOf<BookmarkGroup>()

            var items = mutableListOf<BookmarkListItem>()

            var previousSpineIndex = -1

            for (i in bookmarks.indices) {
                val bookmark = bookmarks[i]
                val spineIndex = bookmark.spineIndex
                val timestamp = bookmark.timestamp
                date.time = timestamp
                if (previousSpineIndex != -1 && previousSpineIndex != spineIndex) {
                    bookmarkGroups.add(BookmarkGroup(label = ebook.spine[previousSpineIndex].title, bookmarks = items))
                    items = mutableListOf()
                }
                items.add(BookmarkListItem(
                    cfi = bookmark.cfi,
                    locationLabel = if (bookmark.pageInChapterLabel > 0) context.getString(R.string.page_in_chapter_label, bookmark.pageInChapterLabel) else "",
                    timeLabel = if (timestamp > 0) absoluteDateFormat.format(date) else "",
                    snippet = bookmark.snippet
                ))
                if (i + 1 == bookmarks.size) {
                    bookmarkGroups.add(BookmarkGroup(label = ebook.spine[spineIndex].title, bookmarks = items))
                }
                previousSpineIndex = spineIndex
            }

            CoroutineScope(Dispatchers.Main).launch {
                callback?.onBookmarksLoaded(bookmarkGroups)
            }
        } catch (t: Throwable) {}
    }

    /**
     * Uses the same run grouping as postAllBookmarks. Each item also carries the note and a colour
     * resolved from its decoration, and decorations other than styles 2 to 6 use colour 1.
     */
    fun postAllHighlights() {
        try {
            if (highlights.isEmpty()) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onHighlightsLoaded(emptyList())
                }
                return
            }

            val absoluteDateFormat = SimpleDateFormat("MMMM d yyyy \u2022 h:mm aa", Locale.getDefault())

            val date = Date()

            val highlightGroups = mutableListOf<HighlightGroup>()

            var items = mutableListOf<HighlightListItem>()

            var previousSpineIndex = -1

            for (i in highlights.indices) {
                val highlight = highlights[i]
                date.time = highlight.timestamp
                val spineIndex = highlight.spineIndex
                if (previousSpineIndex != -1 && previousSpineIndex != spineIndex) {
                    highlightGroups.add(HighlightGroup(label = ebook.spine[previousSpineIndex].title, highlights = items))
                    items = mutableListOf()
                }
                val colorRes = when (highlight.decoration) {
                    HighlightStyle.STYLE_2 -> R.color.ebook_highlight_color_2
                    HighlightStyle.STYLE_3 -> R.color.ebook_highlight_color_3
                    HighlightStyle.STYLE_4 -> R.color.ebook_highlight_color_4
                    HighlightStyle.STYLE_5 -> R.color.ebook_highlight_color_5
                    HighlightStyle.STYLE_6 -> R.color.ebook_highlight_color_6
                    else -> R.color.ebook_highlight_color_1
                }
                items.add(
                    HighlightListItem(
                        cfi = highlight.cfi,
                        locationLabel = if (highlight.pageInChapterLabel > 0) context.getString(R.string.page_in_chapter_label, highlight.pageInChapterLabel) else "",
                        timestampLabel = if (highlight.timestamp > 0) absoluteDateFormat.format(date) else "",
                        highlightedText = highlight.snippet,
                        note = highlight.note,
                        highlightColor = ContextCompat.getColor(context.context, colorRes)
                    )
                )
                if (i + 1 == highlights.size) {
                    highlightGroups.add(HighlightGroup(label = ebook.spine[spineIndex].title, highlights = items))
                }
                previousSpineIndex = spineIndex
            }

            CoroutineScope(Dispatchers.Main).launch {
                callback?.onHighlightsLoaded(highlightGroups)
            }
        } catch (t: Throwable) {}
    }

    var activeBookmarkCfi = ""

    /**
     * Loads by cfi when the cfi maps to a chapter in the spine. Otherwise it runs the first setup
     * if that never finished, or reloads the current chapter.
     */
    suspend fun innerLoadBookmark(cfi: String) {
        when {
            CfiUtils.getSpineIndexForCfi(cfi) in 0 until ebook.spine.size -> {
                loadLocation(cfi = cfi)
            }
            else -> {
                CoroutineScope(Dispatchers.Main).launch {
                    if (!initialized) {
                        setupEbook()
                    } else {
                        loadLocation(currentSpineIndex)
                    }
                }
            }
        }
    }

    /**
     * Removes only the first bookmark with a matching cfi, from memory and then from the data
     * source, and posts both the full and the current-chapter lists again. No match leaves
     * everything unchanged.
     */
    suspend fun innerDeleteBookmark(cfi: String) {
        var bookmark: Bookmark? = null
        var idx = -1
        for (i in bookmarks.indices) {
            if (bookmarks[i].cfi == cfi) {
                idx = i
                bookmark = bookmarks[i]
                break
            }
        }
        if (idx < 0 || idx >= bookmarks.size || bookmark == null) return

        bookmarks.removeAt(idx)

        ebookDataSource.removeBookmark(bookmark)
        postAllBookmarks()
        postBookmarksForCurrentChapter()
    }

    /**
     * The highlight is matched by cfi. A cfi not in the list makes the index lookup throw, which
     * ends in the generic error with nothing saved.
     */
    suspend fun internalUpdateHighlight(highlight: Highlight) {
        try {
            var idx = -1
            for (i in highlights.indices) {
                if (highlights[i].cfi == highlight.cfi) {
                    idx = i
                    break
                }
            }
            val currentStyle = highlights[idx].decoration
            var updatedHighlight = highlight

            val newStyle = updatedHighlight.decoration
            // A changed decoration also becomes the default style: it is stored under
            // key-highlight-decoration and the callback is told.
            if (currentStyle != newStyle) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onDefaultHighlightStyleChanged(updatedHighlight.decoration)
                }
                (ebookResourceManager.prefs).edit()
                    .putString("key-highlight-decoration", newStyle.name).commit()
            }

            // Notes longer than the configured limit are cut to it, e.g. a 620-character note with
            // a limit of 500 keeps the first 500.
            val maxCharacters = (ebookResourceManager.resources)
                .getInteger(R.integer.ebook_highlight_note_max_characters)
            val noteLength = updatedHighlight.note.length
            if (noteLength > maxCharacters) {
                updatedHighlight = updatedHighlight.copy(
                    note = updatedHighlight.note.substring(0, maxCharacters)
                )
            }
            // The list entry is replaced with what the data source returns, not with the edited
            // input.
            val savedHighlight = ebookDataSource.updateHighlight(updatedHighlight)
            highlights[idx] = savedHighlight
            postAllHighlights()
        } catch (t: Throwable) {
            CoroutineScope(Dispatchers.Main).launch {
                callback?.onError(context.getString(R.string.generic_error))
            }
        }
    }

    /**
     * Replaces the list under its lock and sorts it by cfi so that postAllBookmarks can group by
     * runs. It then posts both views.
     */
    suspend fun refreshBookmarks() {
        val list = ebookDataSource.getBookmarks()
        synchronized(bookmarks) {
            bookmarks.clear()
            bookmarks.addAll(list)
            bookmarks.sortWith(BookmarksCfiComparator())
            postAllBookmarks()
            postBookmarksForCurrentChapter()
        }
    }

    /**
     * Works like refreshBookmarks, for highlights, sorted by cfi for the same grouping reason.
     */
    suspend fun refreshHighlights() {
        val list = ebookDataSource.getHighlights()
        synchronized(highlights) {
            highlights.clear()
            highlights.addAll(list)
            highlights.sortWith(HighlightCfiComparator())
            postAllHighlights()
            postHighlightsForCurrentChapter()
        }
    }

    /**
     * Filters by currentSpineIndex at call time, so it must run after the index changes to show
     * the chapter now loaded.
     */
    fun postBookmarksForCurrentChapter() {
        val thisChapterBookmarks: MutableList<Bookmark> = ArrayList()
        for (bookmark in bookmarks) {
            if (bookmark.spineIndex == currentSpineIndex) {
                thisChapterBookmarks.add(bookmark)
            }
        }
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onBookmarksLoadedForCurrentChapter(thisChapterBookmarks)
        }
    }

    fun postHighlightsForCurrentChapter() {
        val thisChapterHighlights: MutableList<Highlight> = ArrayList()
        for (highlight in highlights) {
            if (highlight.spineIndex == currentSpineIndex) {
                thisChapterHighlights.add(highlight)
            }
        }
        CoroutineScope(Dispatchers.Main).launch {
            callback?.onHighlightsLoadedForCurrentChapter(thisChapterHighlights)
        }
    }

    /**
     * Strips the fragment, then returns the first spine entry whose href occurs in the URL,
     * ignoring case. Spine order decides between several matches, and no match or any failure
     * gives 0.
     */
    fun getSpineIndexFromUrl(url: String): Int {
        var trimmedUrl = url
        return try {
            val anchorIndex = trimmedUrl.indexOf("#")
            if (anchorIndex > -1) {
                trimmedUrl = trimmedUrl.subSequence(0, anchorIndex).toString()
            }
            var idx = -1
            for (i in ebook.spine.indices) {
                if (trimmedUrl.contains(ebook.spine[i].href, ignoreCase = true)) {
                    idx = i
                    break
                }
            }
            if (idx >= 0) idx else 0
        } catch (t: Throwable) {
            0
        }
    }

    /**
     * Returns the text after the first '#'. With no '#', indexOf gives -1, so the whole URL is
     * returned.
     */
    fun extractAnchorIdFromUrl(url: String): String =
        try {
            url.substring(url.indexOf("#") + 1)
        } catch (t: Throwable) {
            ""
        }

    var query = ""

    var locationsInitialized: Boolean = false

    /**
     * Percent uses the stored totals: 292 of 300 gives 97, and totalPages 0 gives 0. The timestamp
     * is in seconds, and only the field for the current orientation gets the page; the other is
     * -1. If building fails, e.g. the last chapter has no pagination entry, the stored location is
     * returned.
     */
    suspend fun createLastLocationForPosition(pageInChapter: Int, cfi: String): LastLocation =
        try {
            if (currentSpineIndex == ebook.spine.size - 1 && pageInChapter == pagination[currentSpineIndex]) {
                // the last page of the last chapter points back to the start of the book
                LastLocation(reflowableCfi = "epubcfi(/6/2[${ebook.spine[0].id}]!/4/2)")
            } else {
                val percentComplete = if (totalPages > 0)
                    floor((totalPagesInPreviousChapters + currentPageInChapter).toFloat() / totalPages * 100f).toInt()
                else
                    0
                LastLocation(
                    timestamp = (System.currentTimeMillis() / 1000L).toInt(),
                    reflowableCfi = cfi,
                    reflowableSpineIndex = currentSpineIndex,
                    reflowablePageInChapterPortrait = if (portrait) pageInChapter else -1,
                    reflowablePageInChapterLandscape = if (portrait) -1 else pageInChapter,
                    percentComplete = percentComplete
                )
            }
        } catch (t: Throwable) {
            ebookDataSource.getLastLocation() ?: LastLocation()
        }

    /**
     * Talkback forces vertical scrolling whatever the stored preference. Otherwise the stored name
     * is read, and a name that isn't a ReaderOrientation makes valueOf throw to the caller.
     */
    fun getReaderOrientation(): ReaderOrientation = when {
        context.isTalkbackEnabled() -> ReaderOrientation.VERTICAL
        else -> {
            ReaderOrientation.valueOf(
                (ebookResourceManager.prefs).getString(
                    "key-reader-orientation",
                    ReaderOrientation.HORIZONTAL.name
                ) ?: "HORIZONTAL"
            )
        }
    }

    /**
     * Resolves a requested url to the cached stylesheet or script, a bundled font, or a file of the ebook.
     *
     * @return The bytes and mime type of the resource, empty if it can't be resolved.
     */
    fun getHtmlResource(originalUrl: String?): FileMetaData {
        val result = FileMetaData()

        try {
            val uri = Uri.parse(originalUrl)

            // Uri.path already excludes query and fragment. A URL with no path throws and yields
            // the empty result.
            val url = uri.path ?: throw Exception()

            val questionMarkIndex = url.indexOf("?")
            val anchorIndex = url.indexOf("#")
            // Further trimming keeps the part before '#' if there is one, else the part before
            // '?'.
            val trimmedUrl = when {
                anchorIndex > -1 -> url.substring(0, anchorIndex)
                questionMarkIndex > -1 -> url.substring(0, questionMarkIndex)
                else -> url
            }

            // The injected files are matched by name anywhere in the path and served from the
            // cache, as an empty array if the cache hasn't been built.
            if (trimmedUrl.contains("hoopla_styles.css")) {
                return FileMetaData(
                    data = ebookCache["hoopla_styles.css"] ?: ByteArray(0),
                    mimeType = "text/css"
                )
            } else if (trimmedUrl.contains("hoopla_reflowable.js")) {
                return FileMetaData(
                    data = ebookCache["hoopla_reflowable.js"] ?: ByteArray(0),
                    mimeType = "text/javascript"
                )
            } else if (trimmedUrl.contains("hoopla-font")) {
                // The last path segment names a Font constant, matching the @font-face src that
                // cacheHooplaJavascriptAndCss writes. An unknown name throws and gives the empty
                // result.
                val ebookFileExtension = trimmedUrl
                    .substring(trimmedUrl.lastIndexOf("/") + 1)
                val font = Font.valueOf(ebookFileExtension)
                return FileMetaData(
                    data = context.openRawResource(font.resourceId).use { IOUtils.toByteArray(it) },
                    mimeType = font.mimeType
                )
            }

            // The extension is whatever follows the last dot; a path without a dot yields the
            // whole path.
            val ebookFileExtension = trimmedUrl
                .substring(trimmedUrl.lastIndexOf(".") + 1)

            // Script and xpgt files from the book get an empty result instead of their content.
            if (ebookFileExtension == "js" || ebookFileExtension == "xpgt") {
                return result
            }

            return when {
                ebookFileExtension.contains("htm") || ebookFileExtension == "xhtml" -> {
                    // chapter html
                    getHtmlMetaData(trimmedUrl)
                }
                else -> getDefaultFileMetaData(trimmedUrl, ebookFileExtension)
            }
        } catch (t: Throwable) {}

        return result
    }

    /**
     * Decrypts the chapter and inserts the script and stylesheet tags before the closing head tag.
     * In horizontal mode it also wraps the body content in the container div that the column CSS
     * targets. Any failure, including a chapter without a closing head tag, gives an empty result.
     */
    fun getHtmlMetaData(trimmedUrl: String): FileMetaData {
        return try {
            val builder = StringBuilder(ebookDataSource.getDecryptedFile(trimmedUrl).toString(Charsets.UTF_8))

            // Checks whether the first tag is an XML declaration, ignoring case, to pick the XHTML
            // MIME type; any failure counts as HTML.
            val isXhtml = try {
                val startIndex = builder.indexOf("<")
                builder.substring(startIndex, startIndex + 5).equals("<?xml", true)
            } catch (t: Throwable) {
                false
            }

            val closingHeadTagIndex = builder.indexOf("</head")
            builder.insert(
                closingHeadTagIndex,
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"/hoopla_styles.css\"/>"
            )
            // Both inserts use the same index, so the script ends up before the stylesheet link,
            // both ahead of the closing head tag.
            builder.insert(
                closingHeadTagIndex,
                "<script type=\"application/javascript\" src=\"/hoopla_reflowable.js\"></script>"
            )

            if (getReaderOrientation() == ReaderOrientation.HORIZONTAL) {
                // The div opens right after the body tag's closing '>' and closes before </body>.
                // Its id must match divContainerId in generateHooplaJsVariables and the container
                // rule in the stylesheet.
                var idx = builder.indexOf("<body")
                idx = builder.indexOf(">", idx) + 1
                builder.insert(idx, "<div id=\"hoopla-container\">")
                idx = builder.indexOf("</body")
                builder.insert(idx, "</div>")
            }

            FileMetaData(
                data = builder.toString().toByteArray(Charsets.UTF_8),
                mimeType = if (isXhtml) "application/xhtml+xml" else "text/html"
            )
        } catch (t: Throwable) {
            FileMetaData()
        }
    }

    /**
     * Publisher stylesheets are normalised once and cached by path; other files are decrypted on
     * every request. The MIME type comes from the extension, with application/octet-stream when
     * the extension isn't known.
     */
    fun getDefaultFileMetaData(trimmedUrl: String, ebookFileExtension: String): FileMetaData {
        return try {
            val isCssFile = ebookFileExtension == "css"

            FileMetaData(
                data = when {
                    isCssFile -> ebookCache[trimmedUrl] ?: UuidKt.normalizePublisherCss(ebookDataSource.getDecryptedFile(trimmedUrl)).also { css -> ebookCache[trimmedUrl] = css }
                    else -> ebookDataSource.getDecryptedFile(trimmedUrl)
                },
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ebookFileExtension)
                    ?: "application/octet-stream"
            )
        } catch (t: Throwable) {
            FileMetaData()
        }
    }

    /**
     * Builds the stylesheet and the script that are injected into every chapter from the layout
     * dimensions and the reader settings, and caches both.
     */
    fun cacheHooplaJavascriptAndCss() {
        // Horizontal mode lays text out in columns sized from the viewport minus margins on both
        // sides. Vertical mode uses the full viewport with no columns.
        val readerOrientation = getReaderOrientation()
        val htmlBounds = when (readerOrientation) {
            ReaderOrientation.HORIZONTAL -> {
                val lrMarginSize = ebookResourceManager.marginRL
                val tbMarginSize =
                    (ebookResourceManager.resources).getInteger(R.integer.reader_margin_tb)
                // Example: a viewport 1000 wide with side margin 40 and gap 20 gives columnWidth
                // 920 and spreadWidth 940.
                val columnHeight = ebookResourceManager.viewportHeight - 2 * tbMarginSize
                var columnWidth = ebookResourceManager.viewportWidth - 2 * lrMarginSize
                val columnGap =
                    (ebookResourceManager.resources).getInteger(R.integer.reader_column_gap)
                // The spread width is taken before the double-column split, so it stays the
                // single-column width plus the gap.
                val spreadWidth = columnWidth + columnGap
                // The double-column preference applies only in landscape.
                if (!ebookResourceManager.portraitOrientation &&
                    (ebookResourceManager.prefs).getBoolean(
                        "key-double-colummns",
                        false
                    )
                ) {
                    // Two columns share the width minus one gap: (920 - 20) / 2 = 450.
                    columnWidth = (columnWidth - columnGap) / 2
                }
                // Images are limited to the column size minus 50 in each direction.
                HtmlBounds(
                    ebookResourceManager.viewportWidth, 0f, lrMarginSize, tbMarginSize,
                    columnWidth, columnHeight, columnGap, spreadWidth,
                    columnWidth - 50f, columnHeight - 50f, 0x2
                )
            }
            else -> {
                // Vertical bounds set the window height, use zero for column height and gap, and
                // subtract the side margin from the width once.
                HtmlBounds(
                    ebookResourceManager.viewportWidth, ebookResourceManager.viewportHeight,
                    ebookResourceManager.marginRL, ebookResourceManager.resources.getInteger(R.integer.reader_margin_tb),
                    ebookResourceManager.viewportWidth - ebookResourceManager.marginRL, 0f, 0, 0f,
                    ebookResourceManager.viewportWidth - 50f, ebookResourceManager.viewportHeight - 50f, 0xE0
                )
            }
        }

        val app = App.getInstance()
        // Settings are read from the reflowable-reader-prefs file in private mode (0).
        val prefs = app.getSharedPreferences("reflowable-reader-prefs", 0)
        val resources = app.resources
        FrameworkServiceFactory.getInstance().deviceConfiguration.isPortraitOrientation()
        // Line height, font size, theme and justification each fall back to a default when the
        // stored value is unknown.
        val lineHeight = try {
            LineHeight.valueOf(
                prefs.getString(
                    "key-line-height",
                    LineHeight.DEFAULT.name
                ) ?: "DEFAULT"
            )
        } catch (t: Throwable) {
            LineHeight.DEFAULT
        }
        val fontSize = try {
            prefs.getInt(
                "key-font-size", resources.getInteger(
                    R.integer.default_font_size
                )
            )
        } catch (t: Throwable) {
            resources.getInteger(R.integer.default_font_size)
        }
        val font = Font.valueOf(
            prefs.getString(
                "key-font",
                Font.DEFAULT.name
            ) ?: "DEFAULT"
        )
        // An empty or unknown theme makes valueOf throw. The fallback is LIGHT below Android 10
        // (API 29) and SYSTEM from then on.
        val theme = try {
            Theme.valueOf(
                prefs.getString(
                    "key-theme",
                    ""
                ) ?: ""
            )
        } catch (t: Throwable) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) Theme.LIGHT else Theme.SYSTEM
        }
        val themePalette = theme.getThemePalette(app)
        val justification = try {
            Justification.valueOf(
                prefs.getString(
                    "key-justification",
                    Justification.DEFAULT.name
                ) ?: Justification.DEFAULT.name
            )
        } catch (t: Throwable) {
            Justification.DEFAULT
        }
        // Highlights are fully opaque on the light and sepia themes and 0.7 on every other theme.
        val highlightOpacity = when (theme) {
            Theme.LIGHT, Theme.SEPIA -> 1f
            else -> .7f
        }
        val css = StringBuilder().apply {
            // The src path is the one getHtmlResource answers with a bundled font.
            if (font != Font.DEFAULT) {
                append("@font-face\n{\n\tfont-family: ${font.name};\n\tsrc: url(/hoopla-font/${font.name});\n\tfont-style: normal;\n\tfont-weight: normal;\n}\n\n")
            }
            append("html {\n\tpadding: 0 !important;\n\tmargin: 0 !important;\n\tfont-size: ${fontSize}px;\n\t${UuidKt.getBodyCssFromLineHeight(lineHeight)}}\n")
            append("\nbody {\n\tpadding: 0 !important;\n\tmargin: ${htmlBounds.marginTB}px ${htmlBounds.marginRL}px !important;\n\twidth: initial;\n\theight: initial;\n\tmax-width: initial;\n\tmax-height: initial;\n\tcolumn-count: unset;\n\tcolumn-width: unset;\n\t-webkit-column-count: unset;\n\t-webkit-column-width: unset;\ndisplay:block !important;\n}\n")
            // The container is fixed to the column height and split into columns of the computed
            // width with overflow hidden. The rule only takes effect in horizontal mode, where
            // getHtmlMetaData inserts the container.
            append("\n#hoopla-container {\n\tposition: relative;\n\tpadding: 0 !important;\n\tmargin: 0 !important;\n\theight: ${htmlBounds.columnHeight}px !important;\n\tcolumn-width: ${htmlBounds.columnWidth}px !important;\n\t-webkit-column-width: ${htmlBounds.columnWidth}px !important;\n\tcolumn-gap: ${htmlBounds.columnGap}px !important;\n\t-webkit-column-gap: ${htmlBounds.columnGap}px !important;\n\toverflow: hidden !important;\n}\n")
            append(UuidKt.getHighlightCss("hoopla-highlight-search-result", "yellow", 0.7f))
            append(UuidKt.getHighlightCss("hoopla-highlight-style-1", ColorUtils.convertColorIntToColorString(ContextCompat.getColor(app, R.color.ebook_highlight_color_1)), highlightOpacity))
            append(UuidKt.getHighlightCss("hoopla-highlight-style-2", ColorUtils.convertColorIntToColorString(ContextCompat.getColor(app, R.color.ebook_highlight_color_2)), highlightOpacity))
            append(UuidKt.getHighlightCss("hoopla-highlight-style-3", ColorUtils.convertColorIntToColorString(ContextCompat.getColor(app, R.color.ebook_highlight_color_3)), highlightOpacity))
            append(UuidKt.getHighlightCss("hoopla-highlight-style-4", ColorUtils.convertColorIntToColorString(ContextCompat.getColor(app, R.color.ebook_highlight_color_4)), highlightOpacity))
            append(UuidKt.getHighlightCss("hoopla-highlight-style-5", ColorUtils.convertColorIntToColorString(ContextCompat.getColor(app, R.color.ebook_highlight_color_5)), highlightOpacity))
            // Style 6 is drawn as a bottom border, not through getHighlightCss.
            append("\n.hoopla-highlight-style-6 {\n\tposition: absolute !important;\n\topacity: 0.8 !important;\n\tz-index: -1 !important;\n" + "border-bottom: 2px solid ${ColorUtils.convertColorIntToColorString(ContextCompat.getColor(app, R.color.ebook_highlight_color_6))}" + ";" + "\n}\n")
            // Tables are capped at the column width.
            append("\ntable {\n\ttable-layout: auto;\n\tmax-width: ${htmlBounds.columnWidth}px !important;\n}\n")
            append("\npre {\n\twhite-space: pre-wrap; !important;\n}\n")
            // Image sizing depends on the stored key-chrome-version value, 30 when unset. Below 50
            // the rule has no object-fit; otherwise it sets max sizes with object-fit contain.
            if (readerOrientation == ReaderOrientation.HORIZONTAL) {
                val chromeVersion = prefs.getInt("key-chrome-version", 30)
                val height = htmlBounds.maxImageHeight
                if (chromeVersion < 50) {
                    append("\nimg, image, video, audio, canvas {\n\twidth: auto !important;\n\t" + "!important;\n\tmax-height: ${height}px !important;\n}\n")
                } else {
                    append("\nimg, image, video, audio, canvas {\n\tmax-width: ${htmlBounds.maxImageWidth}px !important;\n\tmax-height: ${height}px !important;\n\tobject-fit: contain !important;\n}\n")
                }
            } else {
                append("\nimg, image, video, audio, canvas {\n\tmax-width: 100% !important;\n\theight: auto;\n\tobject-fit: scale-down;\n}\n")
            }
            append("\np, span, div, blockquote, pre, a, abbr, cite, code, del, dfn, em, ins, kbd, q, samp, small, strong, sub, sup, b, u, i, h1, h2, h3, h4, h5, h6, li, dt, dd, td, th, label, legend {\n\t${UuidKt.getBodyCssFromLineHeight(lineHeight)}}\n")
            append("\nhtml, body, div, span, applet, object, iframe, h1, h2, h3, h4, h5, h6, p, blockquote, pre, a, abbr, acronym, address, big, cite, code, del, dfn, em, img, ins, kbd, q, s, samp, small, strike, strong, sub, sup, tt, var, b, u, i, center, dl, dt, dd, ol, ul, li, fieldset, form, label, legend, table, caption, tbody, tfoot, thead, tr, th, td, article, aside, canvas, details, embed, figure, figcaption, footer, header, hgroup, menu, nav, output, ruby, section, summary, time, mark, audio, video {\n\tword-break: break-word;\n")
            // Bold, font family, theme text colour and justification go inside the broad element
            // rule opened above, which is closed after them.
            if (prefs.getBoolean("key-bold-text", false)) {
                append("\tfont-weight: bold !important;\n")
            }
            if (font != Font.DEFAULT) {
                append("\tfont-family: ${font.name} !important;\n")
            }
            if (theme != Theme.LIGHT) {
                append("\tcolor:${themePalette.textColor} !important;\n\tbackground-color: initial !important;\n")
            }
            if (justification != Justification.DEFAULT) {
                append("\ttext-align: ${justification.cssValue} !important;\n")
            }
            append("}")
            // Themes other than light also set the page background and underline links in the text
            // colour.
            if (theme != Theme.LIGHT) {
                append("\nhtml {\n" + "\tbackground-color: ${themePalette.bgColor} !important;\n}\n")

                append("\na:link {\n\ttext-decoration: underline !important;\n\ttext-decoration-color: ${themePalette.textColor} !important;\n}\n")
            }
        }.toString()
        ebookCache["hoopla_styles.css"] = css.toByteArray(Charsets.UTF_8)

        // layout variables, followed by the layout, shared and helper scripts
        ebookCache["hoopla_reflowable.js"] = try {
            val javascriptVariables = generateHooplaJsVariables(htmlBounds).toByteArray(Charsets.UTF_8)

            // The layout script follows the orientation chosen above, so orientation and script
            // always agree.
            val jsLayoutScript = (
                when (readerOrientation) {
                    ReaderOrientation.HORIZONTAL -> context.openRawResource(R.raw.hoopla_reflowable_horizontal)
                    else -> context.openRawResource(R.raw.hoopla_reflowable_vertical)
                }
            ).use { IOUtils.toByteArray(it) }

            val jsSharedResources =
                context.openRawResource(R.raw.hoopla_reflowable_shared).use { IOUtils.toByteArray(it) }

            // The compat helper is chosen when the stored key-chrome-version value is below 70,
            // using 30 when unset.
            val jsUtilityFunctions = (
                when {
                    (ebookResourceManager.prefs).getInt(
                        "key-chrome-version",
                        30
                    ) < 70 -> context.openRawResource(R.raw.hoopla_reflowable_helper_compat)
                    else -> context.openRawResource(R.raw.hoopla_reflowable_helper)
                }
            ).use { IOUtils.toByteArray(it) }

            // Sized to the four parts so that the buffer doesn't have to grow.
            val outputStream =
                ByteArrayOutputStream(
                    javascriptVariables.size + jsLayoutScript.size +
                            jsSharedResources.size + jsUtilityFunctions.size
                )

            outputStream.write(javascriptVariables)
            outputStream.write(jsLayoutScript)
            outputStream.write(jsSharedResources)
            outputStream.write(jsUtilityFunctions)

            outputStream.toByteArray()
        } catch (t: Throwable) {
            // An empty cached script is then what getHtmlResource serves for the script name.
            byteArrayOf()
        }
    }

    /**
     * Emits a single var statement of globals. The parameter names must match the JSON keys
     * loadLocation writes, and the container id must match the div getHtmlMetaData inserts. The
     * default highlight class comes from ebookResourceManager.
     */
    fun generateHooplaJsVariables(htmlBounds: HtmlBounds): String =
        StringBuilder().apply {
            append("var ")
            append("spreadWidth=${htmlBounds.spreadWidth}")
            append(",bodyMarginRL=${htmlBounds.marginRL}")
            append(",bodyMarginTB=${htmlBounds.marginTB}")
            append(",windowWidth=${htmlBounds.windowWidth}")
            append(",windowHeight=${htmlBounds.windowHeight}")
            append(",divContainerId='hoopla-container'")
            append(",baseCfiUrlParamId='baseCfi'")
            append(",anchorUrlParamId='anchorId'")
            append(",pageUrlParamId='page'")
            append(",cfiUrlParamId='cfi'")
            append(",lastPageUrlParamId='lastPage'")
            append(",searchResultUrlParamId='searchResult'")
            append(",defaultHighlightCssClassName='${ebookResourceManager.defaultHighlightStyle.cssClassName}'")
            append(",searchResultHighlightClassName='hoopla-highlight-search-result'")
            append(",columnWidth=${htmlBounds.columnWidth}")
            append(";")
        }.toString()

    companion object {
        // Static for Java callers. Every saved setting that changes text layout requires
        // recounting pages. Theme is the only saved setting left out; it changes colours only.
        @JvmStatic
        fun requiresPageCalculation(settings: ReaderSettings): Boolean =
            settings.font != null || settings.fontSize != null || settings.boldText != null ||
                settings.margin != null || settings.lineHeight != null || settings.doubleColumns != null ||
                settings.readerOrientation != null || settings.justification != null
    }

    /**
     * Stores each non-null setting with a synchronous commit, then rebuilds the injected files so
     * later chapter loads use them. When layout changed it resets page counting and starts from
     * chapter 0, and it finally reloads the current chapter. Any failure silently stops the
     * remaining steps.
     */
    suspend fun applySettingsAsync(settings: ReaderSettings) {
        try {
            // save them in shared preferences
            if (settings.font != null) {
                (ebookResourceManager.prefs).edit().putString(
                        "key-font",
                        settings.font!!.name
                ).commit()
            }
            if (settings.margin != null) {
                (ebookResourceManager.prefs).edit().putString(
                        "key-margin",
                        settings.margin!!.name
                ).commit()
            }
            if (settings.lineHeight != null) {
                (ebookResourceManager.prefs).edit().putString(
                        "key-line-height",
                        settings.lineHeight!!.name
                ).commit()
            }
            if (settings.theme != null) {
                (ebookResourceManager.prefs).edit().putString(
                        "key-theme",
                        settings.theme!!.name
                ).commit()
            }
            if (settings.fontSize != null) {
                (ebookResourceManager.prefs).edit().putInt(
                        "key-font-size",
                        settings.fontSize!!.toInt()
                ).commit()
            }
            if (settings.boldText != null) {
                (ebookResourceManager.prefs).edit().putBoolean(
                        "key-bold-text",
                        settings.boldText!!
                ).commit()
            }
            if (settings.doubleColumns != null) {
                (ebookResourceManager.prefs).edit().putBoolean(
                        "key-double-colummns",
                        settings.doubleColumns!!
                ).commit()
            }
            if (settings.readerOrientation != null) {
                (ebookResourceManager.prefs).edit().putString(
                        "key-reader-orientation",
                        settings.readerOrientation!!.name
                ).commit()
            }
            if (settings.justification != null) {
                (ebookResourceManager.prefs).edit().putString(
                        "key-justification",
                        settings.justification!!.name
                ).commit()
            }

            cacheHooplaJavascriptAndCss()

            if (requiresPageCalculation(settings)) {
                // Index -1 makes the first increment start at chapter 0. The stored pagination is
                // cleared too, so a later setup doesn't read the old counts.
                pageCalculationSpineIndex = -1
                totalPages = 0
                pagination.clear()
                ebookDataSource.clearPaginationInfo()
                innerCalculatePagesForNextChapter()
            }

            // Positional arguments are spine index, page 0 and page in book 0, plus the in-memory
            // cfi or else the stored one. Since page is 0, the payload carries page 0 alongside
            // the cfi.
            loadLocation(currentSpineIndex, 0, 0, lastLocation?.reflowableCfi
                    ?: ebookDataSource.getLastLocation()?.reflowableCfi ?: "")
        } catch (t: Throwable) {
            // failures are ignored
        }
    }

    /**
     * An expired license is reported on the main dispatcher; errors from the check are ignored.
     */
    suspend fun checkLicenseValidity() {
        try {
            // if the license has expired, notify the callback
            if (!ebookDataSource.isEbookLicenseStillValid()) {
                CoroutineScope(Dispatchers.Main).launch {
                    callback?.onEbookLicenseExpired()
                }
            }
        } catch (t: Throwable) {
            // failures are ignored
        }
        // Reset after the check whatever its outcome, including an exception.
        checkingLicenseValidity = false
    }

    suspend fun removeHighlight(highlight: Highlight) {
        ebookDataSource.removeHighlight(highlight)
    }

    /**
     * Calls the callback on the calling thread, unlike most posts, which go through the main
     * dispatcher.
     */
    fun notifyHighlightCreated(cfi: String) {
        callback?.onHighlightCreated(cfi)
    }

    fun notifyHighlightFailure() {
        callback?.onHighlightFailure()
    }

    /**
     * This and the following entry points each launch an independent IO coroutine. Two calls in a
     * row can run concurrently and finish in any order.
     */
    fun initialize() {
        CoroutineScope(Dispatchers.IO).launch { initializeCoroutine(this@ReflowableEbookControllerImpl) }
    }

    fun applySettings(settings: ReaderSettings) {
        CoroutineScope(Dispatchers.IO).launch { applySettingsAsync(settings) }
    }

    fun checkLicense() {
        CoroutineScope(Dispatchers.IO).launch { checkLicenseValidity() }
    }

    fun loadBookmarks() {
        CoroutineScope(Dispatchers.IO).launch { refreshBookmarks() }
    }

    fun loadHighlights() {
        CoroutineScope(Dispatchers.IO).launch { refreshHighlights() }
    }

    fun loadNextChapter() {
        CoroutineScope(Dispatchers.IO).launch { LoadNextChapter(this@ReflowableEbookControllerImpl).run() }
    }

    fun loadPreviousChapter() {
        CoroutineScope(Dispatchers.IO).launch { LoadPreviousChapter(this@ReflowableEbookControllerImpl).run() }
    }

    fun loadPaginationSummary() {
        CoroutineScope(Dispatchers.IO).launch { LoadPaginationSummary(this@ReflowableEbookControllerImpl).run() }
    }

    fun onUrlClicked(url: String) {
        CoroutineScope(Dispatchers.IO).launch { UrlClickedAction(this@ReflowableEbookControllerImpl, url).run() }
    }

    fun onPageSelected(page: Int) {
        CoroutineScope(Dispatchers.IO).launch { PageSelectedAction(this@ReflowableEbookControllerImpl, page).run() }
    }

    fun onPageReady(currentPageInChapter: Int, cfi: String, activeBookmarkCfi: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // Arguments follow the action's order: page, active bookmark cfi, then cfi. This
            // differs from this method's own parameter order.
            PageReadyAction(this@ReflowableEbookControllerImpl, currentPageInChapter, activeBookmarkCfi, cfi).run()
        }
    }

    fun onLocationChanged(currentPageInChapter: Int, cfi: String, activeBookmarkCfi: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // Same reordering as onPageReady: the active bookmark cfi is passed before the cfi.
            LocationChangedAction(this@ReflowableEbookControllerImpl, currentPageInChapter, activeBookmarkCfi, cfi).run()
        }
    }

    fun onPagesCalculatedForChapter(chapterSpineIndex: Int, pagesInChapter: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            // The controller goes last here, unlike the other actions.
            PagesCalculatedForChapterAction(chapterSpineIndex, pagesInChapter, this@ReflowableEbookControllerImpl).run()
        }
    }

    fun onSearchResultSelected(searchResult: SearchResult) {
        CoroutineScope(Dispatchers.IO).launch { SearchResultSelectedAction(this@ReflowableEbookControllerImpl, searchResult).run() }
    }

    fun onHighlightSelected(highlight: HighlightListItem) {
        CoroutineScope(Dispatchers.IO).launch { HighlightSelectedAction(this@ReflowableEbookControllerImpl, highlight).run() }
    }

    fun search(query: String) {
        CoroutineScope(Dispatchers.IO).launch { searchEbook(query) }
    }

    fun createHighlight(cfi: String, pageInChapter: Int, snippet: String, deletedHighlightCfis: List<String>) {
        CoroutineScope(Dispatchers.IO).launch {
            createHighlightCoroutine(this@ReflowableEbookControllerImpl, deletedHighlightCfis, cfi, pageInChapter, snippet)
        }
    }

    fun deleteHighlight(highlight: Highlight) {
        CoroutineScope(Dispatchers.IO).launch { deleteHighlightCoroutine(this@ReflowableEbookControllerImpl, highlight) }
    }

    fun lookUpPhrase(phrase: String?) {
        CoroutineScope(Dispatchers.IO).launch { lookUpPhraseInBackground(phrase) }
    }

    /**
     * JvmName avoids a JVM signature clash. The getter would otherwise be named
     * getReaderOrientation, the same as the method above.
     */
    @get:JvmName("currentReaderOrientation")
    val readerOrientation: ReaderOrientation
        get() = getReaderOrientation()
}
