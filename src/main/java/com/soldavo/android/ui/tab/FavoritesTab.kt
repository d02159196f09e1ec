/*
 * Shows a user's favorites as one vertical list of sections: authors and artists, series, title
 * groups per kind, an empty-state message and a bottom spacer. `inflate` builds the outer
 * RecyclerView. `onVisible` drops the current adapter when the kids-mode preference has changed,
 * then hands the tab to the controller and starts loading. `FavoritesAdapter` maps each item to a
 * view type and creates a holder for that type. For carousel sections it binds a nested horizontal
 * `ObjectAdapter`, building it on the first bind and only swapping its items afterwards.
 */
package com.soldavo.android.ui.tab

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.graphql.ArtistsData
import com.soldavo.android.bean.graphql.EmptyState
import com.soldavo.android.bean.graphql.Footer
import com.soldavo.android.bean.graphql.SeriesData
import com.soldavo.android.bean.v4.FavoriteTitlesGroup
import com.soldavo.android.controller.FavoritesTabControllerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.HorizontalRower
import com.soldavo.android.ui.Tab
import android.os.Bundle
import com.soldavo.android.bean.graphql.FavoriteItemType
import com.soldavo.android.ui.fragment.BrowseFavoriteItemsFragment
import com.soldavo.android.ui.fragment.BrowseFavoriteTitlesFragment
import com.soldavo.android.ui.fragment.MyHooplaFragment
import com.soldavo.android.ui.recyclerview.HorizontalItemDecoration
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.v2.presenter.SemiBoldTextPresenter
import com.soldavo.android.ui.recyclerview.v2.presenter.SeriesListItemPresenter
import com.soldavo.android.ui.recyclerview.v2.presenter.TitleListItemPresenter

/**
 * Plugs into the host as a `Tab`; the same instance lives across show, hide and destroy calls, so
 * its fields carry state between them.
 */
