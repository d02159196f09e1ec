/*
 * Shows the user's holds in a tab as a grid of cards, with full-width rows for status text,
 * section headers, an empty state and a bottom spacer. HoldsTab builds the RecyclerView in
 * inflate, attaches itself as the controller's callback in onVisible and starts a load, and
 * receives the resulting rows through showHolds. On the first delivery updateAdapter creates
 * HoldsAdapter and the span lookup; later deliveries replace the adapter's list in place. The
 * adapter, HoldsItemDecoration and HoldViewSpanSizeLookup all key their behaviour on the same view
 * type numbers, where 1 means a hold card.
 */
package com.soldavo.android.ui.tab

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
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
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.v4.HoldListItem
import com.soldavo.android.bean.v4.HoldStatus
import com.soldavo.android.controller.tabs.HoldsTabControllerImpl
import com.soldavo.android.ui.Tab
import com.soldavo.android.ui.fragment.MyHooplaFragment
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.util.TitleDetailsUtils
import com.soldavo.android.ui.widget.BoldTextView
import com.soldavo.android.ui.widget.RegularTextView
import com.soldavo.android.ui8.widget.ObservableImageView
import com.soldavo.android.util.DeviceConfiguration
import com.squareup.picasso.Picasso
import com.soldavo.android.ui.util.tintDrawableCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HoldsTab(
    private val context: Context,
    private val fragment: MyHooplaFragment
) : Tab, HoldsTabControllerImpl.Callback {

    /**
     * Throws if read before inflate or after onDestroyed, since both leave recyclerView null.
     */
    override val holdsRecyclerView: RecyclerView get() = recyclerView!!

    /**
     * The incoming list is copied here, and HoldsAdapter copies it again on creation, so the
     * caller's list is never the one the adapter displays.
     */
    override fun showHolds(items: MutableList<Any>) = updateAdapter(ArrayList(items))

    private val controller: HoldsTabControllerImpl = HoldsTabControllerImpl()
    /**
     * The cards-per-row value read from here is used both for the GridLayoutManager and for the
     * span lookup, so the two agree on the column count.
     */
    private val deviceConfiguration: DeviceConfiguration = App.instance.deviceConfiguration

    /**
     * Set only by inflate and cleared by onDestroyed; adapter is created lazily on the first
     * updateAdapter call.
     */
    private var recyclerView: RecyclerView? = null
    private var adapter: HoldsAdapter? = null

    override fun getTabTitle(): String = context.getString(R.string.holds_label)

    override fun inflate(): RecyclerView {
        val recyclerView = RecyclerView(context)
        recyclerView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Fixed size tells RecyclerView that adapter content changes do not resize the list view
        // itself.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = GridLayoutManager(
            context,
            deviceConfiguration.getHomeCardsPerRow()
        )
        recyclerView.addItemDecoration(HoldsItemDecoration(context))

        this.recyclerView = recyclerView

        return recyclerView
    }

    override fun onVisible() {
        // The callback is attached before the load starts, so results reported by loadData have
        // somewhere to go.
        controller.callback = this

        CoroutineScope(Dispatchers.IO).launch {
            controller.loadData()
        }
    }

    override fun onHidden() {
        // Clearing the callback while hidden leaves the controller with no tab to report to.
        controller.callback = null
    }

    /**
     * After this, holdsRecyclerView and updateAdapter throw until inflate runs again and a new
     * adapter is built.
     */
    override fun onDestroyed() {
        controller.callback = null
        adapter = null
        recyclerView = null
    }

    /**
     * Must be called after inflate, because the first call dereferences recyclerView to install
     * the adapter and the span lookup.
     */
    fun updateAdapter(list: ArrayList<Any>) {
        val curAdapter = adapter
        if (curAdapter == null) {
            adapter = HoldsAdapter(context, fragment, list)
            (recyclerView!!.layoutManager as GridLayoutManager).spanSizeLookup =
                HoldViewSpanSizeLookup(adapter!!, deviceConfiguration.getHomeCardsPerRow())
            recyclerView!!.adapter = adapter
        } else {
            // getItems returns the adapter's own backing list, so clearing and refilling it here
            // changes what the adapter shows; notifyDataSetChanged then rebinds every row.
            val items = curAdapter.getItems()
            items.clear()
            items.addAll(list)
            curAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Renders a mixed list of rows: Status, Header and EmptyState objects each get their own view
     * type, and anything else is treated as a HoldListItem card.
     */
    internal class HoldsAdapter(
        private val context: Context,
        private val fragment: MyHooplaFragment,
        list: ArrayList<Any>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
        private val deviceConfiguration: DeviceConfiguration = App.instance.deviceConfiguration
        private val picasso: Picasso = Picasso.get()

        /**
         * A private copy of the constructor list, mutated in place by HoldsTab.updateAdapter
         * through getItems.
         */
        private val items: MutableList<Any>

        /**
         * Both colours are resolved once here rather than on every bind.
         */
        private val redColor: Int
        private val actionTextColor: Int

        init {
            this.items = list.toMutableList()

            redColor = ContextCompat.getColor(context, R.color.ready_hold_red_color)
            actionTextColor = ContextCompat.getColor(context, R.color.my_hoopla_card_action_text)
        }

        fun getItems(): MutableList<Any> {
            return items
        }

        /**
         * Matching is by exact class, so a subclass of Status, Header or EmptyState falls through
         * to type 1 and would then fail the HoldListItem cast in onBindViewHolder.
         */
        override fun getItemViewType(position: Int): Int {
            val item = items[position]
            return when {
                item.javaClass == Status::class.java -> 0
                item.javaClass == Header::class.java -> 2
                item.javaClass == EmptyState::class.java -> 3
                item.javaClass == UInt.Companion::class.java -> 4
                else -> 1
            }
        }

        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // Paddings are scaled by density; at density 2.0, paddingAll is 20 px and
            // paddingBottom is 50 px.
            val density = deviceConfiguration.getDensity()
            val paddingAll = (10 * density).toInt()
            val paddingBottom = (25 * density).toInt()
            val view: View

            when (viewType) {
                // status
                0 -> {
                    var tv = RegularTextView(context)
                    tv.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Status rows use the larger padding on the sides and bottom and the smaller
                    // one on top; at density 2.0 that is 50, 20, 50, 50.
                    tv.setPadding(paddingBottom, paddingAll, paddingBottom, paddingBottom)
                    tv.gravity = Gravity.CENTER_HORIZONTAL
                    tv.setTextColor(ContextCompat.getColor(context, R.color.secondary_text))
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6.5f)
                    tv.isFocusable = true
                    return HoldsViewHolder(tv, label = tv)
                }
                // section header
                2 -> {
                    val tv = BoldTextView(context)
                    tv.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Headers are the reverse of status rows: the larger padding goes on top to
                    // separate sections, so at density 2.0 that is 20, 50, 20, 20.
                    tv.setPadding(paddingAll, paddingBottom, paddingAll, paddingAll)
                    tv.gravity = Gravity.CENTER_HORIZONTAL
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9f)
                    tv.setTextColor(ContextCompat.getColor(context, R.color.primary_text))
                    return HoldsViewHolder(view = tv, label = tv)
                }

                // empty state with a link to the help page
                3 -> {
                    // At density 2.0 q is 50 px, giving the wrapper 100 px of top padding, 50 px
                    // on each side and none at the bottom.
                    val q = (25 * density).toInt()
                    val wrapper = LinearLayout(context)
                    val textView = RegularTextView(context)
                    val helpView = RegularTextView(context)
                    wrapper.orientation = LinearLayout.VERTICAL
                    wrapper.setPadding(q, q * 2, q, 0)
                    textView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    textView.gravity = Gravity.CENTER_HORIZONTAL
                    textView.setTextColor(ContextCompat.getColor(context, R.color.secondary_text))
                    wrapper.addView(textView)

                    helpView.setTextColor(ContextCompat.getColor(context, R.color.primary_color))

                    val lp = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    lp.gravity = Gravity.CENTER_HORIZONTAL

                    helpView.layoutParams = lp
                    helpView.setText(R.string.view_help_page_message)
                    // These 40 px are raw pixels, not scaled by density like the other paddings.
                    helpView.setPadding(40, 40, 40, 40)
                    helpView.isClickable = true
                    helpView.isFocusable = true
                    helpView.setOnClickListener { fragment.onHelpRequested() }
                    wrapper.addView(helpView)
                    // Only the message TextView is kept in the holder, because onBindViewHolder
                    // fills in its text while the help link stays fixed.
                    return HoldsViewHolder(
                        view = wrapper,
                        emptyStateTextView = textView,
                    )
                }

                // spacer below the list for the mini player
                4 -> {
                    // The spacer's height comes from the mini player padding dimension, so the
                    // last rows can scroll clear of the mini player.
                    view = View(context)
                    view.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        view.getContext().resources.getDimensionPixelOffset(
                            R.dimen.view_mini_player_padding
                        )
                    )

                    return HoldsViewHolder(view)
                }
                // holds
                else -> {
                    // Each hold card reuses the shared card layout with a fixed license icon, the
                    // action button and progress bar hidden, and the hold border shown.
                    view = layoutInflater.inflate(R.layout.my_hoopla_card, viewGroup, false)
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
                    val label = view.findViewById<TextView>(R.id.action_text)
                    val kindIcon = view.findViewById<ImageView>(R.id.kind_icon)
                    val title = view.findViewById<TextView>(R.id.title)
                    val subTitle = view.findViewById<TextView>(R.id.subtitle)
                    return HoldsViewHolder(
                        view = view,
                        label = label,
                        container = container,
                        holdBorder = holdBorder,
                        kindIcon = kindIcon,
                        licenseIcon = licenseIcon,
                        coverArt = coverArt,
                        title = title,
                        subTitle = subTitle,
                    )
                }
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            // Every holder is a HoldsViewHolder, but only the fields set for its view type are
            // non-null, so each use goes through a null check.
            val holder: HoldsViewHolder = viewHolder as HoldsViewHolder
            val viewType = getItemViewType(position)
            val item = items[position]

            val label = holder.label
            if (viewType == 0) label?.text = (item as Status).label
            else if (viewType == 2) label?.text = (item as Header).label
            else if (viewType == 1) {
                item as HoldListItem
                holder.title?.text = item.title
                holder.subTitle?.text = item.subTitle
                val coverArt = holder.coverArt
                // The cover is made non-clickable so that taps on it reach the item view's
                // listener set below instead of being consumed by the image.
                coverArt?.setOnClickListener(null)
                coverArt?.isClickable = false
                holder.itemView.setOnClickListener { fragment.fragmentHost.addFragment(FragmentFactory.newTitleDetailsFragment(item.titleId, "")) }
                holder.itemView.contentDescription = item.contentDescription

                val kindIcon = holder.kindIcon
                if (kindIcon != null) {
                    // Kinds other than the four listed, including a null kind, fall back to the
                    // video icon.
                    val kindImageResource = when (item.kindName) {
                        KindName.AUDIOBOOK -> R.drawable.ic_audiobook
                        KindName.COMIC -> R.drawable.ic_comic
                        KindName.EBOOK -> R.drawable.ic_ebook
                        KindName.MUSIC -> R.drawable.ic_music
                        else -> R.drawable.ic_video
                    }
                    kindIcon.setImageResource(kindImageResource)
                }

                val status = item.status

                val redColor = redColor
                val actionTextColor = actionTextColor

                // Both branches always set a tint, so a recycled holder that was red for a ready
                // hold is reset for a hold in another status.
                kindIcon?.drawable?.let {
                    if (status == HoldStatus.RESERVED) {
                        tintDrawableCompat(it, redColor)
                    } else {
                        tintDrawableCompat(it, actionTextColor)
                    }
                }

                label?.let {
                    it.text = item.actionText
                    it.setTextColor(
                        if (status == HoldStatus.RESERVED || status == HoldStatus.CANCELED) {
                            redColor
                        } else {
                            actionTextColor
                        }
                    )
                }

                holder.licenseIcon?.drawable?.let {
                    if (status == HoldStatus.RESERVED)
                        tintDrawableCompat(it, redColor)
                    else
                        tintDrawableCompat(it, actionTextColor)
                }

                coverArt?.let {
                    // The listener is replaced on every bind, so a recycled cover responds only to
                    // the current load: a loaded bitmap fades in over 200 ms, and no bitmap
                    // cancels the fade and hides the cover.
                    it.setOnBitmapDrawableLoadedListener { ready ->
                        if (ready != null) {
                            coverArt.animate().alpha(1f).setDuration(200).start()
                        } else {
                            coverArt.animate().cancel()
                            coverArt.alpha = 0f
                        }
                    }
                    picasso.load(item.thumbnail).into(coverArt)
                }

                // RESERVED maps to the ready background, SNOOZED and SUSPENDED share one
                // background, and every other status, such as a plain waiting hold, gets the
                // waiting background.
                holder.holdBorder?.let {
                    it.setBackgroundResource(
                        when (status) {
                            HoldStatus.RESERVED -> R.drawable.ready_hold_bg
                            HoldStatus.SNOOZED, HoldStatus.SUSPENDED -> R.drawable.snooze_suspended_hold_bg
                            else -> R.drawable.waiting_hold_bg
                        }
                    )
                }

            } else if (viewType == 3) {
                val state = item as EmptyState
                val text =
                    context.resources.getString(R.string.holds_empty_state_message)
                val builder = SpannableStringBuilder(text)
                // The bold span covers only the first message; with EXCLUSIVE_EXCLUSIVE, the text
                // appended afterwards does not extend the span and stays regular.
                builder.setSpan(StyleSpan(Typeface.BOLD), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.emptyStateTextView?.let {
                    it.text = builder
                    it.append("\n\n")
                    it.append(
                        it.context.resources.getString(
                            R.string.hold_empty_state_description
                        )
                    )
                    // Without autoBorrowData the text ends after the general description; with it,
                    // one extra paragraph is added, and only the disabled variant formats
                    // lendingWindow into its string.
                    val autoBorrowData = state.autoBorrowData
                    if (autoBorrowData != null) {
                        it.append("\n\n")
                        it.append(
                            if (autoBorrowData.autoBorrowAllowed) {
                                it.context.resources.getString(
                                    R.string.holds_empty_state_auto_borrow_description,
                                )
                            } else {
                                it.context.resources.getString(
                                    R.string.holds_empty_state_auto_borrow_disabled_description,
                                    autoBorrowData.lendingWindow
                                )
                            }
                        )
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    /**
     * The view must be non-null or construction throws; the other fields default to null because
     * each view type fills in only the views it binds.
     */
    private class HoldsViewHolder(
        view: View?,
        val label: TextView? = null,
        val container: View? = null,
        val holdBorder: View? = null,
        val kindIcon: ImageView? = null,
        val licenseIcon: ImageView? = null,
        val coverArt: ObservableImageView? = null,
        val title: TextView? = null,
        val subTitle: TextView? = null,
        val emptyStateTextView: RegularTextView? = null
    ) : RecyclerView.ViewHolder(view!!)

    /**
     * Spacing is added only around hold cards; every other row type, and any view with no adapter
     * position, gets explicit zero offsets.
     */
    internal class HoldsItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

        private val paddingSE: Int = context.resources.getDimensionPixelOffset(R.dimen.home_card_start_end_padding)
        private val paddingBottom: Int = context.resources.getDimensionPixelOffset(R.dimen.home_card_bottom_padding)

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // A view that is being removed can report NO_POSITION; mapping it to -1 sends it to
            // the zero-offset branch instead of asking the adapter for an invalid position.
            when (if (position == RecyclerView.NO_POSITION) -1 else parent.adapter!!.getItemViewType(position)) {
                1 -> {
                    outRect.left = paddingSE
                    outRect.right = paddingSE
                    outRect.bottom = paddingBottom
                }
                else -> {
                    outRect.left = 0
                    outRect.right = 0
                    outRect.bottom = 0
                }
            }
        }
    }

    data class Status(val label: String)
    data class Header(val label: String)
    /**
     * A plain class, not a data class, so two instances with equal content are still different
     * objects.
     */
    class EmptyState(
        val autoBorrowData: AutoBorrowData?,
    )

    /**
     * lendingWindow is used only as the format argument of the disabled auto-borrow message.
     */
    data class AutoBorrowData(
        val autoBorrowAllowed: Boolean,
        val lendingWindow: Int,
    )

    /**
     * Hold cards take one column and every other row spans the whole row; with spanCount 3, a
     * header fills one row and the next three cards share the following row.
     */
    internal class HoldViewSpanSizeLookup : GridLayoutManager.SpanSizeLookup {
        private val adapter: RecyclerView.Adapter<*>
        private val spanCount: Int

        constructor(adapter: RecyclerView.Adapter<*>, spanCount: Int) {
            this.adapter = adapter
            this.spanCount = spanCount
        }

        /**
         * The adapter's view type numbers are re-read on every call, so changes to getItemViewType
         * directly change which rows span the full width.
         */
        override fun getSpanSize(position: Int): Int {
            return if (adapter.getItemViewType(position) != 1) {
                spanCount
            } else {
                1
            }
        }
    }
}
