/*
 * Shows an artist's profile header above a paged grid of the artist's titles, with filter and sort
 * controls and a favorite toggle in the toolbar. The controller is attached as a callback only
 * between onResume and onPause, and it reports back through onResults, onUnauthenticatedResults,
 * onFailure and onUpdateFavoriteSuccess. Page 1 replaces the grid contents and later pages append
 * to it. The first adapter is built with ArtistDetailPresenterSelector, which maps each item to
 * the header, title or empty-state presenter. The page counter and the current filters are shared
 * between filter changes and the adapter's load-more request, so both restart and continue the
 * same paging sequence.
 */
package com.soldavo.android.ui.fragment

import org.koin.java.KoinJavaComponent
import androidx.core.view.MenuItemCompat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.soldavo.android.ui.util.Util
import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.ui.recyclerview.ObjectAdapter.DataSource
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.controller.ArtistDetailsController
import com.soldavo.android.controller.ArtistDetailsControllerImpl
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.util.setAccessibilityHeadingRole

import com.soldavo.android.ui.recyclerview.TitleListItemViewHolder
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.widget.RegularTextView
import com.soldavo.android.ui.widget.SemiboldTextView
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.IdPageLoadEvent
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.bean.v4.ArtistProfile
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.ui.filter.FilterSortBarDelegate
import com.soldavo.android.ui.recyclerview.GridItemDecoration
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.HeaderPresenter
import com.soldavo.android.ui.recyclerview.v2.presenter.TitleListItemPresenter
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.uiutils.UuidKt

class ArtistDetailsFragment : BaseFragment() {

    /**
     * Created when the fragment instance is constructed, with a WebService from Koin; the casts to
     * ArtistDetailsControllerImpl elsewhere rely on this concrete type.
     */
    val controller: ArtistDetailsController = ArtistDetailsControllerImpl(KoinJavaComponent.get<WebService>(WebService::class.java))
    /**
     * Marker item for the first grid row; it records whether the first page returned any titles.
     */
    class Header (val hasTitles : Boolean)

    override fun onResume() {
        super.onResume()
        FragmentUtils.setupToolbarForNonNavigationFragment(fragmentHost)
        FragmentUtils.setToolbarTitle(fragmentHost, viewTitle)
        (controller as ArtistDetailsControllerImpl).callback = this

        // initialized only becomes true inside onResults, so if no results have arrived yet, each
        // resume calls initialize again.
        if (!initialized) {
            controller.initialize(arguments)
        }
    }

    override fun onPause() {
        super.onPause()

        (controller as ArtistDetailsControllerImpl).callback = null
    }

