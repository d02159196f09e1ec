/*
 * Shows the user's holds in a grid: a status line, then ready holds, then labelled groups of
 * snoozed, suspended and waiting holds, then a bottom spacer. When only a message is to be shown,
 * a Compose empty state replaces the grid. While resumed, the fragment acts as
 * HoldsTabControllerImpl's callback and triggers loads; results arrive through onDataLoaded,
 * showHolds, onUnauthenticatedDataLoaded or onError. Every list goes through updateAdapter, which
 * keeps one HoldsAdapter and refills it in place. The adapter maps each item's exact class to a
 * view type, and HoldViewSpanSizeLookup uses that type so only hold cards share a row.
 */
package com.soldavo.android.ui.fragment.myhoopla

import com.soldavo.android.analytics.GenericPageLoadEvent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.ui.util.AccessibilityDelegateById
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.ui.activity.OfflineActivity.OfflineItemDecoration
import com.soldavo.android.ui.fragment.BaseFragment
import com.soldavo.android.util.updateMaxLinesForHoopla

import com.soldavo.android.controller.tabs.HoldsTabControllerImpl
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.bean.v4.HoldListItem
import com.soldavo.android.bean.v4.HoldStatus
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.myhoopla.BrandedHoldsFragment.Header
import com.soldavo.android.ui.fragment.myhoopla.BrandedHoldsFragment.HoldViewSpanSizeLookup
import com.soldavo.android.ui.fragment.myhoopla.BrandedHoldsFragment.HoldsAdapter
import com.soldavo.android.ui.fragment.myhoopla.BrandedHoldsFragment.Status
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.soldavo.android.bean.KindName
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.widget.BoldTextView
import com.soldavo.android.ui8.widget.ObservableImageView
import com.soldavo.android.util.BaseImageLoader
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.ui.util.tintDrawableCompat
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

class BrandedHoldsFragment : BaseFragment(), HoldsTabControllerImpl.Callback {

    /**
     * Exposes the grid to the controller through the callback interface. It is only valid after
     * inflateView has set recyclerView.
     */
    override val holdsRecyclerView: RecyclerView get() = recyclerView

    /**
     * Lets the controller push a ready-built list, which goes through the same reuse logic as
     * lists built in onDataLoaded.
     */
    override fun showHolds(items: MutableList<Any>) = updateAdapter(items)


    val controller = HoldsTabControllerImpl()

    private var adapter: HoldsAdapter? = null
    lateinit var recyclerView: RecyclerView
    private lateinit var emptyCompose: ComposeView

    override fun onResume() {
        super.onResume()

        // Attached before loadData so the controller can deliver that load's results here.
        controller.callback = this

        controller.loadData()
    }

    override fun onPause() {
        super.onPause()

        // Cleared so the controller stops referring to this fragment once it is paused; onResume
        // attaches it again.
        controller.callback = null
    }

