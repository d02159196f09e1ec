/*
 * Bundles several separate behaviours into one class. Each constructor fills the untyped slots
 * root, stack and current and sets classId, and every method reads those slots back through casts
 * chosen by classId. In list screens, getViewType turns an item into a code, and both getPresenter
 * overloads turn the item or that code into a presenter held in a slot, so the three must agree.
 * parse walks a jsoup tree and appends a SearchResult for each non-overlapping, case-insensitive
 * match in its text nodes to the list in stack, using the Spine in current. Companion helpers
 * build the CFI path, the highlighted snippets and a localized, theme-aware URL.
 */
package com.soldavo.android.compose.node

import android.app.Activity
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import androidx.appcompat.view.ActionBarPolicy
import com.soldavo.android.ui.ebook.presenter.reflowable.EpubTextSearcher.SearchResultSpan
import com.google.android.play.core.appupdate.AppUpdateManager
import com.soldavo.android.ui.leanback.graphics.BoundsRule.SeriesLabelPresenter
import com.soldavo.android.ui.recyclerview.v2.presenter.HeaderPresenter
import com.soldavo.android.ui.recyclerview.TitleListItemViewHolder
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.Subject
import com.soldavo.android.controller.BrowseCategoriesController
import com.soldavo.android.controller.BrowseImprintController
import com.soldavo.android.controller.CategoriesSearchResultsController
import com.soldavo.android.ui.activity.HomeActivity
import com.soldavo.android.ui.ebook.presenter.reflowable.SearchResult
import com.soldavo.android.ui.ebook.presenter.reflowable.Spine
import com.soldavo.android.ui.fragment.BorrowingHistoryFragment
import com.soldavo.android.ui.fragment.BrowseCategoriesFragment
import com.soldavo.android.ui.fragment.BrowseImprintFragment
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.ui.fragment.BrowseImprintFragment.RecentTitles
import com.soldavo.android.ui.fragment.BrowseImprintFragment.RecentTitlesPresenter
import com.soldavo.android.ui.fragment.BrowseImprintFragment.SeriesLabelHeader
import com.soldavo.android.ui.fragment.CategoriesSearchResultsFragment
import com.soldavo.android.ui.fragment.CategoriesSearchResultsFragment.ResultLabel
import com.soldavo.android.ui.fragment.DisplayHelpPageFragment
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.fragment.SearchResultsFragment.Header
import com.soldavo.android.ui.recyclerview.v2.presenter.SemiBoldTextPresenter
import com.soldavo.android.ui.recyclerview.v2.presenter.SeriesListItemPresenter
import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.bean.v4.Collection
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.ebook.BookDrmManager
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.TitleListItemPresenter
import com.soldavo.android.webservices.manager.WebService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.jsoup.nodes.Comment
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode

