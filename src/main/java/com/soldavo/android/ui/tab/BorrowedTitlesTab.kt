/*
 * Builds and refreshes a grid tab that lists lending messages, currently borrowed titles and
 * recently returned titles. inflate creates the RecyclerView, and onVisible registers this tab as
 * the controller's callback and starts loading on an IO coroutine. onDataLoaded flattens the
 * result into one mixed list of rows. HomeViewAdapter maps each row's exact class to a view type,
 * builds a plain view or a card layout for that type, and binds the row's fields into a
 * HomeViewHolder that carries the optional child views each type needs. onHidden and onDestroyed
 * unregister the callback, and onDestroyed also drops the view and adapter so that the next load
 * rebuilds them.
 */
package com.soldavo.android.ui.tab

import com.soldavo.android.ui.util.tintDrawableCompat
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.bean.HomeLendingMessage
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.v4.BorrowedTabData
import com.soldavo.android.bean.v4.BorrowedTitleListItem
import com.soldavo.android.bean.v4.HistoryTitleListItem
import com.soldavo.android.controller.tabs.BorrowedTabController
import com.soldavo.android.controller.tabs.BorrowedTabControllerImpl
import com.soldavo.android.ui.activity.OfflineActivity.OfflineItemDecoration
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.util.generateDayNightPalette
import com.soldavo.android.ui.util.getIconResourceIdForKind
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.ui.Tab
import com.soldavo.android.ui.fragment.MyHooplaFragment
import com.soldavo.android.ui.widget.BoldTextView
import com.soldavo.android.ui.widget.RegularTextView
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.view.ThumbnailImageView
import com.squareup.picasso.Picasso

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okio.ByteString

import java.util.HashMap

/**
 * Serves as the tab shown by its host and also as the controller callback that receives loaded
 * data or errors.
 */
class BorrowedTitlesTab(private val context: Context, private val fragment: MyHooplaFragment) : Tab, BorrowedTabController.Callback {

    /**
     * Each tab owns its own controller, and its userPreferences.estEnabled value is read only when
     * the adapter is first built.
     */
    private val controller: BorrowedTabControllerImpl = BorrowedTabControllerImpl()
    /**
     * The same cards-per-row value sizes both the grid and its span lookup, which keeps the two in
     * step.
     */
    private val deviceConfiguration = App.getInstance().deviceConfiguration

    /**
     * This is null until inflate runs and again after onDestroyed. onDataLoaded and onError check
     * it and do nothing while it is null.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * The adapter is created lazily by the first onDataLoaded and reused by later loads until
     * onDestroyed clears it.
     */
    private var adapter: HomeViewAdapter? = null

    override fun getTabTitle(): String {
        return context.getString(R.string.tab_borrowed)
    }

    override fun inflate(): RecyclerView {
        val recyclerView = RecyclerView(context, null)
        recyclerView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        recyclerView.setHasFixedSize(true)
        // The span count is the device's cards per row. Rows that should fill the width depend on
        // the span size lookup set in onDataLoaded.
        recyclerView.layoutManager = GridLayoutManager(context, deviceConfiguration.getHomeCardsPerRow())
        recyclerView.addItemDecoration(OfflineItemDecoration(context, 5))

        this.recyclerView = recyclerView

        return recyclerView
    }

    /**
     * The callback is registered before the load is launched, so results from this load can reach
     * this tab.
     */
    override fun onVisible() {
        controller.callback = this
        CoroutineScope(Dispatchers.IO).launch {
            controller.loadData()
        }
    }

    /**
     * Only the callback is cleared here. The view and adapter survive, so a later onVisible reload
     * reuses the adapter and swaps its items.
     */
    override fun onHidden() {
        controller.callback = null
    }

    override fun onDestroyed() {
        controller.callback = null
        recyclerView = null
        adapter = null
    }

    /**
     * A null message is shown as empty text. The OK action has an empty handler and only serves to
     * dismiss the snackbar.
     */
    override fun onError(message: String?) {
        val recyclerView = recyclerView ?: return
        Snackbar.make(recyclerView, message.orEmpty(), Snackbar.LENGTH_LONG).apply {
            updateMaxLinesForHoopla()
            setAction(R.string.ok_button_label) {}.show()
        }
    }

    /**
     * This tab ignores both of these errors.
     */
    override fun onAuthenticationError() {}

    override fun onAppVersionError(errorMessage: String) {}

