/*
 * Shows the user's title requests as a grid tab inside MyHooplaFragment. inflate builds a
 * RecyclerView with a GridLayoutManager. onVisible registers the tab as the controller's callback
 * and asks it to load data, and results come back through the Callback methods updateAdapter and
 * onError. Rows are one mixed list of Any: the marker classes Status, Header, EmptyState,
 * MiniPlayerSpacer and CompactEmptyState, plus HoldListItem cards. getItemViewType maps each row's
 * class to a view type, and onCreateViewHolder and onBindViewHolder switch on that number. A card
 * opens title details when tapped and, unless its status is REQUESTED, offers a hide action that
 * goes through a confirmation dialog to controller.hideTitleRequest.
 */
package com.soldavo.android.ui.tab

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.v4.HoldListItem
import com.soldavo.android.bean.v4.HoldStatus
import com.soldavo.android.controller.TitleRequestsTabControllerImpl
import com.soldavo.android.ui.Tab
import com.soldavo.android.ui.fragment.MyHooplaFragment
import com.soldavo.android.ui.fragment.TitleDetailsFragment
import com.soldavo.android.ui.widget.BoldTextView
import com.soldavo.android.ui.widget.RegularTextView
import com.soldavo.android.ui8.widget.ObservableImageView
import com.soldavo.android.util.gson.AlertDialogs.safeShow
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.controller.TitleRequestsTabController
import com.soldavo.android.ui.activity.OfflineActivity.OfflineItemDecoration
import com.soldavo.android.ui.fragment.FragmentFactory
import com.squareup.picasso.Picasso

/**
 * Lifecycle order matters: inflate must create the RecyclerView before any updateAdapter call,
 * because updateAdapter dereferences recyclerView and its layout manager with !!.
 */
class TitleRequestsTab(private val context: Context, private val fragment: MyHooplaFragment) : Tab, TitleRequestsTabController.Callback {

    /**
     * One controller per tab; the same instance is handed to RequestsAdapter so that hide
     * confirmations from cards reach the controller serving this tab.
     */
    private val controller = TitleRequestsTabControllerImpl()

    private val deviceConfiguration = App.instance.deviceConfiguration
    /**
     * Null until the first updateAdapter after inflate, and reset by onDestroyed; while null, the
     * next update builds a fresh adapter instead of refilling one.
     */
    private var adapter: RequestsAdapter? = null
    /**
     * Kept so updateAdapter can attach the adapter and onError has a view to anchor its Snackbar
     * to; null before inflate and after onDestroyed.
     */
    private var recyclerView: RecyclerView? = null

    override fun inflate(): RecyclerView {
        return RecyclerView(context).apply {
            this.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            this.setHasFixedSize(true)
            // The column count comes from getHomeCardsPerRow, and updateAdapter passes the same
            // value to the span size lookup so both agree on the row width.
            this.layoutManager = GridLayoutManager(
                context,
                deviceConfiguration.getHomeCardsPerRow()
            )
            this.addItemDecoration(
                OfflineItemDecoration(
                    context,
                    6
                )
            )
        }.also {
            recyclerView = it
        }
    }

    override fun onVisible() {
        // The callback is assigned before loadData so that the results of this load have a tab to
        // be handed to.
        controller.callback = this
        controller.loadData()
    }

    override fun onHidden() {
        // Detaches the tab while hidden; the next onVisible reattaches it and loads again.
        controller.callback = null
    }

    override fun onDestroyed() {
        // Only references are dropped; a later inflate plus updateAdapter rebuilds both the view
        // and the adapter.
        recyclerView = null
        adapter = null
    }

    override fun getTabTitle(): String =
        context.getString(R.string.title_requests_tab_label)