    override fun inflateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.recycler_view, container, false)

        emptyCompose = v.findViewById(R.id.empty_compose)
        recyclerView = v.findViewById(R.id.recycler_view)

        // The column count comes from the device configuration. HoldViewSpanSizeLookup later makes
        // every non-hold row take all of these columns.
        recyclerView.layoutManager = GridLayoutManager(
            recyclerView.context,
            deviceConfiguration.getHomeCardsPerRow()
        )
        recyclerView.addItemDecoration(OfflineItemDecoration(recyclerView.context, 5))

        // The list itself is hidden from accessibility services and a delegate is installed on it,
        // while hold cards still get their own content descriptions during binding.
        recyclerView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        ViewCompat.setAccessibilityDelegate(
            recyclerView,
            AccessibilityDelegateById(15)
        )

        return v
    }

    fun onDataLoaded(
        isHoldsExist: Boolean,
        holdLimit: Int,
        statusMessage: String,
        holds: Map<HoldStatus, List<HoldListItem>>,
        showOnlyMessage: Boolean
    ) {
        // When only a message is to be shown, the holds map is ignored and the grid is hidden
        // behind a Compose empty state built from statusMessage. Either branch ends with a HOLDS
        // page-load event, so one is logged on every call.
        if (showOnlyMessage) {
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
                            imageRes = R.drawable.waitinglist,
                            message = statusMessage
                        )
                    }
                }
            }
        } else {
            recyclerView.visibility = View.VISIBLE
            emptyCompose.visibility = View.GONE

            val context = recyclerView.context

            val items = ArrayList<Any>()
            // The list runs in this order: status first, then reserved holds without a header,
            // then snoozed, suspended and waiting, each with a header only when that group is
            // non-empty, and finally the footer. For example, two reserved holds and one waiting
            // hold give Status, item, item, Header, item, footer, which is six rows. Statuses
            // other than these four, if present in the map, are not listed.
            items.add(Status(statusMessage))

            if (holds[HoldStatus.RESERVED]?.isNotEmpty() == true) items.addAll(holds[HoldStatus.RESERVED]!!)
            if (holds[HoldStatus.SNOOZED]?.isNotEmpty() == true) {
                items.add(Header(context.getString(R.string.snoozed_label)))
                items.addAll(holds[HoldStatus.SNOOZED]!!)
            }
            if (holds[HoldStatus.SUSPENDED]?.isNotEmpty() == true) {
                items.add(Header(context.getString(R.string.suspended_label)))
                items.addAll(holds[HoldStatus.SUSPENDED]!!)
            }
            if (holds[HoldStatus.WAITING]?.isNotEmpty() == true) {
                items.add(Header(context.getString(R.string.waiting_label)))
                items.addAll(holds[HoldStatus.WAITING]!!)
            }
            // closing item after all hold groups
            items.add(HoldsListFooter())

            updateAdapter(items)
        }
        (controller.businessAnalyticsWebService as BusinessAnalyticsServiceImpl).onPageLoaded(
            GenericPageLoadEvent(BusinessAnalyticsViewName.HOLDS)
        )
    }

    fun onUnauthenticatedDataLoaded() {
        // A single EmptyHoldsItem renders as the view-type 3 empty card, which spans the full row.
        updateAdapter(mutableListOf<Any>(EmptyHoldsItem()))
    }

    fun onError(error: String) {
        // An indefinite snackbar stays until the user taps OK, whose empty action only dismisses
        // it.
        Snackbar.make(recyclerView, error, Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.ok_button_label) {}
            .also { it.updateMaxLinesForHoopla() }
            .show()
    }

    fun updateAdapter(items: MutableList<Any>) {
        // A new adapter is made when none exists or the grid shows another one. The span lookup is
        // replaced at the same time because it reads view types from that specific adapter.
        // Otherwise the existing list is cleared and refilled, and notifyDataSetChanged redraws
        // every row.
        if (adapter == null || recyclerView.adapter !== adapter) {
            adapter = HoldsAdapter(recyclerView.context, fragmentHost, items)
            (recyclerView.layoutManager as? GridLayoutManager)?.let {
                it.spanSizeLookup = HoldViewSpanSizeLookup(adapter!!, it)
            }
            recyclerView.adapter = adapter
        } else {
            adapter!!.items.apply {
                clear()
                addAll(items)
            }
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun isDefaultToolbarConfig(): Boolean {
        return false
    }


    /**
     * Row model for the status message at the top of the list, view type 0.
     */
    data class Status(val label: String)

    /**
     * Row model for a group title such as the snoozed label, view type 2.
     */
    data class Header(val label: String)

    /**
     * Marker row for the signed-out empty card, view type 3; it carries no data.
     */
    class EmptyHoldsItem

    /**
     * Marker row that adds blank space at the end of the list, view type 4.
     */
    class HoldsListFooter

    /**
     * Renders the mixed row list built by the fragment. It copies the incoming list into its own
     * items, which updateAdapter later edits in place.
     */
    class HoldsAdapter(
        val context: Context,
        val fragmentHost: FragmentHost,
        items: List<Any>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        val layoutInflater: LayoutInflater = LayoutInflater.from(context)
        val deviceConfiguration: DeviceConfiguration =
            FrameworkServiceFactory.getInstance().getDeviceConfiguration()
        val items: ArrayList<Any> = ArrayList(items)
        /**
         * Colours are resolved once per adapter and reused for every hold card it binds.
         */
        val redColor: Int = ContextCompat.getColor(context, R.color.ready_hold_red_color)
        val actionTextColor: Int = ContextCompat.getColor(context, R.color.my_hoopla_card_action_text)

        override fun getItemCount(): Int {
            return items.size
        }

        // View types: 0 status, 1 hold, 2 header, 3 empty state, 4 mini player padding
        override fun getItemViewType(position: Int): Int {
            // This matches the exact runtime class, so a subclass of any marker would fall into
            // the hold branch. Every unmatched item is treated as a HoldListItem and cast to one
            // when bound.
            return when (items[position].javaClass) {
                Status::class.java -> 0
                Header::class.java -> 2
                EmptyHoldsItem::class.java -> 3
                HoldsListFooter::class.java -> 4
                else -> 1
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Every holder this adapter creates is a HoldsViewHolder. Types 3 and 4 have no branch
            // below, because their content is fixed when the holder is created.
            holder as HoldsViewHolder

            when (getItemViewType(position)) {
                0 -> {
                    val bean = items[position] as Status
                    holder.label?.text = bean.label
                }

                2 -> {
                    val bean = items[position] as Header
                    holder.label?.text = bean.label
                }

                1 -> {
                    val title = items[position] as HoldListItem

                    holder.title?.text = title.title
                    holder.subTitle?.text = title.subTitle

                    // The cover art is made non-clickable so taps go to the whole card, which
                    // opens the title's details.
                    holder.coverArt?.setOnClickListener(null)
                    holder.coverArt?.isClickable = false
                    holder.itemView.setOnClickListener {
                        fragmentHost.addFragment(FragmentFactory.newTitleDetailsFragment(title.titleId, ""))
                    }

                    holder.itemView.contentDescription = title.contentDescription

                    holder.kindIcon?.setImageResource(
                        when (title.kindName) {
                            KindName.AUDIOBOOK -> R.drawable.ic_audiobook
                            KindName.COMIC -> R.drawable.ic_comic
                            KindName.EBOOK -> R.drawable.ic_ebook
                            KindName.MUSIC -> R.drawable.ic_music
                            KindName.TELEVISION -> R.drawable.ic_television
                            else -> R.drawable.ic_movie
                        }
                    )

                    // Status drives the colouring: the icons are red only for RESERVED, the action
                    // text is red for RESERVED or CANCELED, and everything else uses the action
                    // colour.
                    val status = title.status
                    val actionTextColor = this.actionTextColor
                    val redColor = this.redColor

                    // The kind icon was set just above, so this drawable is the one for this
                    // item's kind.
                    val drawable: Drawable? = holder.kindIcon?.drawable
                    if (drawable != null) {
                        if (status == HoldStatus.RESERVED) {
                            tintDrawableCompat(drawable, redColor)
                        } else {
                            tintDrawableCompat(drawable, actionTextColor)
                        }
                    }

                    holder.label?.text = title.actionText
                    holder.label?.setTextColor(if (status == HoldStatus.RESERVED || status == HoldStatus.CANCELED) redColor else actionTextColor)

                    val licenseDrawable: Drawable? = holder.licenseIcon?.drawable
                    if (licenseDrawable != null) {
                        if (status == HoldStatus.RESERVED) {
                            tintDrawableCompat(licenseDrawable, redColor)
                        } else {
                            tintDrawableCompat(licenseDrawable, actionTextColor)
                        }
                    }

                    val coverArt = holder.coverArt
                    if (coverArt != null) {
                        // When the cover bitmap arrives, the card container is redrawn so it
                        // reflects the new image.
                        coverArt.setOnBitmapDrawableLoadedListener {
                            holder.container?.invalidate()
                        }
                        val imageLoader = Framework.imageLoader
                        val loader = imageLoader
                        loader.with(holder.itemView.context)
                        loader.load(title.thumbnail).into(coverArt)
                    }

                    // For the border, RESERVED gets the ready background, SNOOZED and SUSPENDED
                    // share one, and every other status, including WAITING, uses the waiting
                    // background.
                    holder.holdBorder?.setBackgroundResource(
                        when (status) {
                            HoldStatus.RESERVED -> R.drawable.ready_hold_bg
                            HoldStatus.SNOOZED, HoldStatus.SUSPENDED -> R.drawable.snooze_suspended_hold_bg
                            else -> R.drawable.waiting_hold_bg
                        }
                    )
                }
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val resources = context.resources
            return when (viewType) {
                0 -> {
                    // The status row is a focusable, centred text with top and side padding but
                    // none at the bottom; the TextView itself is passed as label.
                    val padding = resources.getDimensionPixelOffset(R.dimen.sixteen_dp)
                    val view = TextView(context).apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        gravity = Gravity.CENTER_HORIZONTAL
                        isFocusable = true
                        setTextAppearance(R.style.LabelMedium)
                        setTextColor(ContextCompat.getColor(context, R.color.hoopla_text2))
                        setPadding(padding, padding, padding, 0)
                    }
                    HoldsViewHolder(view, view)
                }

                2 -> {
                    // Header padding scales with density: at a density of 3 it is 30 pixels on the
                    // sides and bottom and 75 on top.
                    val padding = deviceConfiguration.getDensity() * 10
                    val view = BoldTextView(context).apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        setPadding(padding, deviceConfiguration.getDensity() * 25, padding, padding)
                        gravity = Gravity.CENTER_HORIZONTAL
                        setTextSize(TypedValue.COMPLEX_UNIT_PT, 9f)
                        setTextColor(ContextCompat.getColor(context, R.color.primary_text))
                    }
                    HoldsViewHolder(view, view)
                }

                3 -> {
                    val view: View = layoutInflater.inflate(R.layout.my_hoopla_empty_state, viewGroup, false)
                    // The inflated view's context is cast to Activity, so the adapter must be
                    // created with an activity context. On a smartphone in landscape the clock
                    // icon is hidden.
                    val activity = view.context as Activity

                    var isLandscape = false
                    if (Framework.deviceConfiguration.isSmartphone(false) &&
                        activity.resources != null &&
                        activity.resources!!.configuration != null &&
                        activity.resources!!.configuration!!.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        isLandscape = true
                    }

                    if (isLandscape) {
                        view.findViewById<View>(R.id.empty_state_icon).visibility = View.GONE
                    }

                    view.findViewById<ImageView>(R.id.empty_state_icon).setImageResource(R.drawable.clock)
                    view.findViewById<TextView>(R.id.empty_state_title).setText(R.string.my_hoopla_empty_state_title_holds)
                    view.findViewById<TextView>(R.id.empty_state_subtitle).setText(R.string.my_hoopla_empty_state_subtitle_holds)
                    HoldsViewHolder(view)
                }

                4 -> {
                    HoldsViewHolder(
                        View(context).apply {
                            // Spacer row whose height matches the mini player padding dimension.
                            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.resources.getDimensionPixelOffset(R.dimen.view_mini_player_padding))
                        }
                    )
                }

                else -> {
                    // For a hold card, the action button and progress bar are hidden, the hold
                    // border is shown, and the cover is sized from the device's thumbnail
                    // dimensions. Every view that binding later touches is handed to the holder.
                    val view: View = layoutInflater.inflate(R.layout.my_hoopla_card, viewGroup, false)
                    val licenseIcon = view.findViewById<ImageView>(R.id.license_icon)
                    licenseIcon.setImageResource(R.drawable.ic_flex_borrow)
                    val coverArt = view.findViewById<ObservableImageView>(R.id.cover_art)
                    coverArt.layoutParams.height = deviceConfiguration.getEbookThumbnailHeight()
                    coverArt.layoutParams.width = deviceConfiguration.getThumbnailWidth()
                    view.findViewById<View>(R.id.action_button).visibility = View.GONE
                    view.findViewById<View>(R.id.progress_bar).visibility = View.GONE
                    val holdBorder = view.findViewById<View>(R.id.hold_border)
                    holdBorder.visibility = View.VISIBLE
                    val container = view.findViewById<View>(R.id.view_container)
                    val actionText = view.findViewById<TextView>(R.id.action_text)
                    val kindIcon = view.findViewById<ImageView>(R.id.kind_icon)
                    val title = view.findViewById<TextView>(R.id.title)
                    val subTitle = view.findViewById<TextView>(R.id.subtitle)
                    HoldsViewHolder(view, actionText, container, holdBorder, kindIcon, licenseIcon, coverArt, title, subTitle)
                }
            }
        }

    }

    /**
     * Holds optional references to a row's views. Rows that lack a view leave it null, and binding
     * uses safe calls on each one.
     */
    class HoldsViewHolder(
        view: View,
        val label: TextView? = null,
        val container: View? = null,
        val holdBorder: View? = null,
        val kindIcon: ImageView? = null,
        val licenseIcon: ImageView? = null,
        val coverArt: ObservableImageView? = null,
        val title: TextView? = null,
        val subTitle: TextView? = null
    ) : RecyclerView.ViewHolder(view)

    class HoldViewSpanSizeLookup(
        val adapter: RecyclerView.Adapter<*>,
        val layoutManager: GridLayoutManager
    ) : GridLayoutManager.SpanSizeLookup() {

        /**
         * Hold cards take one column and every other row takes all columns. With three columns,
         * the status line fills one row and three holds share the next.
         */
        override fun getSpanSize(position: Int): Int {
            val viewType: Int = adapter.getItemViewType(position)
            return if (viewType != 1) {
                layoutManager.spanCount
            } else {
                1
            }
        }

    }
}
