/*
 * Shows the user's favorites as a vertical list, or a centered Compose empty state when there are
 * none. The fragment registers with FavoritesTabControllerImpl on resume and asks it to load. The
 * controller then reports back through onDataLoaded, onError or onUnauthenticatedDataLoaded, and
 * the last two both lead to the empty state. One ObjectAdapter is kept and refilled across loads,
 * and it is dropped whenever the kids_mode preference has changed since the last resume, so the
 * next load builds a new one.
 */
package com.soldavo.android.ui.fragment.myhoopla

import com.soldavo.android.analytics.GenericPageLoadEvent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.soldavo.android.ui.leanback.graphics.BoundsRule
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R
import com.soldavo.android.controller.FavoritesTabControllerImpl
import com.soldavo.android.ui.fragment.BaseFragment

import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.ui.recyclerview.GridItemDecoration
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.SeeMoreViewType

class BrandedFavoritesFragment : BaseFragment() {

    private val controller = FavoritesTabControllerImpl()

    private var adapter: ObjectAdapter? = null
    /**
     * Last kids_mode value seen in onResume. It starts false, so a stored true resets the adapter
     * on the first resume.
     */
    private var kidsModeEnabled: Boolean = false
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyCompose: ComposeView

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.recycler_view, container, false)

        emptyCompose = v.findViewById(R.id.empty_compose)
        recyclerView = v.findViewById(R.id.recycler_view)

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.addItemDecoration(GridItemDecoration(recyclerView.context, 7))

        return v
    }

    override fun onResume() {
        super.onResume()

        val kidsModeEnabled = controller.userPreferences.internalGetBooleanValueForColumn("kids_mode")
        // Since the two values differ, flipping the field stores the new value. Nulling both
        // adapter references makes the next non-empty onDataLoaded create a fresh adapter and log
        // a new page load, instead of refilling the old one.
        if (kidsModeEnabled != this.kidsModeEnabled) {
            this.kidsModeEnabled = !this.kidsModeEnabled
            adapter = null
            recyclerView.adapter = null
        }
        // onActive comes before loadData so the controller has this fragment to report that load's
        // results to.
        controller.onActive(this)
        controller.loadData()
    }

    override fun onPause() {
        super.onPause()
        controller.onInactive()
    }

    fun onDataLoaded(items: List<Any>, showItemHoldBadge: Boolean) {
        if (items.isEmpty()) {
            recyclerView.visibility = View.GONE
            emptyCompose.apply {
                visibility = View.VISIBLE
                setContent {
                    Box(
                        modifier = Modifier.fillMaxSize()
                    ) {
                        EmptyState(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp)
                                .align(Alignment.Center),
                            imageRes = R.drawable.favourite,
                            message = stringResource(id = R.string.no_favorite)
                        )
                    }
                }
            }

        } else {
            recyclerView.visibility = View.VISIBLE
            emptyCompose.visibility = View.GONE
            // A new adapter is built when none exists or the view holds a different one; otherwise
            // the items are swapped in place. Page-load analytics are therefore sent only when an
            // adapter is created, not on every refresh.
            if (adapter == null || recyclerView.adapter !== adapter) {
                adapter = ObjectAdapter(recyclerView.context, items.toMutableList(), BoundsRule(this, showItemHoldBadge), null)

                recyclerView.adapter = adapter

                controller.businessAnalyticsService.onPageLoaded(
                    GenericPageLoadEvent(BusinessAnalyticsViewName.FAVORITES)
                )

            } else {
                adapter!!.setItems(items)
            }
        }
    }

    fun onError(error: String, showItemHoldBadge: Boolean) {
        // Falls back to the empty state and adds a short generic error toast.
        onDataLoaded(mutableListOf(), showItemHoldBadge)
        Toast.makeText(context, R.string.generic_error, Toast.LENGTH_SHORT).show()
    }

    fun onUnauthenticatedDataLoaded(showItemHoldBadge: Boolean) {
        onDataLoaded(mutableListOf(), showItemHoldBadge)
    }

    fun onNavigateToView(type: SeeMoreViewType) {
        // Opens the fragment built by the given type through the fragment host.
        fragmentHost.addFragment(type.createFragment())
    }

    override fun isDefaultToolbarConfig(): Boolean {
        return false
    }

    companion object {
        private const val VIEW_TYPE_ARTISTS = 0
        private const val VIEW_TYPE_EMPTY_STATE = 9
        private const val VIEW_TYPE_FOOTER = 10
        private const val VIEW_TYPE_DYNAMIC_TITLE_CAROUSEL = 11
        private const val VIEW_TYPE_DYNAMIC_FAVORITE_CAROUSEL = 12
        private const val VIEW_TYPE_DYNAMIC_SERIES_CAROUSEL = 13
    }

}