    /**
     * The menu can be created before or after the first results arrive; if results came first, the
     * stored favorite state is applied here, and otherwise onResults applies it later.
     */
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater)

        menuInflater.inflate(R.menu.generic_favorite, menu)

        favoriteMenuItem = menu.findItem(R.id.favorite)
        MenuItemCompat.setContentDescription(favoriteMenuItem, getString(R.string.action_favorite))

        unfavoriteMenuItem = menu.findItem(R.id.unfavorite)
        MenuItemCompat.setContentDescription(unfavoriteMenuItem, getString(R.string.action_unfavorite))

        if (initialized) {
            updateFavoriteMenuItemVisibility(favorited, allowFavoriting)
        }
    }

    /**
     * Favorite actions are ignored until the first results have loaded; either way the superclass
     * result is returned.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return if (initialized) {
            if (menuItem.itemId == R.id.favorite) {
                handleUpdateFavorite(true, allowFavoriting)
            } else if (menuItem.itemId == R.id.unfavorite) {
                handleUpdateFavorite(false, allowFavoriting)
            }

            super.onOptionsItemSelected(menuItem)
        } else super.onOptionsItemSelected(menuItem)
    }

    fun onUnauthenticatedResults(
        artistProfile: ArtistProfile,
        hasProfileImage: Boolean,
        titles: List<TitleListItem>,
        filters: Map<FilterType, Filter>,
        page: Int
    ) {
        // Once cleared, allowFavoriting is never set back to true in this fragment, so both
        // favorite menu items stay hidden for its lifetime.
        allowFavoriting = false

        onResults(artistProfile, hasProfileImage, titles, filters, page)
    }

    fun onResults(
        artistProfile: ArtistProfile,
        hasProfileImage: Boolean,
        titles: List<TitleListItem>,
        filters: Map<FilterType, Filter>,
        page: Int
    ) {
        ensureActivityAndFragmentState { activity ->
            // An empty follow-up page leaves the current list untouched
            if (page > 1 && titles.isEmpty()) {
                return@ensureActivityAndFragmentState
            }

            viewTitle = artistProfile.name
            favorited = artistProfile.favorited
            currentFilters = filters

            filterSortBarDelegate.updateForSearchAndBrowse(
                filters,
                availabilityFilterVisible = (controller as ArtistDetailsControllerImpl).availabilityFilterVisible
            )

            FragmentUtils.setToolbarTitle(fragmentHost, viewTitle)
            updateFavoriteMenuItemVisibility(favorited, allowFavoriting)

            val items = mutableListOf<Any>()

            // Only the first page gets a header row, so appended pages never repeat it.
            if (page == 1) {
                items.add(Header(titles.isNotEmpty()))
            }
            if (titles.isEmpty()) {
                // With no titles, a single non-title, non-header item is added; the selector maps
                // any such item to view type 2, the empty-state presenter.
                items.add(FragmentFactory(2))
            } else {
                items.addAll(titles)
            }
            // The presenters are built only when there is no adapter yet, so the header keeps the
            // artistProfile from the first results, and the grid decoration is added once instead
            // of on every page.
            val adapter: RecyclerView.Adapter<*>? = recyclerView.getAdapter()
            if (adapter != null && adapter is ObjectAdapter) {
                if (page == 1) {
                    adapter.setItems(items)
                } else {
                    adapter.addItems(items)
                }
            } else {
                val itemsPerRow: Int = deviceConfiguration.getItemsPerRow()
                recyclerView.addItemDecoration(GridItemDecoration(activity, 1))
                val selector: ObjectAdapter.PresenterSelector = ArtistDetailPresenterSelector(
                    artistProfile,
                    fragmentHost,
                    hasProfileImage,
                    itemsPerRow,
                    controller
                )
                // The field is addressed explicitly because the page parameter shadows it. It is
                // pre-incremented, so after the first page the next request asks for page 2, using
                // whatever filters are current at that moment.
                recyclerView.setAdapter(ObjectAdapter(activity, items, selector, object : DataSource { override fun getMoreItems() = controller.refine(++this@ArtistDetailsFragment.page, "", currentFilters, false) }))
                Util.applyVerticalGridLayout(activity, recyclerView, itemsPerRow)
            }

            // A new page 1, such as after a filter change, scrolls back to the top; appended pages
            // keep the scroll position.
            if (page == 1) {
                recyclerView.scrollToPosition(0)
            }
            initialized = true
        }
    }

    /**
     * Maps grid items to presenters by view type: 0 is the header, 1 is a title, and 2 is anything
     * else. Both getPresenter overloads must keep these numbers in step with getViewType.
     */
    internal class ArtistDetailPresenterSelector(
        artistProfile: ArtistProfile,
        fragmentHost: FragmentHost,
        private val artistHasProfileImage: Boolean,
        itemsPerRow: Int,
        controller: ArtistDetailsController
    ): ObjectAdapter.PresenterSelector {

        val titleListItemPresenter: TitleListItemPresenter =
            TitleListItemPresenter(
                fragmentHost,
                null,
                TitleListItemPresenter.Configuration(artistHasProfileImage, false, false)
            )
        val headerPresenter : ArtistHeaderPresenter =
            ArtistHeaderPresenter(
                artistProfile,
                fragmentHost,
                this::newViewHolder,
                itemsPerRow,
                controller
            )
        val emptyStatePresenter: HeaderPresenter =
            HeaderPresenter(
                itemsPerRow,
                1,
                this::newViewHolder
            )

        /**
         * Every presenter here wraps its root view in this same holder type.
         */
        private fun newViewHolder(view: View): RecyclerView.ViewHolder = TitleListItemViewHolder(view)

        override fun getViewType(item: Any): Int {
            return when (item) {
                is TitleListItem -> 1
                is Header -> 0
                else -> 2
            }
        }

        override fun getPresenter(item: Any): ObjectAdapter.Presenter {
            return when (item) {
                is TitleListItem -> titleListItemPresenter
                is Header -> headerPresenter
                else -> emptyStatePresenter
            }
        }

        override fun getPresenter(viewType: Int): ObjectAdapter.Presenter {
            return when(viewType) {
                0 -> headerPresenter
                1 -> titleListItemPresenter
                else -> emptyStatePresenter
            }
        }
    }

    /**
     * The artist header row, as wide as the grid: the artist's image and name when the profile has
     * a thumbnail, then the description cut to three lines with a "show more" link that lifts the
     * cap.
     */
    internal class ArtistHeaderPresenter(
        private val artistProfile: ArtistProfile,
        private val fragmentHost: FragmentHost,
        private val viewHolderFactory: (View) -> RecyclerView.ViewHolder,
        private val spanSize: Int,
        private val controller: ArtistDetailsController
    ) : ObjectAdapter.Presenter {

        /**
         * Equal to itemsPerRow, so the header fills a whole grid row.
         */
        override fun getItemSpanSize(): Int = spanSize

        override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
            val resources = context.resources
            val margin = resources.getDimensionPixelOffset(R.dimen.title_details_rl_padding)
            val layout = LinearLayout(context)
            layout.orientation = LinearLayout.VERTICAL
            layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The image and the name are added only when the profile has a thumbnail; without one,
            // the header starts with the description.
            if (!TextUtils.isEmpty(artistProfile.thumbnail)) {
                // For example, if artist_header_height resolves to 200px, the square image is
                // 100px on each side.
                val imageSize = resources.getDimensionPixelOffset(R.dimen.artist_header_height) / 2
                val image = ImageView(context)
                image.layoutParams = LinearLayout.LayoutParams(imageSize, imageSize).apply { gravity = Gravity.CENTER_HORIZONTAL; topMargin = margin }
                val imageLoader = Framework.imageLoader
                imageLoader.with(context)
                imageLoader.load(artistProfile.thumbnail).into(image)
                layout.addView(image)
                val name = SemiboldTextView(context)
                name.gravity = Gravity.CENTER_HORIZONTAL
                name.setPadding(margin, margin, margin, 0)
                name.text = artistProfile.name
                name.setAccessibilityHeadingRole()
                layout.addView(name)
            }
            if (!TextUtils.isEmpty(artistProfile.description)) {
                val description = RegularTextView(context)
                description.setPadding(margin, margin, margin, 0)
                description.maxLines = 3
                description.ellipsize = TextUtils.TruncateAt.END
                description.text = artistProfile.description
                layout.addView(description)
                val showMore = SemiboldTextView(context)
                showMore.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER_HORIZONTAL }
                showMore.setPadding(0, margin, 0, margin)
                showMore.setText(R.string.label_show_more)
                // The expanded state lives only on this view instance, so a recycled or recreated
                // header starts collapsed again.
                showMore.setOnClickListener {
                    showMore.visibility = View.GONE
                    description.maxLines = Integer.MAX_VALUE
                }
                layout.addView(showMore)
            }
            return viewHolderFactory(layout)
        }

        /**
         * Header taps do nothing; the only interaction is the show-more link.
         */
        override fun onItemSelected(item: Any) {
        }
    }

    private lateinit var recyclerView: RecyclerView

    private var favorited = false

    private lateinit var favoriteMenuItem: MenuItem
    private lateinit var unfavoriteMenuItem: MenuItem

    /**
     * Reset in inflateView and set by the first onResults; it gates menu updates, favorite
     * handling and the initialize call in onResume.
     */
    private var initialized = false
    private var viewTitle: String = ""

    private lateinit var filterSortBarDelegate: FilterSortBarDelegate

    private var shadow: View? = null

    /**
     * The page last requested. It starts at 1, returns to 1 in inflateView and on filter changes,
     * and is pre-incremented by the adapter's load-more request.
     */
    var page = 1
    var currentFilters: Map<FilterType, Filter> = emptyMap()

    private var allowFavoriting = true

    /**
     * Recreating the view resets paging and initialized, so the next onResume initializes the
     * controller again.
     */
    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.filtered_browse_fragment, container, false)
        initialized = false
        page = 1

        setHasOptionsMenu(true)

        recyclerView = view.findViewById(R.id.recycler_view)
        // The layout manager is set later in onResults, when the adapter is first attached.
        recyclerView.setHasFixedSize(true)

        shadow = view.findViewById(R.id.shadow)

        filterSortBarDelegate = FilterSortBarDelegate(
            view.context,
            this::onFiltersModified
        ).apply {
            setupForSearchAndBrowse(
                view.findViewById(R.id.filter_sort_bar),
                recyclerView
            )
        }

        val impl = controller as ArtistDetailsControllerImpl
        val args = arguments
        var artistId = -1L
        if (args != null) {
            try {
                // A missing or unreadable id stays -1 and is still sent in the page-load event.
                artistId = args.getLong("EXTRA_ARTIST_ID", -1L)
            } catch (e: Throwable) {
                // Falls back to -1 when the id can't be read
            }
        }
        val viewName = BusinessAnalyticsViewName.ARTIST_DETAILS
        // Sent each time the view is inflated, so recreating the view logs another page load.
        impl.businessAnalyticsWebService.onPageLoaded(IdPageLoadEvent(viewName, artistId))
        this@ArtistDetailsFragment.viewName = viewName

        return view
    }

    /**
     * Restarting at page 1 makes the results replace the grid through setItems rather than being
     * appended.
     */
    internal fun onFiltersModified(modifiedFilters: Map<FilterType, Filter>) {
        page = 1
        currentFilters = modifiedFilters

        controller.refine(page, "", modifiedFilters, false)
    }

    /**
     * The snackbar stays until the user taps OK; the empty handler still dismisses it, as Snackbar
     * does for any action click.
     */
    fun onFailure(message: String) {
        ensureActivityAndFragmentState {
            val snackbar: Snackbar = Snackbar.make(recyclerView, message, Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(R.string.ok_button_label) { }
            snackbar.updateMaxLinesForHoopla()
            snackbar.show()
        }
    }

    /**
     * The stored favorite state changes only here. handleUpdateFavorite has already switched the
     * menu items, so on success this just records the state and shows a toast.
     */
    fun onUpdateFavoriteSuccess(favorite: Boolean) {
        ensureActivityAndFragmentState { activity ->
            favorited = favorite
            Toast.makeText(
                activity,
                if (favorite) getString(R.string.favorite_added) else getString(R.string.favorite_removed),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * The menu is switched before the request finishes, and favorited is not changed here. Any
     * exception from either call is swallowed.
     */
    private fun handleUpdateFavorite(favorite: Boolean, allowFavoriting: Boolean) {
        try {
            updateFavoriteMenuItemVisibility(favorite, allowFavoriting)
            controller.updateFavorite(favorite)
        } catch (e: Throwable) {
        }
    }

    private fun updateFavoriteMenuItemVisibility(
        favorite: Boolean,
        allowFavoriting: Boolean
    ) {
        // With favoriting allowed, exactly one item shows: favorited=true shows only unfavorite.
        // When it is not allowed, both items are hidden.
        try {
            if (allowFavoriting) {
                favoriteMenuItem.isVisible = !favorite
                unfavoriteMenuItem.isVisible = favorite
            } else {
                favoriteMenuItem.isVisible = false
                unfavoriteMenuItem.isVisible = false
            }
        } catch (e: Throwable) {
            // Menu items may not be inflated yet
        }
    }
}