class FavoritesTab(
    private val context: Context,
    private val fragment: MyHooplaFragment
) : Tab {
    private val controller = FavoritesTabControllerImpl()

    /**
     * Cleared whenever the list must be rebuilt from scratch: on a kids-mode change and on
     * destroy.
     */
    private var adapter: FavoritesAdapter? = null

    /**
     * The kids-mode value the current list was built for; it starts false and is compared with the
     * live preference on each `onVisible`.
     */
    private var kidsModeEnabled: Boolean = false

    /**
     * Set inside `inflate` and cleared in `onDestroyed`, so it is null before inflation and after
     * destruction; callers must handle that.
     */
    internal var recyclerView: RecyclerView? = null

    override fun inflate(): RecyclerView {
        val ctx = context
        // The `apply` block stores the view in the field before layout setup, so the field and the
        // returned view are the same object.
        val recyclerView = RecyclerView(ctx).apply {
            this@FavoritesTab.recyclerView = this
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(HorizontalItemDecoration(ctx, 6))
        }
        return recyclerView
    }

    override fun getTabTitle(): String = context.getString(R.string.tab_favorites)

    override fun onVisible() {
        // Because the flag is a Boolean, flipping it makes it equal to the preference. For
        // example, a stored false with the preference now true becomes true, and the adapter is
        // removed so stale sections are not shown.
        if (kidsModeEnabled != controller.userPreferences.isKidsModeEnabled) {
            kidsModeEnabled = !kidsModeEnabled
            adapter = null
            recyclerView?.adapter = null
        }
        // The tab is registered with the controller before `loadData`, and data is reloaded on
        // every visit, even when the adapter was kept.
        controller.onActive(this)
        controller.loadData()
    }

    override fun onHidden() {
        // Pairs with `onActive` in `onVisible`, so the controller is active only while the tab is
        // shown.
        controller.onInactive()
    }

    override fun onDestroyed() {
        // Drops the view and adapter references so the tab keeps no views once destroyed; a later
        // `inflate` sets them again.
        recyclerView = null
        adapter = null
    }

    /**
     * `items` is a mixed list; each element's class, and for title groups its kind, decides the
     * row layout and how it is bound.
     */
    class FavoritesAdapter(
        private val tab: FavoritesTab,
        val context: Context,
        val fragment: MyHooplaFragment,
        private var items: List<Any>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        val inflater: LayoutInflater = LayoutInflater.from(context)

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Codes 0–7 share the carousel layout in `onCreateViewHolder`, 9 is the empty state, 10 is
         * the footer spacer and -1 is a blank view. For example, a `FavoriteTitlesGroup` of kind
         * MOVIE gives 5.
         */
        override fun getItemViewType(position: Int): Int {
            return when (val any = items[position]) {
                is ArtistsData -> 0
                is SeriesData -> 1
                is FavoriteTitlesGroup -> {
                    when (any.kind) {
                        KindName.AUDIOBOOK -> 2
                        KindName.COMIC -> 3
                        KindName.EBOOK -> 4
                        KindName.MOVIE -> 5
                        KindName.MUSIC -> 6
                        KindName.TELEVISION -> 7
                        // Any other kind shares the ebook view type
                        else -> 4
                    }
                }
                is EmptyState -> 9
                is Footer -> 10
                else -> -1
            }
        }

        /**
         * Holders are recycled within a view type, so a holder may already own a nested adapter
         * from an earlier item. Each carousel branch therefore creates an `ObjectAdapter` only
         * when none is attached and otherwise just replaces its items. `Footer` and unknown items
         * have no branch because their views have nothing to fill.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
            when (val any = items[i]) {
                is ArtistsData -> {
                    val holder = viewHolder as FavoritesViewHolder
                    // Null only the first time this holder is bound; the name refers to the nested
                    // adapter, not a view.
                    val recyclerView = holder.recyclerView!!.adapter

                    holder.label!!.setText(R.string.favorite_authors_and_artists_label)
                    // The click listener is set again on every bind, so it always opens the browse
                    // screen for the section currently shown.
                    holder.more!!.setOnClickListener {
                        fragment.fragmentHost.addFragment(BrowseFavoriteItemsFragment().apply {
                            arguments = Bundle().apply {
                                putInt("EXTRA_TOOL_BAR_TITLE_ID", R.string.favorite_authors_and_artists_label)
                                putSerializable("EXTRA_FAVORITE_ITEM_TYPE", FavoriteItemType.ARTIST)
                            }
                        })
                    }

                    if (recyclerView == null) {
                        val thumbnailWidth = App.instance.deviceConfiguration.getThumbnailWidth()
                        // The non-null artists are copied into a new `ArrayList` for the nested
                        // adapter; a tap on an item is forwarded to `HorizontalRower` with the
                        // fragment host.
                        holder.recyclerView.adapter = ObjectAdapter(
                            context,
                            ArrayList(any.artists.filterNotNull()),
                            SemiBoldTextPresenter(thumbnailWidth) { artistItem ->
                                HorizontalRower.instance.onClick(
                                    context,
                                    fragment.fragmentHost,
                                    artistItem
                                )
                            },
                            null
                        )
                    } else {
                        (recyclerView as ObjectAdapter).setItems(any.artists.filterNotNull())
                    }
                }
                is SeriesData -> {
                    val holder = viewHolder as FavoritesViewHolder
                    val recyclerView = holder.recyclerView!!.adapter

                    holder.label!!.setText(R.string.series_label)
                    holder.more!!.setOnClickListener {
                        fragment.fragmentHost.addFragment(BrowseFavoriteItemsFragment().apply {
                            arguments = Bundle().apply {
                                putInt("EXTRA_TOOL_BAR_TITLE_ID", R.string.series_label)
                                putSerializable("EXTRA_FAVORITE_ITEM_TYPE", FavoriteItemType.SERIES)
                            }
                        })
                    }

                    if (recyclerView == null) {
                        holder.recyclerView.adapter = ObjectAdapter(
                            context,
                            ArrayList(any.series.filterNotNull()),
                            SeriesListItemPresenter(fragment.activity) { seriesListItem ->
                                fragment.fragmentHost?.let {
                                    HorizontalRower.instance.onClick(
                                        context,
                                        it,
                                        seriesListItem
                                    )
                                }
                            },
                            null
                        )
                    } else {
                        (recyclerView as ObjectAdapter).setItems(any.series.filterNotNull())
                    }
                }
                is FavoriteTitlesGroup -> {
                    val holder = viewHolder as FavoritesViewHolder
                    val recyclerView = holder.recyclerView!!.adapter

                    // The header text comes from the group's kind, so groups that share view type
                    // 4 still get their own label.
                    val label = any.kind.getLabel(context, 2)
                    holder.label!!.text = label
                    holder.more!!.setOnClickListener {
                        fragment.fragmentHost.addFragment(BrowseFavoriteTitlesFragment().apply {
                            arguments = Bundle().apply {
                                // The browse screen receives both the kind's id and the kind
                                // itself as arguments.
                                putLong("EXTRA_KIND_ID", any.kindId)
                                putSerializable("EXTRA_KIND_NAME", any.kind)
                            }
                        })
                    }

                    if (recyclerView == null) {
                        // Built only when the nested adapter is first created, so the `estEnabled`
                        // preference and the thumbnail height are fixed from that bind onward.
                        // Later binds of the same holder keep this presenter and change only its
                        // items.
                        val configuration = TitleListItemPresenter.Configuration(
                            Framework.instance.userPreferencesDataStore.estEnabled,
                            true,
                            true,
                            any.kind.thumbnailHeight,
                            false
                        )
                        holder.recyclerView.adapter = ObjectAdapter(
                            context,
                            ArrayList(any.titleListItems.filterNotNull()),
                            TitleListItemPresenter(
                                fragment.fragmentHost,
                                { item ->
                                    fragment.fragmentHost?.let {
                                        HorizontalRower.instance.onClick(
                                            context,
                                            it,
                                            item
                                        )
                                    }
                                },
                                configuration
                            ),
                            null
                        )
                    } else {
                        (recyclerView as ObjectAdapter).setItems(any.titleListItems.filterNotNull())
                    }
                }
                is EmptyState -> {
                    // The cast also smart-casts `viewHolder` for the next line; the empty-state
                    // holder is the one that sets `emptyText`.
                    viewHolder as FavoritesViewHolder
                    viewHolder.emptyText!!.text = any.text
                }
            }
        }

        /**
         * Any code other than 9, 10 and -1 falls to the carousel branch, which covers 0–7.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
            return when (i) {
                9 -> {
                    val view = inflater.inflate(R.layout.favorites_empty_state, viewGroup, false)
                    FavoritesViewHolder(
                        view,
                        emptyText = view.findViewById(R.id.no_favorites_message_2)
                    )
                }
                10 -> {
                    // The footer is a plain full-width view whose height is the mini-player
                    // padding, leaving room below the last section.
                    val view = View(context)
                    view.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        context.resources.getDimensionPixelOffset(R.dimen.view_mini_player_padding)
                    )
                    FavoritesViewHolder(view)
                }
                -1 -> FavoritesViewHolder(View(context))
                else -> {
                    val view = inflater.inflate(R.layout.header_horizontal_carousel_list_item, viewGroup, false)
                    FavoritesViewHolder(
                        view,
                        label = view.findViewById(R.id.header),
                        more = view.findViewById(R.id.more),
                        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).apply {
                            // The nested list scrolls horizontally and gets the item decoration
                            // once, at creation, so rebinding does not stack decorations.
                            addItemDecoration(HorizontalItemDecoration(context, 0))
                            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                        }
                    )
                }
            }
        }
    }

    /**
     * Each optional view is set only for the layouts that contain it: carousels set `label`,
     * `more` and `recyclerView`; the empty state sets `emptyText`; the footer and blank rows set
     * none. This is why bind code uses `!!` only in the matching branch.
     */
    class FavoritesViewHolder constructor(
        itemView: View,
        internal val label: TextView? = null,
        internal val more: TextView? = null,
        internal val recyclerView: RecyclerView? = null,
        internal val emptyText: TextView? = null
    ) : RecyclerView.ViewHolder(itemView)

}