    /**
     * The first call creates the adapter, installs the span size lookup on the GridLayoutManager
     * and attaches the adapter. Later calls keep the adapter and swap its contents. The cast
     * assumes the layout manager set in inflate is still in place.
     */
    fun updateAdapter(list: ArrayList<Any>) {
        if (adapter == null) {
            adapter = RequestsAdapter(context, fragment, list, controller)
            recyclerView!!.layoutManager!!.let {
                (it as GridLayoutManager).spanSizeLookup =
                    HoldsTab.HoldViewSpanSizeLookup(adapter!!, deviceConfiguration.getHomeCardsPerRow())
            }
            recyclerView!!.adapter = adapter
        } else {
            adapter?.apply {
                // Clear then addAll replaces the adapter's own copy of the rows;
                // notifyDataSetChanged then rebinds every visible row, since no per-item diff is
                // computed.
                items.clear()
                items.addAll(list)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Past requests arrive in the same list, so the flag needs no handling of its own here.
     */
    override fun updateAdapter(items: MutableList<Any>, isShowingEmptyRequestHistory: Boolean) {
        // Copies into an ArrayList to match the other overload; the history flag is not passed on.
        updateAdapter(ArrayList(items))
    }

    /**
     * Does nothing when recyclerView is null, that is before inflate or after onDestroyed. The
     * Snackbar is indefinite, so it stays until the user presses OK.
     */
    override fun onError(error: String) {
        recyclerView?.let { view ->
            val snackbar = Snackbar.make(view, error, Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(R.string.ok_button_label) { snackbar.dismiss() }
            snackbar.show()
        }
    }

    /**
     * Header, Status and the three classes below are row markers; getItemViewType matches their
     * exact class, so a subclass would fall through to the card type.
     */
    data class Header(val label: String)
    data class Status(val label: String)
    class EmptyState
    class MiniPlayerSpacer
    class CompactEmptyState

    class RequestsAdapter(
        private val context: Context,
        private val fragment: MyHooplaFragment,
        list: ArrayList<Any>,
        private val controller: TitleRequestsTabControllerImpl
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val deviceConfiguration = App.instance.deviceConfiguration
        private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
        private val picasso: Picasso = Picasso.get()
        /**
         * The adapter works on its own mutable copy, so later changes to the list passed in do not
         * affect it.
         */
        val items: MutableList<Any> = list.toMutableList()
        private val actionTextColor: Int =
            ContextCompat.getColor(context, R.color.my_hoopla_card_action_text)

        /**
         * View types: 0 status line, 1 header, 3 empty state with extra top padding, 4 mini player
         * spacer, 5 compact empty state, and anything else a card.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, view_type: Int):
                RecyclerView.ViewHolder {
            val holder: RecyclerView.ViewHolder

            when (view_type) {
                0 -> {
                    // Scaled by density; with a density of 2 the status line gets 50 px on the
                    // sides and bottom and 20 px on top.
                    val padding: Int = (25 * deviceConfiguration.getDensity())
                    val externalPadding: Int = (10 * deviceConfiguration.getDensity())
                    val view: RegularTextView = RegularTextView(context)
                    view.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    view.setPadding(
                        padding,
                        externalPadding,
                        padding,
                        padding
                    )
                    view.gravity = Gravity.CENTER_HORIZONTAL
                    view.setTextColor(ContextCompat.getColor(context, R.color.secondary_text))
                    // Size is in points rather than sp.
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6.5f)
                    view.isFocusable = true
                    holder =
                        RequestsViewHolder(
                            itemView = view,
                            label = view
                        )
                }
                1 -> {
                    val padding: Int = (10 * deviceConfiguration.getDensity())
                    val view: BoldTextView = BoldTextView(context)
                    view.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Headers use 25 times density on top against 10 times density elsewhere,
                    // which opens a gap above each section.
                    view.setPadding(
                        padding,
                        25 * deviceConfiguration.getDensity(),
                        padding,
                        padding
                    )
                    view.gravity = Gravity.CENTER_HORIZONTAL
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9f)
                    view.setTextColor(ContextCompat.getColor(context, R.color.primary_text))
                    holder =
                        RequestsViewHolder(
                            itemView = view,
                            label = view
                        )
                }
                3 -> {
                    holder =
                        createEmptyState(true)
                }
                4 -> {
                    // Spacer so the last row is not covered by the mini player
                    val view: View = View(context)
                    view.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        view.context.resources.getDimensionPixelOffset(
                            R.dimen.view_mini_player_padding
                        )
                    )
                    holder = RequestsViewHolder(view)
                }
                5 -> {
                    holder =
                        createEmptyState(false)
                }
                else -> {
                    // Card layout for type 2. The hide button starts hidden and onBindViewHolder
                    // decides per item whether to show it, and the progress bar is always hidden
                    // on this tab.
                    val view: View = layoutInflater.inflate(R.layout.my_hoopla_card, viewGroup, false)
                    view.findViewById<ImageView>(R.id.license_icon)
                        .setImageResource(R.drawable.ic_flex_borrow)
                    val cover_art: ObservableImageView =
                        view.findViewById(R.id.cover_art)
                    // These are only the starting size; once the cover image loads,
                    // onBindViewHolder recomputes the width from its aspect ratio.
                    cover_art.layoutParams.height = deviceConfiguration.getEbookThumbnailHeight()
                    cover_art.layoutParams.width = deviceConfiguration.getThumbnailWidth()
                    val actionButton: TextView = view.findViewById(R.id.action_button)
                    actionButton.visibility = View.GONE
                    actionButton.setText(R.string.hide_label)
                    view.findViewById<View>(R.id.progress_bar).visibility = View.GONE
                    holder =
                        RequestsViewHolder(
                            itemView = view,
                            label = view.findViewById<TextView>(R.id.action_text),
                            container = view.findViewById<View>(R.id.view_container),
                            kindIcon = view.findViewById<ImageView>(R.id.kind_icon),
                            coverArt = cover_art,
                            title = view.findViewById<TextView>(R.id.title),
                            subTitle = view.findViewById<TextView>(R.id.subtitle),
                            hide = actionButton
                        )
                }
            }
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder returns a RequestsViewHolder for every
            // view type.
            val h: RequestsViewHolder = (holder as RequestsViewHolder)
            val type: Int = getItemViewType(position)
            val item: Any = items[position]
            val label: TextView? = h.label
            // Types 3, 4 and 5 need no binding because their views are complete when created. Type
            // 2 casts the row to HoldListItem, so any row that is not a marker must be one.
            when (type) {
                0 -> {
                    label?.text = (item as Status).label
                }
                1 -> {
                    label?.text = (item as Header).label
                }
                2 -> {
                    item as HoldListItem
                    h.title?.text = item.title
                    h.subTitle?.text = item.subTitle
                    // Removing the cover's listener and clickability lets a tap on the cover fall
                    // through to the itemView listener, so the whole card opens the title details.
                    h.coverArt?.setOnClickListener(null)
                    h.coverArt?.isClickable = false
                    h.itemView.setOnClickListener {
                        fragment.fragmentHost?.addFragment(
                            FragmentFactory.newTitleDetailsFragment(item.titleId, "")
                        )
                    }
                    h.itemView.contentDescription = item.contentDescription
                    // AUDIOBOOK, COMIC, EBOOK and MUSIC get their own icons; every other kind,
                    // null included, shows the video icon.
                    h.kindIcon?.setImageResource(when (item.kindName) {
                        KindName.AUDIOBOOK -> R.drawable.ic_audiobook
                        KindName.COMIC -> R.drawable.ic_comic
                        KindName.EBOOK -> R.drawable.ic_ebook
                        KindName.MUSIC -> R.drawable.ic_music
                        else -> R.drawable.ic_video
                    })
                    label?.let {
                        it.text = item.actionText
                        it.setTextColor(actionTextColor)
                    }
                    h.coverArt?.let {
                        // Registered before the Picasso load starts, so it is already in place
                        // when the bitmap arrives.
                        it.setOnBitmapDrawableLoadedListener { drawable ->
                            // Keep the cover's width in the loaded image's aspect ratio
                            h.coverArt?.layoutParams?.let { params ->
                                if (drawable.height > 0) {
                                    // Keeps the height and scales the width; with a height of 300
                                    // px and a 400 by 600 image, the width becomes 300 * 400 / 600
                                    // = 200. Multiplying before dividing avoids losing precision
                                    // in integer division, and the height check prevents division
                                    // by zero.
                                    params.width = params.height * drawable.width / drawable.height
                                    h.coverArt?.requestLayout()
                                }
                            }
                        }
                        picasso.load(item.thumbnail).into(it)
                    }
                    // Both branches set visibility because recycled holders keep the state left by
                    // their previous item.
                    if (item.status == HoldStatus.REQUESTED) {
                        h.hide?.visibility = View.GONE
                    } else {
                        h.hide?.visibility = View.VISIBLE
                        h.hide?.setOnClickListener {
                            // hideTitleRequest runs only from the positive button; cancel just
                            // dismisses the dialog.
                            val onConfirm: () -> Unit = { controller.hideTitleRequest(item) }
                            val builder: AlertDialog.Builder = AlertDialog.Builder(context)
                                .setTitle(context.getString(R.string.hide_request))
                                .setMessage(context.getString(R.string.remove_title_requests_history))
                                .setPositiveButton(context.getString(R.string.hide_request)) { _, _ -> onConfirm() }
                                .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                            safeShow(builder)
                        }
                    }
                }
            }
        }

        override fun getItemCount(): Int =
            items.size

        /**
         * Compares exact runtime classes, so subclasses of the markers map to 2; the order of the
         * branches does not matter.
         */
        override fun getItemViewType(position: Int): Int {
            val item: Any = items[position]
            return when (item::class.java) {
                Status::class.java -> 0
                Header::class.java -> 1
                EmptyState::class.java -> 3
                MiniPlayerSpacer::class.java -> 4
                CompactEmptyState::class.java -> 5
                else -> 2
            }
        }

        /**
         * Builds the empty state used by type 3 (showHeader true) and type 5 (false). With a
         * density of 2 the padding is 50, so the layout gets 100 px on top for type 3 and 0 for
         * type 5. The label adds its own 100 px on top in both cases.
         */
        private fun createEmptyState(showHeader: Boolean): RequestsViewHolder {
            val padding: Int = (25 * deviceConfiguration.getDensity())
            val layout: LinearLayout = LinearLayout(context)
            val label: RegularTextView = RegularTextView(context)
            val linkLabel: RegularTextView = RegularTextView(context)

            layout.orientation = LinearLayout.VERTICAL
            layout.setPadding(
                padding,
                if (showHeader) (2 * padding) else 0,
                padding,
                0
            )

            label.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            label.setPadding(
                padding,
                2 * padding,
                padding,
                0
            )
            label.gravity = Gravity.CENTER_HORIZONTAL
            label.setTextColor(ContextCompat.getColor(context, R.color.secondary_text))
            val message: String = context.resources.getString(R.string.title_requests_empty_state_message)
            val span: SpannableStringBuilder = SpannableStringBuilder(message)
            // The bold span covers exactly the message's length, so the description appended below
            // lies outside it.
            span.setSpan(StyleSpan(Typeface.BOLD), 0, message.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            label.text = span
            label.append("\n\n")
            label.append(context.resources.getString(R.string.title_requests_empty_state_description))

            layout.addView(label)

            linkLabel.setTextColor(ContextCompat.getColor(context, R.color.primary_color))
            linkLabel.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also {
                it.gravity = Gravity.CENTER_HORIZONTAL
            }
            linkLabel.setText(R.string.view_help_page_message)
            // These paddings are raw pixel values, not multiplied by density like the other
            // paddings in this adapter.
            linkLabel.setPadding(40, 40, 40, 40)
            linkLabel.isClickable = true
            linkLabel.isFocusable = true
            linkLabel.setOnClickListener {
                // Opens the title requests help page through the fragment's host; nothing happens
                // if fragmentHost is null.
                fragment.fragmentHost?.addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.TITLE_REQUESTS))
            }
            layout.addView(linkLabel)

            return RequestsViewHolder(layout)
        }
    }

    /**
     * Only the card type fills every field; text rows set just label, and the spacer and empty
     * states set only itemView, so bind code reaches the fields through safe calls.
     */
    class RequestsViewHolder(
        itemView: View,
        label: TextView? = null,
        container: View? = null,
        kindIcon: ImageView? = null,
        coverArt: ObservableImageView? = null,
        title: TextView? = null,
        subTitle: TextView? = null,
        hide: TextView? = null
    ) : RecyclerView.ViewHolder(itemView) {
        val label: TextView? = label
        val container: View? = container
        val kindIcon: ImageView? = kindIcon
        val coverArt: ObservableImageView? = coverArt
        val title: TextView? = title
        val subTitle: TextView? = subTitle
        val hide: TextView? = hide
    }

}
