/*
 * Shows the user's borrowing history as a paged grid of title cards, with an empty-state message
 * and a clear-history action. On resume the fragment registers itself as the HistoryController
 * callback and, if no list exists yet, requests page 1 on an IO coroutine. The controller answers
 * through onPage, onNoHistory or onError. The first page creates a HistoryAdapter; later pages are
 * appended with addPage. The adapter asks for the next page by incrementing the fragment's page
 * counter once binding passes the middle of its list. Hiding a card removes it locally and then
 * tells the controller on an IO coroutine.
 */
package com.soldavo.android.ui.fragment

import android.graphics.drawable.Drawable
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.GenericPageLoadEvent
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.v4.HistoryTitleListItem
import com.soldavo.android.controller.HistoryController
import com.soldavo.android.controller.HistoryControllerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.activity.OfflineActivity.OfflineItemDecoration
import com.soldavo.android.ui.toolkit.setToolbarTitle
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment
import com.soldavo.android.ui.util.getIconResourceIdForKind
import com.soldavo.android.util.gson.AlertDialogs.safeShow
import android.view.Gravity
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.view.ThumbnailImageView
import com.squareup.picasso.Picasso

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BorrowingHistoryFragment : BaseFragment(), HistoryController.Callback {

    /**
     * One controller per fragment instance; the adapter gets the same instance, so paging and hide
     * requests answer through this fragment's callback.
     */
    private val controller = HistoryControllerImpl()

    private lateinit var recyclerView: RecyclerView
    private lateinit var clearHistory: View

    /** The clear-history confirmation's positive button. */
    fun onClearHistory() = controller.clearHistory()
    private lateinit var noHistory: View

    /**
     * Number of the last page requested; the adapter increments it through HistoryItemDataSource,
     * and onNoHistory resets it to 1.
     */
    private var page = 1

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.borrowed_history_activity, container, false)

        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view).also {
            // The item decoration and the span count both come from shared configuration, so the
            // grid spacing matches the offline screen's card layout.
            it.addItemDecoration(OfflineItemDecoration(view.resources, 3))
            it.layoutManager = GridLayoutManager(view.context, deviceConfiguration.getHomeCardsPerRow())
        }

        // Clearing only happens from the dialog's positive button; cancel just dismisses the
        // dialog.
        clearHistory = view.findViewById<View>(R.id.clear_history).also {
            it.setOnClickListener { v ->
                val builder = AlertDialog.Builder(v.context)
                        .setTitle(R.string.view_history_label)
                        .setPositiveButton(R.string.ok_button_label) { _, _ -> onClearHistory() }
                        .setNegativeButton(R.string.cancel_button_label) { dialog, _ -> dialog.dismiss() }
                safeShow(builder)
            }
        }

        noHistory = view.findViewById<View>(R.id.no_history_message)

        // Logged each time the view is inflated, not on each resume.
        Framework.instance.businessAnalyticsService.onPageLoaded(GenericPageLoadEvent(BusinessAnalyticsViewName.HISTORY))

        return view
    }

    /**
     * Once an adapter exists, an empty answer (for example, a page past the end) leaves the list
     * as shown. The adapter's loading flag then stays set, so no further pages are requested.
     */
    override fun onNoHistory() {
        if (recyclerView.adapter != null) {
            return
        }

        recyclerView.visibility = View.GONE
        clearHistory.visibility = View.GONE
        noHistory.visibility = View.VISIBLE
        page = 1
    }

    override fun onError(message: String) {
        // Anchored to the list so the message appears over this screen; the OK action only
        // dismisses it.
        val snackbar = Snackbar.make(recyclerView, message, Snackbar.LENGTH_LONG)
        snackbar.setAction(R.string.ok_button_label, object : View.OnClickListener {
            override fun onClick(v: View) {
                snackbar.dismiss()
            }
        })
        snackbar.show()
    }

    /**
     * Every non-empty page makes the list and clear button visible and hides the empty-state
     * message, whether it is the first page or a later one.
     */
    override fun onPage(items: List<HistoryTitleListItem>) {
        recyclerView.visibility = View.VISIBLE
        clearHistory.visibility = View.VISIBLE
        noHistory.visibility = View.GONE
        // Only HistoryAdapter is ever set on this list, so the cast either yields that adapter or
        // null before the first page.
        val adapter = recyclerView.adapter as HistoryAdapter?
        if (adapter == null) {
            // The items are copied into a new ArrayList because the adapter appends to and removes
            // from its own list.
            recyclerView.adapter = HistoryAdapter(requireContext(), deviceConfiguration, fragmentHost, controller, ArrayList(items), HistoryItemDataSource(this))
        } else {
            adapter.addPage(items)
        }
    }

    /**
     * The controller runs the request on its own dispatcher and answers through the callback.
     */
    fun loadHistoryCoroutine(page: Int, controller: HistoryController) {
        // The second argument comes from the device configuration and is passed with every page
        // request, both the first and later ones.
        controller.loadHistory(page, deviceConfiguration.infiniteScrollLimit)
    }

    override fun onPause() {
        super.onPause()
        // The callback is detached while paused, so the controller holds no reference back into
        // this fragment's views.
        controller.callback = null
    }

    override fun onResume() {
        super.onResume()

        fragmentHost.setupToolbarForNonNavigationFragment()
        fragmentHost.setToolbarTitle(getString(R.string.view_history_label))

        // The callback must be attached before the load below starts, or the answer to page 1 has
        // nowhere to go.
        controller.callback = this

        // Only a view without a list loads page 1; resuming with an existing adapter keeps the
        // pages already shown.
        if (recyclerView.adapter == null) {
            CoroutineScope(Dispatchers.IO).launch { loadHistoryCoroutine(1, controller) }
        }
    }

    /**
     * Owns the growing list of history items and triggers paging from binding. It reaches the
     * fragment's page counter and load method through dataSource.
     */
    class HistoryAdapter(
            private val context: Context,
            private val deviceConfiguration: DeviceConfiguration,
            private val fragmentHost: FragmentHost,
            private val controller: HistoryControllerImpl,
            private val items: ArrayList<HistoryTitleListItem>,
            private val dataSource: HistoryItemDataSource
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val layoutInflater = LayoutInflater.from(context)
        private val picasso = Picasso.get()

        /**
         * Read once when the adapter is built, so a change to the preference only shows after a
         * new adapter is created.
         */
        private val estEnabled = Framework.instance.userPreferencesDataStore.estEnabled
        /**
         * Icons are resolved once per adapter. Kinds whose drawable is null get no entry, and
         * binding such an item clears the kind icon.
         */
        private val kindIconDrawableMap: HashMap<KindName, Drawable> = HashMap(KindName.values().size)
        /**
         * Paging starts at half the current size. Example: a first page of 20 items gives 10, so
         * binding position 10 asks for page 2; after 20 more arrive the threshold becomes 20.
         */
        private var triggerIndex = items.size / 2
        /**
         * True from the moment a next-page request is launched until addPage runs, so repeated
         * binds past the threshold send only one request.
         */
        private var loading = false

        init {
            KindName.values().forEach { kind ->
                val drawable = ContextCompat.getDrawable(context, getIconResourceIdForKind(kind))
                if (drawable != null) {
                    kindIconDrawableMap[kind] = drawable
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Every card uses the same layout. Its progress bar is hidden and its action button is
            // relabelled as the hide button.
            val view = layoutInflater.inflate(R.layout.my_hoopla_card, parent, false)

            val coverArt = view.findViewById<ThumbnailImageView>(R.id.cover_art).also {
                it.layoutParams.height = deviceConfiguration.getEbookThumbnailHeight()
                it.layoutParams.width = deviceConfiguration.getThumbnailWidth()
            }

            view.findViewById<View>(R.id.progress_bar).visibility = View.GONE

            return HistoryViewHolder(
                    view = view,
                    label = view.findViewById(R.id.action_text),
                    container = view.findViewById(R.id.view_container),
                    licenseIcon = view.findViewById<ImageView>(R.id.license_icon).also {
                        if (!estEnabled) {
                            it.visibility = View.GONE
                        }
                    },
                    kindIcon = view.findViewById(R.id.kind_icon),
                    coverArt = coverArt,
                    title = view.findViewById(R.id.title),
                    subTitle = view.findViewById(R.id.subtitle),
                    hide = view.findViewById<TextView>(R.id.action_button).also {
                        it.setText(R.string.hide_label)
                    }
            )
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            viewHolder as HistoryViewHolder

            val item = items[position]

            viewHolder.label.text = item.returnDate
            viewHolder.title.text = item.title
            viewHolder.subTitle.text = item.subtitle

            // PPU items get the instant-borrow icon; every other license type gets the flex icon.
            viewHolder.licenseIcon.setImageResource(
                    if (item.licenseType == LicenseType.PPU) R.drawable.ic_instant_borrow else R.drawable.ic_flex_borrow
            )
            viewHolder.kindIcon.setImageDrawable(kindIconDrawableMap[item.kindName])
            viewHolder.itemView.contentDescription = item.accessibilityContentDescription
            viewHolder.itemView.setOnClickListener { fragmentHost.openTitleDetails(item) }

            viewHolder.coverArt.setSashVisible(item.demo)
            // The badge is set from the cover's loaded listener. PPU items get the instant badge,
            // and any other type passes null, which clears a badge left by a recycled view.
            viewHolder.coverArt.setOnBitmapDrawableLoadedListener { _ ->
                viewHolder.coverArt.setBadgeImage(if (item.licenseType == LicenseType.PPU) R.drawable.instant_badge else null)
            }

            // If the thumbnail fails to load, the generic icon is shown instead.
            picasso.load(item.thumbnail).error(R.drawable.icon).into(viewHolder.coverArt)

            // The listener captures the position at bind time; the full refresh after a hide
            // rebinds the cards, giving their listeners current positions.
            viewHolder.hide.setOnClickListener(ClickListener(this, position, item))

            // Load the next page once the user scrolls past the halfway point
            if (position >= triggerIndex && !loading) {
                loading = true
                with(dataSource.fragment) {
                    // The fragment's counter is incremented first and copied into nextPage, so the
                    // coroutine requests exactly that page number.
                    val nextPage = ++page
                    CoroutineScope(Dispatchers.IO).launch { loadHistoryCoroutine(nextPage, controller) }
                }
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Appends the next page and moves the paging trigger to half the new list.
         */
        fun addPage(page: List<HistoryTitleListItem>) {
            // The insert notification starts at the old size and covers only the new items, so
            // rows already shown are not rebound.
            val start = items.size
            items.addAll(page)
            triggerIndex = items.size / 2
            loading = false
            notifyItemRangeInserted(start, page.size)
        }

        private class ClickListener(
                private val adapter: HistoryAdapter,
                private val position: Int,
                private val item: HistoryTitleListItem
        ) : View.OnClickListener {
            override fun onClick(view: View) {
                // Hiding happens only when the dialog's positive button runs the action; cancel
                // leaves the list unchanged.
                HideItemAction(adapter, position, item).let {
                    val context = adapter.context
                    val builder = AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.hide_title_title))
                            .setMessage(context.getString(R.string.hide_title_message))
                            .setPositiveButton(context.getString(R.string.hide_label)) { _, _ -> it() }
                            .setNegativeButton(R.string.cancel_button_label) { dialog, _ -> dialog.dismiss() }
                    safeShow(builder)
                }
            }
        }

        private class HideItemAction(
                private val adapter: HistoryAdapter,
                private val position: Int,
                private val historyTitleListItem: HistoryTitleListItem
        ) : () -> Unit {
            override fun invoke() {
                // The item is removed locally before the controller call, so the card disappears
                // without waiting for the server request.
                adapter.items.removeAt(position)
                // A full refresh is used because every later position shifts down by one.
                // triggerIndex is not changed by a removal.
                adapter.notifyDataSetChanged()
                CoroutineScope(Dispatchers.IO).launch { hideHistoryItemCoroutine(historyTitleListItem) }
            }

            private fun hideHistoryItemCoroutine(item: HistoryTitleListItem) {
                // Runs on the IO coroutine launched in invoke.
                adapter.controller.hideHistoryItem(item)
            }
        }

    }

    class HistoryViewHolder(
            view: View,
            val label: TextView,
            val container: View,
            val licenseIcon: ImageView,
            val kindIcon: ImageView,
            val coverArt: ThumbnailImageView,
            val title: TextView,
            val subTitle: TextView,
            hide: TextView
    ) : RecyclerView.ViewHolder(view) {
        /**
         * The button is exposed only as a View, since only its click listener is set after
         * creation.
         */
        val hide: View = hide
    }

    /**
     * Holds the fragment so the adapter can increment its page counter and call
     * loadHistoryCoroutine.
     */
    class HistoryItemDataSource(val fragment: BorrowingHistoryFragment)

}

private fun FragmentHost.openTitleDetails(item: TitleListItem) {
    // Opens the title details screen for the tapped item by its id, stacked on the current
    // fragment.
    addFragment(FragmentFactory.newTitleDetailsFragment(item.id, ""))
}

/**
 * Shows the badge drawable over the top end corner of the cover, or removes it for null.
 */
private fun ThumbnailImageView.setBadgeImage(badgeResId: Int?) {
    foreground = badgeResId?.let { ContextCompat.getDrawable(context, it) }
    // The gravity is set even when the foreground is cleared; it only has an effect while a badge
    // is present.
    foregroundGravity = Gravity.TOP or Gravity.END
}