    /**
     * Builds the whole row list again on each load. For example, 2 lending messages, 3 borrowed
     * titles and 1 history item give 11 rows: spacer, message, message, spacer, header, borrowed
     * ×3, header, history, Unit. These map to view types 7,0,0,7,4,2,2,2,4,3,5. Nothing happens
     * while the fragment is paused or after onDestroyed has cleared the view.
     */
    override fun onDataLoaded(data: BorrowedTabData) {
        if (fragment.fragmentPaused || recyclerView == null) {
            return
        }

        val items = mutableListOf<Any>()

        // UByte.Companion rows map to view type 7, a blank spacer. They surround the messages only
        // when there are messages.
        if (data.lendingMessages.isNotEmpty()) {
            items.add(UByte.Companion)
            items.addAll(data.lendingMessages)
            items.add(UByte.Companion)
        }

        items.add(HeaderTextView(context.getString(R.string.currently_borrowed_label)))
        // The "currently borrowed" header is always added. When there are no borrowed titles, a
        // single ByteString.Companion row is added instead, and it maps to view type 6, the
        // empty-state text.
        if (data.borrowedTitles.isEmpty()) {
            // empty state
            items.add(ByteString.Companion)
        } else {
            items.addAll(data.borrowedTitles)
        }

        // Unit has no matching class in getItemViewType, so it falls to type 5, the "view more"
        // link. That link therefore appears only when history items exist.
        if (data.historyItems.isNotEmpty()) {
            items.add(HeaderTextView(context.getString(R.string.recently_returned)))
            items.addAll(data.historyItems)
            items.add(Unit)
        }

        var adapter = this.adapter
        // On the first load the items are filled and the span lookup is installed before the
        // adapter is attached, so the first layout pass already sees the rows and their span
        // sizes.
        if (adapter == null) {
            adapter = HomeViewAdapter(
                context,
                fragment,
                deviceConfiguration,
                controller.userPreferences.estEnabled
            )
            this.adapter = adapter
            adapter.items.clear()
            adapter.items.addAll(items)
            adapter.notifyDataSetChanged()
            (recyclerView!!.layoutManager as GridLayoutManager).setSpanSizeLookup(
                HoldsTab.HoldViewSpanSizeLookup(
                    adapter,
                    deviceConfiguration.getHomeCardsPerRow()
                )
            )
            recyclerView!!.adapter = adapter
        } else {
            adapter.items.clear()
            adapter.items.addAll(items)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Holds the text of a section header row, which is view type 4.
     */
    data class HeaderTextView(val text: String)

    /**
     * estEnabled is fixed for the adapter's life. It controls the license icon on cards, and the
     * icons and click action on lending messages.
     */
    class HomeViewAdapter(
        val context: Context,
        val fragment: MyHooplaFragment,
        val deviceConfiguration: DeviceConfiguration,
        val estEnabled: Boolean
    ) : RecyclerView.Adapter<HomeViewHolder>() {

        val layoutInflater = LayoutInflater.from(context)
        val picasso = Picasso.get()
        val items = mutableListOf<Any>()
        /**
         * Built once per adapter so that binding a card does not load a drawable each time. Kinds
         * whose icon resolves to null are left out, so looking them up yields null and clears the
         * icon.
         */
        val kindIconDrawableMap: MutableMap<KindName, Drawable>

        init {
            val map = HashMap<KindName, Drawable>(KindName.values().size)
            for (kind in KindName.values()) {
                val drawable = ContextCompat.getDrawable(this.context, getIconResourceIdForKind(kind))
                if (drawable != null) {
                    map[kind] = drawable
                }
            }
            kindIconDrawableMap = map
        }

        /**
         * The match is by exact runtime class, so a subclass of any listed type, or any unlisted
         * object such as Unit, gets type 5. Type 1 is never produced.
         */
        override fun getItemViewType(position: Int): Int {
            val item = items[position].javaClass
            return when {
                item == HomeLendingMessage::class.java -> 0
                item == BorrowedTitleListItem::class.java -> 2
                item == HistoryTitleListItem::class.java -> 3
                item == HeaderTextView::class.java -> 4
                item == ByteString.Companion::class.java -> 6
                item == UByte.Companion::class.java -> 7
                else -> 5
            }
        }

        /**
         * Text-only types use the TextView itself as both the item view and the label. Types 2 and
         * 3, and any other value, fall to the card layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeViewHolder {
            val layoutInflater = layoutInflater
            val deviceConfiguration = deviceConfiguration

            return when (viewType) {
                // Lending message row. Its text, and its icons and click action when estEnabled is
                // set, are applied in onBindViewHolder.
                0 -> {
                    val textView = RegularTextView(context)
                    val padding =
                        context.resources.getDimensionPixelOffset(R.dimen.home_lending_padding_start_end)
                    val paddingSmall = deviceConfiguration.getValueAsDP(5)
                    textView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    textView.setPadding(padding, 0, padding, paddingSmall)
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6.5f)
                    textView.setTextColor(context.getColor(R.color.secondary_text))
                    textView.compoundDrawablePadding = paddingSmall
                    textView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL

                    HomeViewHolder(textView, textView)
                }
                // Section header, with extra top padding to separate it from the section above.
                4 -> {
                    val textView = BoldTextView(context)
                    val padding = deviceConfiguration.getValueAsDP(10)
                    textView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    textView.setPadding(
                        padding,
                        deviceConfiguration.getValueAsDP(25),
                        padding,
                        padding
                    )
                    textView.gravity = Gravity.CENTER_HORIZONTAL
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9.0f)
                    textView.setTextColor(context.getColor(R.color.primary_text))

                    HomeViewHolder(textView, textView)
                }
                // The "view more" link has fixed text and a fixed click handler, so
                // onBindViewHolder does nothing for it.
                5 -> {
                    val textView = RegularTextView(context)
                    val padding = deviceConfiguration.getValueAsDP(10)
                    val paddingSmall = context.resources
                        .getDimensionPixelOffset(R.dimen.view_mini_player_padding)
                    textView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    textView.setPadding(padding, padding, padding, paddingSmall)
                    textView.gravity = Gravity.CENTER_HORIZONTAL
                    textView.setTextColor(context.getColor(R.color.primary_color))
                    textView.text = context.getString(R.string.tap_here_to_view_more_label)
                    textView.setOnClickListener {
                        fragment.onViewMoreHistoryClicked()
                    }

                    HomeViewHolder(textView, textView)
                }
                // Empty-state message for when nothing is borrowed. Its text is fixed here, so it
                // needs no binding.
                6 -> {
                    val padding = deviceConfiguration.getValueAsDP(25)
                    val textView = RegularTextView(context)
                    textView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    textView.setPadding(padding, 0, padding, padding)
                    textView.gravity = Gravity.CENTER_HORIZONTAL
                    textView.setTextColor(context.getColor(R.color.secondary_text))
                    textView.setText(R.string.borrowed_empty_state_message)

                    HomeViewHolder(textView, textView)
                }
                // A blank spacer whose holder has no label, so onBindViewHolder skips it.
                7 -> {
                    val view = View(context)
                    val height = deviceConfiguration.getValueAsDP(10)
                    view.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        height
                    )

                    HomeViewHolder(view)
                }
                else -> {
                    val view =
                        layoutInflater.inflate(R.layout.my_hoopla_card, parent, false) as View
                    val coverArt = view.findViewById<ThumbnailImageView>(R.id.cover_art)
                    val licenseIcon = view.findViewById<ImageView>(R.id.license_icon)

                    coverArt.layoutParams.height = deviceConfiguration.getEbookThumbnailHeight()
                    coverArt.layoutParams.width = deviceConfiguration.getThumbnailWidth()

                    if (!estEnabled) {
                        licenseIcon.visibility = View.GONE
                    }

                    HomeViewHolder(
                        view,
                        view.findViewById(R.id.action_text),
                        view.findViewById(R.id.view_container),
                        licenseIcon,
                        view.findViewById(R.id.kind_icon),
                        coverArt,
                        view.findViewById(R.id.title),
                        view.findViewById(R.id.subtitle),
                        view.findViewById(R.id.progress_bar)
                    )
                }
            }
        }

        /**
         * Looks the view type up again from the item's class. Types 5, 6 and 7 are complete once
         * created, so only types 0, 2, 3 and 4 are bound here.
         */
        override fun onBindViewHolder(holder: HomeViewHolder, position: Int) {
            val viewType = getItemViewType(position)
            val allItems = items

            val label = holder.label

            when (viewType) {
                0 -> {
                    label?.text = (allItems[position] as HomeLendingMessage).lendingMessage
                    // The left icon depends on whether the message's license type is PPU, and the
                    // right info icon opens the lending help page. When estEnabled is off, the row
                    // shows plain text with no click action.
                    if (estEnabled) {
                        val isInstant = LicenseType.PPU ==
                                (allItems[position] as HomeLendingMessage).licenseType
                        val tapDrawable = ContextCompat.getDrawable(
                            context,
                            if (isInstant) R.drawable.ic_instant_borrow else R.drawable.ic_flex_borrow
                        )
                        val infoDrawable = ContextCompat.getDrawable(context, R.drawable.ic_info_outline)

                        tintDrawableCompat(tapDrawable!!, context.getColor(R.color.secondary_text))
                        tintDrawableCompat(infoDrawable!!, context.getColor(R.color.primary_color))

                        label?.setCompoundDrawablesWithIntrinsicBounds(tapDrawable, null, infoDrawable, null)
                        label?.setOnClickListener { DisplayLendingInfoDialogAction(this@HomeViewAdapter).invoke() }
                    }
                }
                // Borrowed card. Every bind sets the title, icons, click handlers and progress, so
                // a recycled holder carries nothing over from its previous row.
                2 -> {
                    val coverArt = holder.coverArt
                    val progressBar = holder.progressBar
                    val kindIcon = holder.kindIcon
                    val licenseIcon = holder.licenseIcon
                    val subtitle = holder.subTitle
                    val title = holder.title

                    val item = allItems[position] as BorrowedTitleListItem

                    title?.text = item.title
                    subtitle?.text = item.subtitle
                    licenseIcon?.setImageResource(
                        if (item.licenseType == LicenseType.PPU) R.drawable.ic_instant_borrow
                        else R.drawable.ic_flex_borrow
                    )
                    kindIcon?.setImageDrawable(kindIconDrawableMap[item.kindName])
                    label?.text = item.actionText

                    holder.itemView.contentDescription = item.accessibilityContentDescription
                    holder.itemView.setOnClickListener {
                        fragment.fragmentHost.addFragment(
                            FragmentFactory.newTitleDetailsFragment(item.id, "")
                        )
                    }

                    // For television items and binge-pass bundles, progress is hidden and the
                    // cover is made inert. Any other item shows its percent complete, and tapping
                    // its cover plays the content.
                    if (item.kindName == KindName.TELEVISION || item.bingePassBundle) {
                        progressBar?.visibility = View.GONE
                        coverArt?.setOnClickListener(null)
                        coverArt?.isClickable = false
                        coverArt?.contentDescription = ""
                    } else {
                        progressBar?.progress = item.percentComplete
                        progressBar?.visibility = View.VISIBLE
                        coverArt?.setOnClickListener {
                            fragment.playContent(item.title, item.contentId)
                        }
                        coverArt?.contentDescription = item.playAccessibilityContentDescription
                    }

                    // The listener is set before Picasso starts the load. The loaded drawable goes
                    // to generateDayNightPalette, and the drawable it returns becomes the card
                    // container's background. A failed load shows R.drawable.icon.
                    coverArt?.setSashVisible(item.demo)
                    if (coverArt != null) {
                        coverArt.setOnBitmapDrawableLoadedListener {
                            it.generateDayNightPalette {
                                holder.container?.background = it
                            }
                        }
                        picasso.load(item.thumbnail)
                            .error(R.drawable.icon)
                            .into(coverArt)
                    }
                }
                // History card. It shows the return date in place of the action text, never shows
                // progress, and its cover does nothing when tapped. Tapping the card itself still
                // opens title details.
                3 -> {
                    val coverArt = holder.coverArt
                    val progressBar = holder.progressBar
                    val kindIcon = holder.kindIcon
                    val licenseIcon = holder.licenseIcon
                    val subtitle = holder.subTitle
                    val title = holder.title

                    val item = allItems[position] as HistoryTitleListItem

                    label?.text = item.returnDate
                    title?.text = item.title
                    subtitle?.text = item.subtitle
                    progressBar?.visibility = View.GONE
                    licenseIcon?.setImageResource(
                        if (item.licenseType == LicenseType.PPU) R.drawable.ic_instant_borrow
                        else R.drawable.ic_flex_borrow
                    )
                    kindIcon?.setImageDrawable(kindIconDrawableMap[item.kindName])
                    coverArt?.setOnClickListener(null)
                    coverArt?.isClickable = false

                    holder.itemView.contentDescription = item.accessibilityContentDescription
                    holder.itemView.setOnClickListener {
                        fragment.fragmentHost.addFragment(
                            FragmentFactory.newTitleDetailsFragment(item.id, "")
                        )
                    }

                    coverArt?.setSashVisible(item.demo)
                    if (coverArt != null) {
                        coverArt.setOnBitmapDrawableLoadedListener {
                            it.generateDayNightPalette {
                                holder.container?.background = it
                            }
                        }
                        picasso.load(item.thumbnail)
                            .error(R.drawable.icon)
                            .into(coverArt)
                    }
                }
                4 -> {
                    label?.text = (allItems[position] as HeaderTextView).text
                }
            }
        }

        override fun getItemCount(): Int = items.size

        /**
         * Opens the help page comparing instant and flex borrowing through the adapter's fragment
         * host. It is used as the click action on lending message rows.
         */
        class DisplayLendingInfoDialogAction(val adapter: HomeViewAdapter) : () -> Unit {

            override fun invoke() {
                adapter.fragment.fragmentHost.addFragment(
                    FragmentFactory.newDisplayHelpPageFragment(HelpDocType.INSTANT_VS_FLEX, true)
                )
            }
        }
    }

    /**
     * Every field besides the view is optional. Card holders fill them all, text rows pass only
     * the label, and the spacer passes none, so binding code uses safe calls throughout.
     */
    class HomeViewHolder(
        view: View,
        val label: TextView? = null,
        val container: View? = null,
        val licenseIcon: ImageView? = null,
        val kindIcon: ImageView? = null,
        val coverArt: ThumbnailImageView? = null,
        val title: TextView? = null,
        val subTitle: TextView? = null,
        val progressBar: ProgressBar? = null
    ) : RecyclerView.ViewHolder(view)
}
