/*
 * Shows the home tab as one RecyclerView grid built in code, holding lending messages, a row of
 * kind buttons, currently borrowed titles and recently returned titles. HomeTab builds the grid,
 * registers itself with a HomeTabController when it becomes visible and asks it to load data. The
 * controller answers through onDataLoaded or onError. onDataLoaded flattens HomeData into one list
 * of mixed objects, with small marker classes standing for headers, spacers and placeholders.
 * HomeViewAdapter maps each object's exact class to a view type, and that type also drives the
 * span lookup and the item decoration: title cards share a row while every other item spans the
 * full width.
 */
package com.soldavo.android.ui.tab

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.BorrowedTitleListItem
import com.soldavo.android.bean.HomeLendingMessage
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.v4.HistoryTitleListItem
import com.soldavo.android.controller.tabs.HomeData
import com.soldavo.android.controller.tabs.HomeTabController
import com.soldavo.android.controller.tabs.HomeTabControllerImpl
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.ui.Tab
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.MyHooplaFragment
import com.soldavo.android.ui.util.generateLightPalette
import com.soldavo.android.ui.util.getIconResourceIdForKind
import com.soldavo.android.ui.util.tintDrawableCompat
import com.soldavo.android.ui.widget.BoldTextView
import com.soldavo.android.ui.widget.RegularTextView
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.util.HelpPageUtil
import com.soldavo.android.util.displayFlexBorrowsInfoDialog
import com.soldavo.android.util.displayInstantBorrowsInfoDialog
import com.soldavo.android.util.updateMaxLinesForHoopla
import com.soldavo.android.view.ThumbnailImageView
import com.squareup.picasso.Picasso

/**
 * Tab that owns the home list; it is also the controller's callback, so controller results arrive
 * on the overridden Callback methods.
 */