// classId selects which of the combined behaviours an instance provides.
class UiApplier(
    var root: Any?,
    var stack: Any?,
    var current: Any?,
    val classId: Int
) : BrowseCategoriesController,
    CategoriesSearchResultsController,
    ObjectAdapter.PresenterSelector {

    /**
     * Sets up classId 19. root holds the recent-titles presenter, stack holds the series label
     * presenter for the span size, and current holds a series item presenter. A click on a series
     * item casts it to SeriesListItem and adds a series fragment for its seriesId.
     */
    constructor(
        fragment: BrowseImprintFragment,
        activity: Activity,
        kindId: Long,
        publisherId: Long,
        imprintId: Long,
        estEnabled: Boolean,
        spanSize: Int,
        controller: BrowseImprintController
    ) : this(
        RecentTitlesPresenter(fragment.fragmentHost, kindId, publisherId, imprintId, estEnabled, spanSize, controller),
        SeriesLabelPresenter(spanSize),
        SeriesListItemPresenter(activity) { item: Any? ->
            fragment.fragmentHost.addFragment(FragmentFactory.newBrowseSeriesFragment((item as SeriesListItem).seriesId.toLong()))
        },
        19
    )

    /**
     * Sets up classId 20 with empty slots and fills them in the body, because the first presenter
     * needs a string built from the query.
     */
    constructor(
        activity: Activity,
        query: String,
        onItemClicked: (Any) -> Unit
    ) : this(null, null, null, 20) {
        val string = activity.getString(R.string.empty_search_results, query)
        // Slot order matters: getPresenter(viewType) returns root for 0, stack for 1 and current
        // for 2. Those match getViewType's codes for unmatched items, ResultLabel and
        // Collection/Genre/Subject.
        root = SemiBoldTextPresenter(string)
        stack = FragmentFactory(3)
        current = SemiBoldTextPresenter(activity, onItemClicked)
    }

    /**
     * Sets up classId 21, which getPresenter and getViewType reach through their else branches.
     * root presents TitleListItem rows and casts each clicked item to TitleListItem. stack and
     * current are header presenters with the same span size, differing only in their second
     * argument, 0 and 1.
     */
    constructor(
        activity: Activity,
        host: FragmentHost,
        spanSize: Int,
        estEnabled: Boolean,
        onTitleSelected: (TitleListItem) -> Unit
    ) : this(
        TitleListItemPresenter(
            host,
            { item: Any? -> onTitleSelected(item as TitleListItem) },
            TitleListItemPresenter.Configuration(estEnabled, false, false)
        ),
        HeaderPresenter(spanSize, 0, ::TitleListItemViewHolder),
        HeaderPresenter(spanSize, 1, ::TitleListItemViewHolder),
        21
    )

    /**
     * Ids 14, 15 and 16 leave current null until onActive stores the active fragment there.
     */
    constructor(root: CoroutineDispatcher, stack: WebService) : this(root, stack, null, 15)

    /**
     * Fixes root to Dispatchers.IO, so only the web service is supplied.
     */
    constructor(stack: WebService) : this(Dispatchers.IO, stack, null, 14)

    constructor(root: WebService, stack: BusinessAnalyticsService) : this(root, stack, null, 17)

    /**
     * Sets up classId 18 for parse. stack starts as an empty list that collects SearchResult
     * entries, and current is a Spine with empty strings and index 0, whose index and title go
     * into each result.
     */
    constructor(root: BookDrmManager) : this(root, ArrayList<Any?>(), Spine("", 0, "", ""), 18)

    constructor(context: ActionBarPolicy) : this(context, Dispatchers.IO, null, 16)

    /**
     * The snackbar stays until dismissed. Any failure while building or showing it is swallowed,
     * but the cast of root to AppUpdateManager runs only when the action is tapped, outside this
     * try.
     */
    fun displayInstallMessage(activity: HomeActivity) {
        try {
            val snackbar = Snackbar.make(
                activity.findViewById(R.id.fragment_container),
                activity.getString(R.string.update_downloaded),
                Snackbar.LENGTH_INDEFINITE
            )
            snackbar.setAction(activity.getString(R.string.action_install)) {
                (root as AppUpdateManager).completeUpdate()
            }
            snackbar.show()
        } catch (th: Throwable) {
        }
    }

    /**
     * For id 20 it goes through getViewType, so item and type lookups give the same presenter. The
     * other ids test classes directly, in the same order getViewType uses.
     */
    override fun getPresenter(item: Any): ObjectAdapter.Presenter {
        return when (classId) {
            19 -> if (item is RecentTitles) {
                root as RecentTitlesPresenter
            } else if (item is SeriesLabelHeader) {
                stack as SeriesLabelPresenter
            } else {
                current as SeriesListItemPresenter
            }
            20 -> getPresenter(getViewType(item))
            else -> if (item is TitleListItem) {
                root as TitleListItemPresenter
            } else if (item is Header) {
                stack as HeaderPresenter
            } else {
                current as HeaderPresenter
            }
        }
    }

    /**
     * For id 19, type 1 gives the recent-titles presenter, 0 the series label presenter and any
     * other value the series item presenter. For the remaining ids other than 20, 1 gives the
     * title presenter, 0 the header in stack and anything else the header in current.
     */
    override fun getPresenter(viewType: Int): ObjectAdapter.Presenter {
        return when (classId) {
            19 -> if (viewType != 0) {
                if (viewType != 1) {
                    current as SeriesListItemPresenter
                } else {
                    root as RecentTitlesPresenter
                }
            } else {
                stack as SeriesLabelPresenter
            }
            // Any type other than 1 or 2, including negative or unknown values, returns root.
            20 -> if (viewType == 2) {
                current as SemiBoldTextPresenter
            } else if (viewType == 1) {
                stack as FragmentFactory
            } else {
                root as SemiBoldTextPresenter
            }
            else -> if (viewType != 0) {
                if (viewType != 1) {
                    current as HeaderPresenter
                } else {
                    root as TitleListItemPresenter
                }
            } else {
                stack as HeaderPresenter
            }
        }
    }

    /**
     * Each id has a catch-all code for unmatched items: 2 for id 19, 0 for id 20 and 2 otherwise.
     * For example, with id 20 a Genre gives 2, a ResultLabel 1 and a plain String 0.
     */
    override fun getViewType(item: Any): Int {
        return when (classId) {
            19 -> if (item is RecentTitles) {
                1
            } else if (item is SeriesLabelHeader) {
                0
            } else {
                2
            }
            20 -> if (item is Collection || item is Genre || item is Subject) {
                2
            } else if (item is ResultLabel) {
                1
            } else {
                0
            }
            else -> if (item is TitleListItem) {
                1
            } else if (item is Header) {
                0
            } else {
                2
            }
        }
    }

    /**
     * classIds 14, 15 and 16 expect their own fragment type, and every other id expects
     * BorrowingHistoryFragment. A mismatched non-null item throws.
     */
    override fun onActive(item: Any?) {
        // A cast to a nullable type lets null through, so passing null clears current.
        when (classId) {
            14 -> current = item as BrowseCategoriesFragment?
            15 -> current = item as CategoriesSearchResultsFragment?
            16 -> current = item as DisplayHelpPageFragment?
            else -> current = item as BorrowingHistoryFragment?
        }
    }

    override fun onInactive() {
        throw NullPointerException()
    }

    /**
     * Depth-first walk. Text nodes are searched in place, and every other child is recursed into.
     * Comments have no children, so recursing into one returns at once through the size check.
     */
    fun parse(item: String, node: Node) {
        if (node.childNodeSize() == 0) return
        val childCount = node.childNodeSize()

        for (index in 0 until childCount) {
            val cNode = node.childNode(index)
            if (cNode is TextNode) {
                val text = cNode.wholeText
                val searchLen = item.length

                // Text shorter than the query cannot contain it, and blank text is skipped before
                // any search.
                if (text != null && !text.isBlank() && text.length >= searchLen) {
                    var positionIndex = 1
                    var startIndex = text.indexOf(item, 0, ignoreCase = true)
                    if (startIndex != -1) {
                        // The parent path is built once per text node, since every match in that
                        // node shares it.
                        val firstPart = createCfiForParentNodes(cNode.parentNode())
                        val parentNode = cNode.parentNode()
                        if (parentNode != null) {
                            val parPosCount = parentNode.childNodeSize()
                            positionIndex = 1
                            // Text children get odd positions: the first is 1, and each earlier
                            // element sibling adds 2. Text and comment siblings are not counted here.
                            for (siblingIndex in 0 until parPosCount) {
                                val parentChild = parentNode.childNode(siblingIndex)
                                if (parentChild == cNode) break
                                if (parentChild !is TextNode && parentChild !is Comment) {
                                    positionIndex += 2
                                }
                            }
                        }

                        // Each next search starts at the previous match's end. Searching "aa" in
                        // "aaaa" therefore yields offsets 0 and 2, not 1.
                        while (startIndex > -1) {
                            val s = stack as ArrayList<SearchResult>
                            val spine = current as Spine
                            val spineIndex = spine.index
                            val endIndex = startIndex + searchLen
                            // The CFI range uses the text node's odd position with the match's
                            // start and end offsets. For example, a 5-character match at offset 10
                            // in text after the first element child gives "<parent path>,/3:10,/3:15".
                            val cfi = "$firstPart,/$positionIndex:$startIndex,/$positionIndex:$endIndex"
                            val snippet = SpannableString("")
                            val snippetVal: SpannableString = try {
                                // Text over 75 characters is cut to a window of 37 characters on
                                // each side of the match start. Shorter text is kept whole with
                                // the match highlighted.
                                if (text.length > 75) {
                                    var right = startIndex + 37
                                    var left: Int
                                    // Overflow past the end is moved to the left side. For text of
                                    // length 100 and a match at 80, right would be 117, so left
                                    // becomes 80 - 37 - 17 = 26 and right becomes 100.
                                    if (right > text.length) {
                                        left = startIndex - 37 - (right - text.length)
                                        right = text.length
                                    } else {
                                        left = startIndex - 37
                                        // A shortfall before 0 is added to the right side. For a
                                        // match at 10, left would be -27, so right grows from 47
                                        // to 74 and left becomes 0.
                                        if (left < 0) {
                                            right += 37 - startIndex
                                            left = 0
                                        }
                                    }
                                    createSnippetWithEllipsis(text, startIndex, searchLen, left, right)
                                } else {
                                    SpannableString(text).apply {
                                        try {
                                            setSpan(
                                                SearchResultSpan(),
                                                startIndex,
                                                endIndex,
                                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                                            )
                                        } catch (th: Throwable) {
                                        }
                                    }
                                }
                            } catch (e: Throwable) {
                                // If building the snippet fails, it falls back to the first 75
                                // characters of the text, with no highlight.
                                createDefaultSnippet(text)
                            }

                            val title = spine.title
                            s.add(SearchResult(spineIndex, title, cfi, snippetVal))
                            startIndex = text.indexOf(item, endIndex, ignoreCase = true)
                        }
                    }
                }
            } else {
                // Elements recurse with the same query, so matches are added in document order.
                this.parse(item, cNode!!)
            }
        }
    }

    /**
     * Only id 7 has a custom form. It lists root as uri, stack as action and current as mimetype,
     * leaving out each null one. With only a uri set, the result is "NavDeepLinkRequest{ uri=<uri>
     * }".
     */
    override fun toString(): String {
        return when (classId) {
            7 -> {
                val builder = StringBuilder("NavDeepLinkRequest{")
                val uri = root as Uri?
                if (uri != null) {
                    builder.append(" uri=")
                    builder.append(uri.toString())
                }
                val action = stack as String?
                if (action != null) {
                    builder.append(" action=")
                    builder.append(action)
                }
                val mimeType = current as String?
                if (mimeType != null) {
                    builder.append(" mimetype=")
                    builder.append(mimeType)
                }
                builder.append(" }").toString()
            }
            else -> super.toString()
        }
    }

    companion object {
        @JvmField
        var sInstance: UiApplier? = null

        @JvmStatic
        fun generateUrl(applier: UiApplier, host: String, path: String): String {
            val deviceConfig = Framework.deviceConfiguration
            val context = Framework.applicationContext
            val locales = context.resources.configuration.locales
            val locObj =
                if (locales != null && locales.size() != 0) locales[0] else null
            val langStr = locObj?.let {
                if ("fr".equals(it.language, ignoreCase = true) || "es".equals(it.language, ignoreCase = true)) {
                    // Inside this branch the language is fr or es, so anything that is not fr is
                    // es.
                    if (!"fr".equals(it.language, ignoreCase = true)) "es" else "fr"
                } else {
                    "en"
                }
            } ?: "en"

            val themeParam = if (deviceConfig.isAppInDarkMode()) "?theme=dark" else ""
            return "$host/$langStr/$path$themeParam"
        }

        @JvmStatic
        fun createCfiForParentNodes(domNode: Node?): String {
            if (domNode == null) return ""
            if (domNode.nodeName().equals("body", ignoreCase = true)) {
                return "/4"
            }
            val parentNode = domNode.parent() ?: return ""

            var childIndex = 2
            val childCount = parentNode.childNodeSize()
            for (index in 0 until childCount) {
                val childNode = parentNode.childNode(index)
                if (childNode == domNode) {
                    return "${createCfiForParentNodes(parentNode)}/$childIndex"
                }
                if (childNode !is TextNode && childNode !is Comment) {
                    childIndex += 2
                }
            }
            return ""
        }

        @JvmStatic
        fun createDefaultSnippet(item: String): SpannableString {
            return if (item.length <= 75) {
                SpannableString(item)
            } else {
                SpannableString(item.substring(0, 75))
            }
        }

        @JvmStatic
        fun createSnippetWithEllipsis(
            item: String,
            searchStartIndex: Int,
            searchStringLen: Int,
            startIndex: Int,
            endIndex: Int
        ): SpannableString {
            val builder = StringBuilder()
            val snippet = SpannableString("")
            return try {
                var searchStart = searchStartIndex
                var sStart = startIndex
                var sEnd = endIndex

                // Move the start forward to the next word boundary
                if (sStart > 0 && !item[sStart - 1].isWhitespace()) {
                    // Stops just after the first whitespace, dropping the partial word, or at the
                    // text end if there is none.
                    while (sStart < item.length) {
                        if (item[sStart].isWhitespace()) {
                            sStart++
                            break
                        }
                        sStart++
                    }
                }

                // Move the end back to the previous word boundary
                if (sEnd < item.length && !item[sEnd].isWhitespace()) {
                    // Stops on a whitespace character, which the exclusive substring end then
                    // leaves out, or at index 0.
                    while (sEnd > 0 && !item[sEnd].isWhitespace()) {
                        sEnd--
                    }
                }

                // The leading ellipsis shifts every later character by one, so the match start is
                // moved with it.
                if (sStart > 0) {
                    searchStart += 1
                    builder.append('\u2026')
                }
                builder.append(item.substring(sStart, sEnd))
                if (sEnd < item.length) {
                    builder.append('\u2026')
                }

                // Worked example: text "alpha beta gamma delta", window 7 to 19 and match "gamma"
                // at 11. The start moves to 11 and the end back to 16. The result is "…gamma…",
                // and the span runs from 12 - 11 = 1 to 6. If the match starts before the trimmed
                // start, the offset is negative, setSpan throws, and the snippet is returned
                // without a highlight.
                val snippetIndex = searchStart - sStart
                val snippetStr = SpannableString(builder.toString())
                try {
                    snippetStr.setSpan(
                        SearchResultSpan(),
                        snippetIndex,
                        searchStringLen + snippetIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                } catch (th: Throwable) {
                }
                snippetStr
            } catch (e: Throwable) {
                // Any other failure while building the snippet falls back to the plain default
                // snippet.
                createDefaultSnippet(item)
            }
        }

    }
}
