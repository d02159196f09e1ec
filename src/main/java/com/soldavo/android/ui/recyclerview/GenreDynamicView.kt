/*
 * Shows a horizontal carousel of genre summaries under a fixed heading, as one row of a dynamic
 * list. Construction inflates the row layout and a placeholder strip, sets the accessibility
 * reading order, wires the more button and shows the placeholder. Each onBind cancels the previous
 * bind's coroutine and puts the placeholder back. It then loads the item's data, feeds its
 * GenreSummary entries into a reused adapter, reports a load event and swaps the real row in. The
 * bound carousel is kept in a field and in the more button's tag, where the item and more click
 * handlers read it.
 */
package com.soldavo.android.ui.recyclerview

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.soldavo.android.ui.util.Util
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R
import com.soldavo.android.analytics.eventmodels.CarouselAnalytic
import com.soldavo.android.bean.GenreSummary
import com.soldavo.android.ui.fragment.BrowseCategoriesFragment
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.util.launchUICoroutine
import com.soldavo.android.util.setAccessibilityHeadingRole

import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.ui.recyclerview.GridItemDecoration
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.GenreCarouselPresenter
import kotlinx.coroutines.Job

@SuppressLint("ViewConstructor")
class GenreDynamicView(
        context: Context,
        layoutInflater: LayoutInflater,
        parent: ViewGroup,
        private val viewHolderFactor: (view: View) -> RecyclerView.ViewHolder,
        private val fragmentHost: FragmentHost
) : DynamicView(context) {

    /**
     * The real row content, inflated without attaching; it is added only once a bind has finished
     * loading, replacing the placeholder.
     */
    internal val view: View = layoutInflater.inflate(
            R.layout.header_horizontal_carousel_list_item, parent, false)

    /**
     * setHasFixedSize tells RecyclerView that adapter changes do not resize the list itself, so
     * item updates skip relayout of the list's own bounds.
     */
    private val recyclerView: RecyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        setHasFixedSize(true)
        addItemDecoration(GridItemDecoration(context, 8))
    }

    /**
     * The click handler reads the carousel that onBind stores in this view's tag, so a click
     * before any genre bind does nothing.
     */
    internal val more: View = view.findViewById<TextView>(R.id.more).apply {
        setOnClickListener { onMoreClicked(it) }
        contentDescription = context.getString(R.string.view_more_genres_and_collections)
    }

    private var placeholderView: View

    /**
     * Coroutine of the latest bind; the next bind cancels it so an older, slower load cannot
     * overwrite a recycled row.
     */
    private var job: Job? = null

    /**
     * The last GenreCarousel bound, read by onItemSelected for click analytics; it stays null
     * until the first genre bind.
     */
    private var genreCarousel: DynamicViewType.GenreCarousel? = null

    init {
        val header: TextView? = view.findViewById(R.id.header)
        if (header != null) {
            header.setText(R.string.genres_and_collections_label)
            header.setTextAppearance(R.style.TitleMedium)
            header.setAccessibilityHeadingRole()
        }

        // Reading order becomes header, then carousel items, then the more button.
        setupAccessibilityTraversal(header, recyclerView, more)
        // Does nothing when the layout has no header view.
        setupHeaderMaxWidth(header)

        // add placeholder so we initially show loading state
        placeholderView = layoutInflater.inflate(R.layout.placeholder_carousel, parent, false)
        val placeholdersContainer = placeholderView.findViewById<LinearLayout>(R.id.placeholder_content_container)
        // The container height is fixed to the same dimen used as each placeholder thumbnail's
        // height.
        placeholdersContainer.layoutParams.height = context.resources.getDimensionPixelSize(R.dimen.carousel_genre_thumbnail_height)
        Util.addPlaceholderThumbnails(
                context,
                placeholdersContainer,
                context.resources.getDimensionPixelSize(R.dimen.carousel_genre_thumbnail_width),
                context.resources.getDimensionPixelSize(R.dimen.carousel_genre_thumbnail_height),
                context.resources.getDimensionPixelSize(R.dimen.carousel_genre_thumbnail_padding))
        addView(placeholderView)
    }

    override fun onBind(position: Int, item: DynamicViewType) {
        // Cancel first: recycled rows are rebound while an earlier load may still be running.
        job?.cancel()
        job = launchUICoroutine {
            // The placeholder goes back before the type check, so a non-genre item leaves the row
            // showing only the placeholder.
            onLoading(item)
            if (item is DynamicViewType.GenreCarousel) {
                genreCarousel = item
                // Parity of the position as a string, e.g. position 5 gives "1" and position 4
                // gives "0".
                recyclerView.setTag(R.id.even_odd_tag, (position % 2).toString())
                // Stored here for onMoreClicked, which receives only the clicked view and reads
                // the carousel back from its tag.
                more.tag = item
            } else {
                return@launchUICoroutine
            }

            @Suppress("UNCHECKED_CAST")
            val genres = item.dataSource().titles.filterIsInstance<GenreSummary>()
            setupAdapter(genres)
            onLoaded(item, genres)
            // The swap comes last, after setupAdapter, so the row reappears already holding the
            // new genres.
            removeAllViews()
            addView(view)
        }
    }

    /**
     * Puts the placeholder back while this row's genres load.
     */
    private fun onLoading(item: DynamicViewType) {
        removeAllViews()
        addView(placeholderView)
    }

    /**
     * Callback for when the user selects an item in the carousel.
     */
    fun onItemSelected(genreSummary: GenreSummary) {
        // The click event fires only once a GenreCarousel has been bound; the genre browser opens
        // either way.
        genreCarousel?.onItemClickedEvent?.invoke(genreSummary.carouselItemId)
        fragmentHost.addFragment(FragmentFactory.newBrowseGenreFragment(genreSummary.genreId, null))
    }

    private fun onLoaded(type: DynamicViewType?, list: List<*>) {
        if (type is DynamicViewType.GenreCarousel)
            // Other types send nothing. Example: a carousel with 12 genres sends its id, label,
            // ordinal, the 12-element list, an empty string and its kind.
            type.onLoadEvent(CarouselAnalytic(type.carouselId, type.label, type.ordinal, list, "", type.kind))
    }

    /**
     *  Callback for when the user clicks on the more button.
     */
    private fun onMoreClicked(more: View) {
        // Returns without navigating if no tag was set or the tag holds another type.
        val tag = more.getTag() as? DynamicViewType.GenreCarousel ?: return
        // A carousel without a kind neither reports the click nor opens the category browser.
        val kind = tag.kind ?: return
        tag.onSeeMoreClickedEvent?.invoke(tag.carouselId)
        val fragment = BrowseCategoriesFragment()
        val bundle = Bundle()
        bundle.putSerializable("EXTRA_KIND", kind)
        bundle.putInt("EXTRA_SELECTED_TAB", 2)
        fragment.arguments = bundle
        fragmentHost.addFragment(fragment)
    }

    private fun setupHeaderMaxWidth(header: TextView?) {
        if (header == null) {
            return
        }

        // The listener gets the header and this view and is called back on global layout passes of
        // the whole row's view tree.
        view.viewTreeObserver.addOnGlobalLayoutListener(SharedGlobalLayoutListener(0, header, this))
    }

    private fun setupAccessibilityTraversal(header: TextView?, recyclerView: RecyclerView, more: View) {
        if (header != null) {
            // The header is announced before the list.
            ViewCompat.setAccessibilityDelegate(header, createHeaderAccessibilityDelegate(recyclerView))
        }

        // Item views are created lazily and recycled, so each one gets its delegate when it
        // attaches rather than once here.
        recyclerView.addOnChildAttachStateChangeListener(
                createRecyclerViewChildListener(
                        header = header,
                        moreButton = more,
                        recyclerView = recyclerView
                )
        )

        // The more button is announced after the list.
        ViewCompat.setAccessibilityDelegate(more, createMoreButtonAccessibilityDelegate(recyclerView))
    }

    private fun createMoreButtonAccessibilityDelegate(recyclerView: RecyclerView) =
            object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    info.setTraversalAfter(recyclerView)
                }
            }

    private fun createHeaderAccessibilityDelegate(recyclerView: RecyclerView) =
            object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    info.setTraversalBefore(recyclerView)
                }
            }

    private fun createRecyclerViewChildListener(
            header: TextView?,
            moreButton: View,
            recyclerView: RecyclerView
    ) = object : RecyclerView.OnChildAttachStateChangeListener {
        // Runs on every attach, so a recycled view gets a new delegate that captures the same
        // header and more button.
        override fun onChildViewAttachedToWindow(child: View) {
            // carousel items are read between the header and the more button
            ViewCompat.setAccessibilityDelegate(child, object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    if (header != null) {
                        info.setTraversalAfter(header)
                    }
                    info.setTraversalBefore(moreButton)
                }
            })
        }

        // Nothing is undone on detach; the delegate stays on the view until its next attach
        // replaces it.
        override fun onChildViewDetachedFromWindow(child: View) {
        }
    }

    private fun setupAdapter(genres: List<GenreSummary>) {
        // An existing ObjectAdapter is reused across binds, so a rebind only replaces its items;
        // the presenter built on the next line is used only when a new adapter is created.
        val adapter: ObjectAdapter? = recyclerView.adapter as? ObjectAdapter
        val presenter = GenreCarouselPresenter(viewHolderFactor, ::onItemSelected)
        if (adapter == null) {
            // create adapter and assign items
            recyclerView.adapter = ObjectAdapter(
                    context,
                    ArrayList<Any>(genres),
                    presenter,
                    null)
        } else {
            // update items on existing adapter
            adapter.setItems(genres)
        }
    }
}