class HomeTab(
        private val context: Context,
        private val fragment: MyHooplaFragment
) : HomeTabController.Callback, Tab {

    /**
     * Gets this tab as its active callback in onVisible and loses it in onHidden and onDestroyed.
     */
    private val controller: HomeTabController
    /**
     * Supplies the cards-per-row count, density and thumbnail sizes used by the grid and the
     * adapter.
     */
    private val deviceConfiguration: DeviceConfiguration

    /**
     * Created lazily on the first onDataLoaded and reused after that, so the span lookup is
     * installed only once.
     */
    private var adapter: HomeViewAdapter? = null
    /**
     * Set by inflate and cleared by onDestroyed; onDataLoaded and onError check it before touching
     * any views.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * The controller and device configuration are fixed here, so they are ready before inflate or
     * onVisible run.
     */
    init {
        this.controller = HomeTabControllerImpl()
        this.deviceConfiguration = FrameworkServiceFactory.getInstance().getDeviceConfiguration()
    }

    override fun getTabTitle(): String {
        return context.getString(R.string.tab_home)
    }

    /**
     * Accessibility reads the same text as the visible tab title.
     */
    override fun getTabContentDescription(): String {
        return getTabTitle()
    }

    /**
     * Builds the grid in code, so inflater, container and attachToRoot are not used. The span
     * count comes from getHomeCardsPerRow. The span size lookup is added later in onDataLoaded,
     * because it needs the adapter to learn each position's view type.
     */
    override fun inflate(inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean): View {
        val recyclerView = RecyclerView(context)
        recyclerView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The grid always fills its parent, so adapter changes need not trigger a new measure of
        // the RecyclerView itself.
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = GridLayoutManager(
                context,
                deviceConfiguration.getHomeCardsPerRow(),
                GridLayoutManager.VERTICAL,
                false
        )
        // Adds side and bottom gaps to title cards only; see HomeViewItemDecoration.
        recyclerView.addItemDecoration(HomeViewItemDecoration(context))
        this.recyclerView = recyclerView

        return recyclerView
    }

    /**
     * Resuming the activity is treated like the tab becoming visible, so data is reloaded each
     * time.
     */
    override fun onActivityResumed() {
        onVisible()
    }

    /**
     * Pausing the activity detaches the callback just as hiding the tab does.
     */
    override fun onActivityPaused() {
        onHidden()
    }

    /**
     * The callback must be registered before loadData, so that the results of this load reach this
     * tab.
     */
    override fun onVisible() {
        // set this as the active Callback
        controller.onActive(this)
        controller.loadData()
    }

    /**
     * Detaches the callback so later results are not delivered while the tab is hidden.
     */
    override fun onHidden() {
        controller.onInactive()
    }

    /**
     * Drops the view references after detaching, so a late callback finds recyclerView null and
     * returns early.
     */
    override fun onDestroyed() {
        controller.onInactive()

        adapter = null
        recyclerView = null

        adapter = null
    }

    /**
     * Rebuilds the whole list in a fixed order: spacer, lending messages, spacer, kinds row,
     * borrowed header, borrowed titles or a placeholder, then history header, history titles and
     * footer. Each entry's class later picks its view type, so this order is exactly the visual
     * order.
     */
    override fun onDataLoaded(homeData: HomeData) {
        // Nothing to show into if inflate has not run or the tab was destroyed.
        val recyclerView = this.recyclerView ?: return
        // Results that arrive while the fragment is paused are dropped; the next resume calls
        // onVisible, which loads again.
        if (fragment.isPaused) return

        val items = mutableListOf<Any>()
        // Spacers bracket the messages only when some exist, so an empty message list adds no
        // blank rows.
        if (!homeData.lendingMessages.isEmpty()) {
            items.add(Spacer())
            items.addAll(homeData.lendingMessages)
            items.add(Spacer())
        }
        // The kinds row is one list item holding every enabled kind, and it is skipped when the
        // list is empty.
        if (!homeData.enabledKinds.isEmpty()) {
            items.add(KindItemsView(homeData.enabledKinds))
        }

        // The borrowed header is always shown, even with no borrowed titles.
        val string = context.getString(R.string.currently_borrowed_label)
        items.add(HeaderTextView(string))
        // An empty borrowed list shows a placeholder row instead, so the section never ends bare
        // under its header.
        if (homeData.borrowedTitles.isEmpty()) {
            items.add(NoBorrowedTitles())
        } else {
            items.addAll(homeData.borrowedTitles)
        }

        // The whole history section, header and footer link included, is left out when there is no
        // history.
        if (!homeData.historyItems.isEmpty()) {
            val string = context.getString(R.string.recently_returned)
            items.add(HeaderTextView(string))
            items.addAll(homeData.historyItems)
            items.add(HistoryFooterView())
        }

        // The first load creates the adapter and span lookup, and later loads reuse them.
        val adapter = this.adapter
        if (adapter == null) {
            val newAdapter = HomeViewAdapter(
                context,
                fragment,
                deviceConfiguration,
                controller.isEstEnabled()
            )
            this.adapter = newAdapter

            newAdapter.updateItems(items)

            // The cast holds because inflate always installs a GridLayoutManager, and the lookup
            // reads view types from this same adapter.
            val layoutManager = recyclerView.layoutManager as GridLayoutManager
            layoutManager.spanSizeLookup = HomeViewSpanSizeLookup(newAdapter, deviceConfiguration.getHomeCardsPerRow())

            // The adapter is attached after it holds items, so the first layout already sees the
            // full list.
            recyclerView.adapter = newAdapter
        } else {
            // Replaces the list wholesale; updateItems redraws every row.
            adapter.updateItems(items)
        }
    }

    /**
     * Prefers a Snackbar tied to the list, and falls back to a Toast when the view is gone.
     */
    override fun onError(error: String) {
        val recyclerView = this.recyclerView

        if (recyclerView != null) {
            // An indefinite Snackbar stays until the user taps OK; the empty action only gives the
            // bar its button, since tapping an action dismisses the bar.
            val snackbar = Snackbar.make(recyclerView, error, Snackbar.LENGTH_INDEFINITE)
            snackbar.updateMaxLinesForHoopla()
            snackbar.setAction(R.string.button_ok, View.OnClickListener {
                // do nothing
            })
            snackbar.show()
        } else {
            // A Toast needs only the context, so errors still show after onDestroyed.
            Toast.makeText(context, error, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * This tab ignores authentication errors.
     */
    override fun onAuthenticationError() {
        // do nothing
    }

    /**
     * This tab ignores app version errors.
     */
    override fun onAppVersionError(message: String) {
        // do nothing
    }

    // private implementation

    private data class KindItemsView(
            val kinds: List<Kind>
    )

    /**
     * Carries the header text; the adapter binds it into a bold, centred label.
     */
    private data class HeaderTextView(
            val text: String
    )

    /**
     * Marker with no data; its class alone selects the placeholder row for an empty borrowed list.
     */
    private class NoBorrowedTitles

    /**
     * Marker with no data; its class selects a blank row 10 density units tall.
     */
    private class Spacer

    /**
     * Marker with no data; getItemViewType matches none of its listed classes, so it falls to the
     * else branch and becomes the borrowing history link.
     */
    private class HistoryFooterView

    /**
     * Makes title cards take one column each and every other type the full row. With spanCount 3,
     * three borrowed cards sit side by side, while headers, spacers and the kinds row each take a
     * full row.
     */
    private class HomeViewSpanSizeLookup(
        private val adapter: HomeViewAdapter,
        private val spanCount: Int
    ) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return when (adapter.getItemViewType(position)) {
                HomeViewAdapter.TYPE_HISTORY, HomeViewAdapter.TYPE_BORROWED -> 1
                else -> spanCount
            }
        }
    }

    /**
     * Gives only borrowed and history cards side padding and a larger bottom gap, so spacing lives
     * between the cards and not on the full-width rows.
     */
    private class HomeViewItemDecoration(
        context: Context
    ) : RecyclerView.ItemDecoration() {

        /**
         * Used on both left and right of each card.
         */
        private val paddingSE = context.resources.getDimensionPixelOffset(R.dimen.default_padding_2x)
        private val paddingBottom = context.resources.getDimensionPixelOffset(R.dimen.default_padding_4x)

        /**
         * Offsets are set only for card types; all other rows keep the zero offsets the Rect
         * starts with.
         */
        override fun getItemOffsets(output: Rect, child: View, parent: RecyclerView, state: RecyclerView.State) {
            val adapter = parent.adapter!!
            val position = parent.getChildAdapterPosition(child)
            // A child being removed has no adapter position, and -1 matches no branch, so it gets
            // no offsets.
            when (if (position == RecyclerView.NO_POSITION) -1 else adapter.getItemViewType(position)) {
                HomeViewAdapter.TYPE_HISTORY, HomeViewAdapter.TYPE_BORROWED -> {
                    output.left = paddingSE
                    output.right = paddingSE
                    output.bottom = paddingBottom
                }
            }
        }
    }

    /**
     * One holder for every view type; the simple rows fill only label, or nothing at all, while
     * card rows fill every field, which is why binding uses safe calls.
     */
    private class HomeViewHolder(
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

    /**
     * Binds the mixed item list to views; the view type comes from each item's class, and the
     * TYPE_ constants are shared with the span lookup and the decoration.
     */
    private class HomeViewAdapter(
        private val context: Context,
        val fragment: MyHooplaFragment,
        private val deviceConfiguration: DeviceConfiguration,
        private val estEnabled: Boolean
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val layoutInflater = LayoutInflater.from(context)
        /**
         * Loads cover art into ThumbnailImageView for both borrowed and history cards.
         */
        private val picasso = Picasso.get()
        /**
         * One drawable per KindName, built once per adapter, so binding a card does only a map
         * lookup.
         */
        private val kindIconDrawableMap: Map<KindName, Drawable>
        /**
         * The adapter's own copy of the list, filled only by updateItems.
         */
        private val items: MutableList<Any> = mutableListOf()

        @DrawableRes private val ppuLicenseIcon = R.drawable.ic_license_ppu

        /**
         * Loads the icon for every KindName value up front, so any kind on a card already has an
         * entry.
         */
        init {
            val values = KindName.values()
            val map = HashMap<KindName, Drawable>(values.size)
            val resources = context.resources
            values.forEach { kind ->
                map.put(kind, resources.getDrawable(getIconResourceIdForKind(kind)))
            }
            this.kindIconDrawableMap = map
        }

        /**
         * Builds each non-card row in code; borrowed and history cards both fall to the else
         * branch and inflate the shared card layout.
         */
        override fun onCreateViewHolder(container: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                TYPE_LENDING_MESSAGE -> {
                    val textView = RegularTextView(context)
                    // Side padding only; the bottom padding and the icon gap use struts.
                    val paddingWE = context.resources.getDimensionPixelOffset(R.dimen.default_padding_3x)
                    // The density is multiplied before truncating, so density 1.5 gives 7 px.
                    val struts = (context.resources.displayMetrics.density * 5).toInt()
                    textView.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    textView.setPadding(paddingWE, 0, paddingWE, struts)
                    // Size is given in points, not scaled pixels.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 6.5f)
                    textView.setTextColor(context.resources.getColor(R.color.background_secondary))
                    textView.compoundDrawablePadding = struts
                    textView.gravity = Gravity.CENTER
                    HomeViewHolder(textView, label = textView)
                }
                // Starts as an empty wrapping row that centres its children; the kind buttons are
                // added on first bind.
                TYPE_KINDS -> {
                    val padding = context.resources.getDimensionPixelOffset(R.dimen.home_kinds_padding)
                    val layout = FlexboxLayout(context)
                    layout.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    layout.setPadding(padding, 0, padding, 0)
                    layout.flexDirection = FlexDirection.ROW
                    layout.justifyContent = JustifyContent.CENTER
                    layout.flexWrap = FlexWrap.WRAP
                    HomeViewHolder(layout)
                }
                // Tapping this row opens the borrowing history screen.
                TYPE_WHAT_HAVE_YOU_BORROWED -> {
                    val textView = RegularTextView(context)
                    textView.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Padding scales with the integer density, so density 3 gives 30 px on three
                    // sides, while the bottom uses a dimension resource.
                    textView.setPadding(
                            10 * deviceConfiguration.getDensity(),
                            10 * deviceConfiguration.getDensity(),
                            10 * deviceConfiguration.getDensity(),
                            context.resources.getDimensionPixelOffset(R.dimen.default_padding_5x)
                    )
                    textView.gravity = Gravity.CENTER_HORIZONTAL
                    textView.setTextColor(context.resources.getColor(R.color.primary_text))
                    textView.text = context.getString(R.string.tab_2_view_ufa_borrowing_history)
                    textView.setOnClickListener {
                        fragment.fragmentHost.addFragment(FragmentFactory.newBorrowingHistoryFragment())
                    }
                    HomeViewHolder(textView, label = textView)
                }
                // Text comes from a resource; padding is 25 density units on the sides and bottom,
                // and 0 on top.
                TYPE_NO_BORROWED_TITLES -> {
                    val textView = RegularTextView(context)
                    textView.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    textView.setPadding(
                            25 * deviceConfiguration.getDensity(),
                            0,
                            25 * deviceConfiguration.getDensity(),
                            25 * deviceConfiguration.getDensity()
                    )
                    textView.gravity = Gravity.CENTER_HORIZONTAL
                    textView.setTextColor(context.resources.getColor(R.color.background_secondary))
                    textView.setText(R.string.no_bios)
                    HomeViewHolder(textView, label = textView)
                }
                // A blank full-width view whose height is 10 density units, for example 20 px at
                // density 2.
                TYPE_SPACER -> {
                    val view = View(context)
                    view.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            10 * deviceConfiguration.getDensity()
                    )
                    HomeViewHolder(view)
                }
                // Top padding is 25 density units against 10 on the other sides, which opens a
                // wider gap above each section header.
                TYPE_HEADER -> {
                    val padding = 10 * deviceConfiguration.getDensity()
                    val textView = BoldTextView(context)
                    textView.layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    textView.setPadding(
                            padding,
                            deviceConfiguration.getDensity() * 25,
                            padding,
                            padding
                    )
                    textView.gravity = Gravity.CENTER_HORIZONTAL
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9f)
                    textView.setTextColor(context.resources.getColor(R.color.header_text))
                    HomeViewHolder(textView, label = textView)
                }
                else -> {
                    // borrowed and history titles share the same card layout
                    val view = layoutInflater.inflate(R.layout.list_item_borrowed_title, container, false)
                    val coverArt = view.findViewById(R.id.cover_art) as ThumbnailImageView
                    val licenseIcon = view.findViewById(R.id.license_icon) as ImageView
                    // Cover art size is fixed from the device configuration, so every card has the
                    // same thumbnail box.
                    coverArt.layoutParams.height = deviceConfiguration.getEbookThumbnailHeight()
                    coverArt.layoutParams.width = deviceConfiguration.getThumbnailWidth()
                    // With EST off the license icon is hidden once at creation, and binding still
                    // sets its image.
                    if (!estEnabled) {
                        licenseIcon.visibility = View.GONE
                    }
                    HomeViewHolder(
                            view = view,
                            container = view.findViewById(R.id.list_item_borrowed_title_container),
                            label = view.findViewById(R.id.action_text) as TextView,
                            licenseIcon = licenseIcon,
                            kindIcon = view.findViewById(R.id.kind_icon) as ImageView,
                            coverArt = coverArt,
                            title = view.findViewById(R.id.title) as TextView,
                            subTitle = view.findViewById(R.id.sub_title) as TextView,
                            progressBar = view.findViewById(R.id.progress_bar) as ProgressBar
                    )
                }
            }
        }

        /**
         * Fills views by view type; the kinds and spacer rows need no binding per position, and
         * the footer link is already set up when created.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as HomeViewHolder

            when (getItemViewType(position)) {
                TYPE_LENDING_MESSAGE -> {
                    val lendingMessage = items[position] as HomeLendingMessage
                    viewHolder.label?.text = lendingMessage.lendingMessage
                    // Icons and the info dialog appear only with EST on; otherwise the message is
                    // plain text.
                    if (estEnabled) {
                        // PPU messages get the PPU icon and every other license type gets the flex
                        // icon; the same choice is made for card license icons.
                        val leftDrawable = context.resources.getDrawable(if (lendingMessage.licenseType === LicenseType.PPU)
                            ppuLicenseIcon
                        else
                            R.drawable.ic_license_flex)
                        val rightDrawable = context.resources.getDrawable(R.drawable.ic_info)
                        tintDrawableCompat(leftDrawable, context.resources.getColor(R.color.background_secondary))
                        tintDrawableCompat(rightDrawable, context.resources.getColor(R.color.primary_text))
                        viewHolder.label?.setCompoundDrawablesWithIntrinsicBounds(
                                leftDrawable,
                                null,
                                rightDrawable,
                                null
                        )
                        // The tap opens the dialog that matches this message's license type.
                        viewHolder.label?.setOnClickListener {
                            displayLendingInfoDialog(lendingMessage)
                        }
                    }
                }
                TYPE_KINDS -> {
                    // only create the children once
                    val view = viewHolder.itemView as FlexboxLayout
                    // Children are added only while the layout is empty, so a recycled holder
                    // keeps the buttons from the first bind even if the kinds list has changed
                    // since.
                    if (view.childCount <= 0) {
                        val starts = 5 * deviceConfiguration.getDensity()
                        // Shifting left by 3 multiplies by 8, so density 2 gives 16 px of vertical
                        // padding.
                        val struts = deviceConfiguration.getDensity() shl 3
                        val params = FlexboxLayout.LayoutParams(
                                context.resources.getDimensionPixelSize(R.dimen.home_kind_button_default_width),
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        // Margins are 5 density units on every side, for example 15 px at density
                        // 3.
                        params.setMargins(starts, starts, starts, starts)
                        (items[position] as KindItemsView).kinds.forEach { kind ->
                            val textView = RegularTextView(context)
                            // Every button shares this one params object, so all get the same
                            // width and margins.
                            textView.layoutParams = params
                            textView.setPadding(0, struts, 0, struts)
                            textView.text = kind.plural
                            textView.gravity = Gravity.CENTER_HORIZONTAL
                            textView.setTextColor(context.resources.getColor(R.color.primary_text))
                            textView.setBackgroundResource(R.drawable.button_round_fill)
                            textView.isClickable = true
                            textView.isFocusable = true
                            // Each button opens the more-titles screen for its own kind.
                            textView.setOnClickListener {
                                fragment.fragmentHost?.addFragment(
                                        FragmentFactory.newBrowseKindMoreTitlesFragment(kind, isPopular = true)
                                )
                            }
                            view.addView(textView)
                        }
                    }
                }
                TYPE_BORROWED -> {
                    val borrowedTitleListItem = items[position] as BorrowedTitleListItem
                    viewHolder.title?.text = borrowedTitleListItem.title
                    viewHolder.subTitle?.text = borrowedTitleListItem.subTitle
                    viewHolder.licenseIcon?.setImageResource(
                            if (borrowedTitleListItem.licenseType === LicenseType.PPU)
                                ppuLicenseIcon
                            else
                                R.drawable.ic_license_flex
                    )
                    viewHolder.kindIcon?.setImageDrawable(kindIconDrawableMap[borrowedTitleListItem.kindName])
                    viewHolder.label?.text = borrowedTitleListItem.actionText
                    viewHolder.itemView.contentDescription = borrowedTitleListItem.accessibilityDescription

                    viewHolder.itemView.setOnClickListener {
                        fragment.fragmentHost?.addFragment(
                                FragmentFactory.newTitleDetailsFragment(borrowedTitleListItem.titleId, "")
                        )
                    }

                    // Television titles show no progress and their cover art does nothing on tap;
                    // the empty description keeps accessibility from reading it.
                    if (borrowedTitleListItem.kindName === KindName.TELEVISION) {
                        viewHolder.progressBar?.visibility = View.GONE
                        viewHolder.coverArt?.setOnClickListener(null)
                        viewHolder.coverArt?.isClickable = false
                        viewHolder.coverArt?.contentDescription = ""
                    } else {
                        // For other kinds the bar shows percentComplete and a cover tap plays the
                        // content.
                        viewHolder.progressBar?.progress = borrowedTitleListItem.percentComplete
                        viewHolder.progressBar?.visibility = View.VISIBLE
                        viewHolder.coverArt?.setOnClickListener {
                            fragment.playContent(
                                    borrowedTitleListItem.title,
                                    borrowedTitleListItem.contentId
                            )
                        }
                        viewHolder.coverArt?.contentDescription = borrowedTitleListItem.playAccessibilityContentDescription
                    }

                    // Shows the sash only for demo titles.
                    viewHolder.coverArt?.setSashVisible(borrowedTitleListItem.demo)

                    // set the background and load the image
                    viewHolder.coverArt?.apply {
                        // When the cover bitmap loads, a light palette made from it becomes the
                        // card's background.
                        setOnBitmapDrawableLoadedListener { bitmap ->
                            bitmap.generateLightPalette { drawable ->
                                viewHolder.container?.background = drawable
                            }
                        }
                        // Any earlier listener and image on a recycled view are replaced by this
                        // bind.
                        picasso.load(borrowedTitleListItem.coverArt).into(this)
                    }
                }
                // History cards show the return date in the label, no progress bar, and a cover
                // that does not respond to taps.
                TYPE_HISTORY -> {
                    val historyTitleListItem = items[position] as HistoryTitleListItem
                    viewHolder.label?.text = historyTitleListItem.returnDate
                    viewHolder.title?.text = historyTitleListItem.title
                    viewHolder.subTitle?.text = historyTitleListItem.subtitle
                    viewHolder.progressBar?.visibility = View.GONE
                    viewHolder.licenseIcon?.setImageResource(
                            if (historyTitleListItem.licenseType === LicenseType.PPU)
                                ppuLicenseIcon
                            else
                                R.drawable.ic_license_flex
                    )
                    viewHolder.kindIcon?.setImageDrawable(kindIconDrawableMap[historyTitleListItem.kindName])
                    // Clears any play listener left on a recycled borrowed card.
                    viewHolder.coverArt?.setOnClickListener(null)
                    viewHolder.coverArt?.isClickable = false
                    viewHolder.itemView.contentDescription = historyTitleListItem.accessibilityContentDescription

                    // A tap on the card opens the title details for the history item's id.
                    viewHolder.itemView.setOnClickListener {
                        fragment.fragmentHost?.addFragment(
                                FragmentFactory.newTitleDetailsFragment(historyTitleListItem.id, "")
                        )
                    }

                    viewHolder.coverArt?.setSashVisible(historyTitleListItem.demo)

                    // set the background and load the image
                    viewHolder.coverArt?.apply {
                        setOnBitmapDrawableLoadedListener { bitmap ->
                            bitmap.generateLightPalette { drawable ->
                                viewHolder.container?.background = drawable
                            }
                        }
                        picasso.load(historyTitleListItem.thumbnail).into(this)
                    }
                }
                // Only the text changes per header; the styling was set at creation.
                TYPE_HEADER -> {
                    viewHolder.label?.apply {
                        text = (items[position] as HeaderTextView).text
                    }
                }
                else -> {
                }
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Matches on the exact runtime class, so a subclass of a listed type would not match and
         * would fall to the history link type.
         */
        override fun getItemViewType(position: Int): Int {
            return when (items[position].javaClass) {
                HomeLendingMessage::class.java -> TYPE_LENDING_MESSAGE
                KindItemsView::class.java -> TYPE_KINDS
                BorrowedTitleListItem::class.java -> TYPE_BORROWED
                HistoryTitleListItem::class.java -> TYPE_HISTORY
                HeaderTextView::class.java -> TYPE_HEADER
                NoBorrowedTitles::class.java -> TYPE_NO_BORROWED_TITLES
                Spacer::class.java -> TYPE_SPACER
                else -> TYPE_WHAT_HAVE_YOU_BORROWED // borrowing history link
            }
        }

        /**
         * Copies the given items into the adapter's own list and redraws every row.
         */
        fun updateItems(items: List<Any>) {
            this.items.clear()
            this.items.addAll(items)
            notifyDataSetChanged()
        }

        /**
         * PPU messages open the instant-borrows dialog and the rest open the flex-borrows dialog;
         * both get the lending limit and a link to the same help page.
         */
        fun displayLendingInfoDialog(lendingMessage: HomeLendingMessage) {
            if (lendingMessage.licenseType === LicenseType.PPU) {
                displayInstantBorrowsInfoDialog(context, lendingMessage.lendingLimit) {
                    HelpPageUtil.displayInstantVsFlextBorrowsHelpPage(
                            context,
                            fragment.fragmentHost
                    )
                }
            } else {
                displayFlexBorrowsInfoDialog(context, lendingMessage.lendingLimit) {
                    HelpPageUtil.displayInstantVsFlextBorrowsHelpPage(
                            context,
                            fragment.fragmentHost
                    )
                }
            }
        }

        /**
         * These values are the view types shared by the adapter, the span lookup and the item
         * decoration, so each one must stay unique.
         */
        companion object {

            const val TYPE_LENDING_MESSAGE = 0
            const val TYPE_KINDS = 1
            const val TYPE_BORROWED = 2
            const val TYPE_HISTORY = 3
            const val TYPE_HEADER = 4
            const val TYPE_WHAT_HAVE_YOU_BORROWED = 5
            const val TYPE_NO_BORROWED_TITLES = 6
            const val TYPE_SPACER = 7

        }

    }

}
