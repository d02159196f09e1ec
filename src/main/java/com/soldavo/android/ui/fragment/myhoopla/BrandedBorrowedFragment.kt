/*
 * Shows the account's current borrows, recently returned titles and lending messages in a grid
 * RecyclerView, or a single Compose message when there are no borrowed and no returned titles. On
 * each resume the fragment registers itself as the controller's callback and asks it to load;
 * onDataLoaded flattens the BorrowedTabData into one mixed list of data objects and marker
 * objects. HomeViewAdapter maps each item's class to a view type number, builds the matching row
 * in onCreateViewHolder and fills the data-carrying rows in onBindViewHolder. Row clicks go back
 * through the fragment's host to push title details, help or borrowing history fragments.
 */
package com.soldavo.android.ui.fragment.myhoopla

import com.soldavo.android.analytics.GenericPageLoadEvent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.ui.util.AccessibilityDelegateById
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.analytics.BusinessAnalyticsViewName
import com.soldavo.android.analytics.PageLoadEvent
import com.soldavo.android.bean.AccountType
import com.soldavo.android.bean.accountType
import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.bean.HomeLendingMessage
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.v4.BorrowedTabData
import com.soldavo.android.compose.StyledText
import com.soldavo.android.controller.tabs.BorrowedTabController
import com.soldavo.android.controller.tabs.BorrowedTabControllerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.activity.OfflineActivity.OfflineItemDecoration
import com.soldavo.android.ui.fragment.BaseFragment
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.util.displayFlexBorrowsInfoDialog
import com.soldavo.android.util.displayInstantBorrowsInfoDialog
import com.soldavo.android.util.updateMaxLinesForHoopla
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.soldavo.android.bean.KindName
import com.soldavo.android.ui.fragment.BrandedMyHooplaFragment
import com.soldavo.android.ui.widget.BoldTextView
import com.soldavo.android.ui.widget.RegularTextView
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.util.setAccessibilityHeadingRole
import com.soldavo.android.util.setAccessibilityRoleButton
import com.soldavo.android.view.ThumbnailImageView
import com.soldavo.android.bean.v4.BorrowedTitleListItem
import com.soldavo.android.bean.v4.HistoryTitleListItem
import com.soldavo.android.ui.util.generateDayNightPalette
import com.soldavo.android.ui.util.getIconResourceIdForKind

/**
 * Displays a list of currently borrowed items
 */
class BrandedBorrowedFragment : BaseFragment(), BorrowedTabController.Callback {

    /**
     * Created on the first non-empty load and then reused; it is replaced only when missing or no
     * longer the adapter set on recyclerView, as happens after the view is inflated again.
     */
    private var adapter: HomeViewAdapter? = null
    /**
     * Lives as long as the fragment, not its view, and reports results through the callback field
     * set in onResume.
     */
    private val controller = BorrowedTabControllerImpl()
    lateinit var recyclerView: RecyclerView
    private lateinit var emptyCompose: ComposeView

    /**
     * When both title lists are empty the list is hidden and only the Compose message shows, even
     * if lending messages exist; otherwise the whole item list is rebuilt and swapped into the
     * adapter.
     */
    override fun onDataLoaded(borrowedTabData: BorrowedTabData) {
        if (borrowedTabData.borrowedTitles.isEmpty() && borrowedTabData.historyItems.isEmpty()) {
            recyclerView.visibility = View.GONE
            emptyCompose.visibility = View.VISIBLE
            // The EXPLORER account type gets the samples wording and every other type the titles
            // wording; setContent replaces earlier content on repeated empty loads.
            emptyCompose.setContent {
                StyledText(
                    text = stringResource(
                        id = if (deviceConfiguration.accountType == AccountType.EXPLORER) {
                            R.string.no_borrowed_samples_text
                        } else {
                            R.string.no_borrowed_titles_text
                        }
                    ),
                    paddingTop = 8.dp,
                    paddingBottom = 8.dp
                )
            }
        } else {
            recyclerView.visibility = View.VISIBLE
            emptyCompose.visibility = View.GONE

            // Built in display order. For example, two lending messages, three borrowed titles and
            // one returned title give eleven items: Spacer, message, Spacer, message, header,
            // three titles, header, one history item, footer.
            val items = mutableListOf<Any>()

            val context = recyclerView.context
            // A Spacer goes before the first message and between messages but not after the last,
            // because the index check skips the final one.
            if (borrowedTabData.lendingMessages.isNotEmpty()) {
                items += Spacer()
                borrowedTabData.lendingMessages.forEachIndexed { idx, data ->
                    items += data
                    if (idx < borrowedTabData.lendingMessages.size - 1) {
                        items += Spacer()
                    }
                }
            }

            // add currently borrowed items
            if (borrowedTabData.borrowedTitles.isEmpty()) {
                // With no current borrows but some history, an empty-state row and a divider take
                // the place of the borrowed section.
                items += NoBorrowedTitles()
                items += Divider()
            } else {
                items += HeaderTextView(context.getString(R.string.currently_borrowed_label))
                items.addAll(borrowedTabData.borrowedTitles)
            }

            // add the recently returned items (if there are any)
            if (borrowedTabData.historyItems.isNotEmpty()) {
                items.add(HeaderTextView(context.getString(R.string.recently_returned)))
                items.addAll(borrowedTabData.historyItems)
                items.add(HistoryFooterView())
            }

            // The new recyclerView of a recreated view has no adapter, so this branch runs on the
            // first load and after recreation. estEnabled is read from user preferences only here,
            // so a changed setting shows only with a new adapter, and the page-load analytics
            // event is sent only here, not on each refresh.
            if (adapter == null || recyclerView.adapter !== adapter) {
                adapter = HomeViewAdapter(
                    context,
                    this,
                    deviceConfiguration,
                    controller.userPreferences
                        .internalGetBooleanValueForColumn("est_enabled")
                ).apply {
                    this.items.apply {
                        clear()
                        addAll(items)
                    }
                    notifyDataSetChanged()
                }
                val layoutManager = recyclerView.layoutManager as? GridLayoutManager
                layoutManager?.let {
                    // Installed only when the layout manager is a GridLayoutManager, which
                    // inflateView always sets; the lookup is bound to this adapter instance, so it
                    // is replaced along with it.
                    it.spanSizeLookup = BrandedHoldsFragment.HoldViewSpanSizeLookup(adapter!!, it)
                }
                recyclerView.adapter = adapter
                Framework.instance.businessAnalyticsService.onPageLoaded(
                    GenericPageLoadEvent(BusinessAnalyticsViewName.BORROWED)
                )
            } else {
                // The reused adapter gets the whole list replaced and notifyDataSetChanged rebinds
                // every row, with no per-item diffing.
                adapter!!.items.apply {
                    clear()
                    addAll(items)
                }
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onError(error: String?) {
        // A null message becomes an empty snackbar; the OK action has an empty handler, so tapping
        // it only dismisses the bar.
        Snackbar.make(recyclerView, error.orEmpty(), Snackbar.LENGTH_LONG).apply {
            updateMaxLinesForHoopla()
            setAction(R.string.ok_button_label) {}.show()
        }
    }

    override fun onAppVersionError(message: String) {}

    override fun onAuthenticationError() {}

    override fun isDefaultToolbarConfig(): Boolean {
        return false
    }

    override fun onPause() {
        super.onPause()

        // With the callback cleared, results arriving while paused cannot reach this fragment;
        // onResume attaches it again and reloads, so the list refreshes each time the fragment
        // comes back.
        controller.callback = null
    }

    override fun onResume() {
        super.onResume()

        // The callback is attached before loadData so that a result delivered during or right
        // after the call finds it.
        controller.callback = this
        controller.loadData()
    }

    /**
     * The grid's column count comes from getHomeCardsPerRow, and the span lookup set in
     * onDataLoaded decides how many columns each row takes. The horizontal margins are applied by
     * assigning layoutParams back, so the view picks up the change on its next layout.
     */
    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.recycler_view, container, false)
        recyclerView = view.findViewById(R.id.recycler_view)
        emptyCompose = view.findViewById(R.id.empty_compose)

        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, deviceConfiguration.getHomeCardsPerRow())
        recyclerView.addItemDecoration(OfflineItemDecoration(recyclerView.context, 4))

        val params = recyclerView.layoutParams as ViewGroup.MarginLayoutParams
        val margin = recyclerView.resources.getDimensionPixelOffset(R.dimen.my_hoopla_borrowed_margin)
        params.setMargins(margin, 0, margin, 0)

        recyclerView.layoutParams = params

        ViewCompat.setAccessibilityDelegate(recyclerView, AccessibilityDelegateById(14))
        return view
    }

    /**
     * PPU lending messages get the instant-borrows dialog and every other license type the
     * flex-borrows dialog; both get the message's lending limit and, from their callback, open the
     * same help page.
     */
    fun displayLendingInfoDialog(message: HomeLendingMessage) {
        val context = requireContext()
        when {
            message.licenseType == LicenseType.PPU -> {
                displayInstantBorrowsInfoDialog(context, message.lendingLimit) {
                    fragmentHost.addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.INSTANT_VS_FLEX, true))
                }
            }
            else -> {
                displayFlexBorrowsInfoDialog(context, message.lendingLimit) {
                    fragmentHost.addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.INSTANT_VS_FLEX, true))
                }
            }
        }
    }

    /**
     * Section heading item; getItemViewType maps it to 4, whose row is a centred bold text view
     * that gets this text on bind.
     */
    data class HeaderTextView(val text: String)

    /**
     * Adapter over an untyped list that the fragment clears, refills and then announces with
     * notifyDataSetChanged. The numbers from getItemViewType link onCreateViewHolder and
     * onBindViewHolder, so adding a row kind means changing all three when blocks together.
     */
    class HomeViewAdapter(
        val context: Context,
        val fragment: BrandedBorrowedFragment,
        val deviceConfiguration: DeviceConfiguration,
        val estEnabled: Boolean
    ) : RecyclerView.Adapter<HomeViewHolder>() {
        val layoutInflater: LayoutInflater = LayoutInflater.from(context)

        /**
         * Filled once in init with a drawable per KindName, so binding does no resource lookups; a
         * kind whose drawable is null is left out, its rows get a null image and the kind icon is
         * cleared.
         */
        val kindIconDrawableMap: HashMap<KindName, Drawable> = HashMap(KindName.values().size)

        val items: ArrayList<Any> = ArrayList()

        init {
            for (kindName in KindName.values()) {
                val icon = ContextCompat.getDrawable(context, getIconResourceIdForKind(kindName))

                if (icon != null) {
                    kindIconDrawableMap[kindName] = icon
                }
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Types 2 and 3 are both built from the card layout but stay separate types, so
         * RecyclerView reuses a borrowed card only for a borrowed item and a history card only for
         * a history item. Any unrecognised item falls back to 7 and shows as blank space.
         */
        override fun getItemViewType(position: Int): Int {
            return when (items[position]) {
                is HomeLendingMessage -> 0
                is BorrowedTitleListItem -> 2
                is HistoryTitleListItem -> 3
                is HeaderTextView -> 4
                is HistoryFooterView -> 5
                is NoBorrowedTitles -> 6
                is Spacer -> 7
                is Divider -> 8
                else -> 7
            }
        }

        /**
         * Only types 0, 2, 3 and 4 carry per-item data; spacer, divider, empty-state and footer
         * rows are fully set up when created, so no branch binds them.
         */
        override fun onBindViewHolder(holder: HomeViewHolder, position: Int) {
            val viewType = getItemViewType(position)
            val items = items

            when (viewType) {
                0 -> {
                    val item = items[position] as HomeLendingMessage
                    holder.label?.text = item.lendingMessage

                    // estEnabled is fixed for the adapter's life, so a recycled lending-message
                    // holder always takes the same branch it took on its first bind.
                    if (estEnabled) {
                        val licenseIcon =
                            if (item.licenseType == LicenseType.PPU) {
                                R.drawable.ic_instant_borrow
                            } else {
                                R.drawable.ic_flex_borrow
                            }

                        val drawableLicenseIcon = ContextCompat.getDrawable(context, licenseIcon)
                        val drawableInfoIcon = ContextCompat.getDrawable(context, R.drawable.ic_info_outline)

                        holder.lendingMessageLicenseIcon?.setImageDrawable(drawableLicenseIcon)
                        holder.lendingMessageInfoIcon?.setImageDrawable(drawableInfoIcon)
                        // The info icon opens the same help page as the dialog callback in
                        // displayLendingInfoDialog, but directly, with no dialog.
                        holder.lendingMessageInfoIcon?.let { infoIcon ->
                            infoIcon.setOnClickListener {
                                fragment.fragmentHost.addFragment(
                                    FragmentFactory.newDisplayHelpPageFragment(
                                        HelpDocType.INSTANT_VS_FLEX,
                                        true
                                    )
                                )
                            }
                            infoIcon.contentDescription = infoIcon.context.getString(R.string.lending_info_button)
                        }
                    } else {
                        // Without the license and info icons the message is centred on its own.
                        holder.label?.gravity = Gravity.CENTER_HORIZONTAL
                    }
                }

                2 -> {
                    val item = items[position] as BorrowedTitleListItem

                    holder.title?.let { text ->
                        text.text = item.title
                        text.setTextAppearance(R.style.TitleMedium)
                        text.setTextColor(ContextCompat.getColor(text.context, R.color.hoopla_text1))
                    }

                    holder.subTitle?.let { text ->
                        text.text = item.subtitle
                        text.setTextAppearance(R.style.LabelMedium)
                        text.setTextColor(ContextCompat.getColor(text.context, R.color.hoopla_text1))
                    }

                    holder.licenseIcon?.setImageResource(
                        if (item.licenseType == LicenseType.PPU) {
                            R.drawable.ic_instant_borrow
                        } else {
                            R.drawable.ic_flex_borrow
                        }
                    )

                    // A kind missing from kindIconDrawableMap yields null here, which clears any
                    // icon left by the holder's previous item.
                    holder.kindIcon?.setImageDrawable(kindIconDrawableMap[item.kindName])

                    val label = holder.label
                    if (label != null) {
                        label.text = item.actionText
                        label.setTextAppearance(R.style.LabelSmall)
                        label.setTextColor(ContextCompat.getColor(label.context, R.color.my_hoopla_card_action_text))
                    }
                    holder.itemView.contentDescription = item.accessibilityContentDescription
                    // Tapping anywhere on the card opens the title details for the item's id.
                    holder.itemView.setOnClickListener {
                        fragment.fragmentHost.addFragment(
                            FragmentFactory.newTitleDetailsFragment(item.id, "")
                        )
                    }

                    // Television titles and binge-pass bundles show no progress and cannot be
                    // played from the cover. A recycled holder may last have shown a playable
                    // title, so this branch undoes the listener, clickability and play description
                    // the other branch sets; setOnClickListener(null) leaves a view clickable,
                    // which is why isClickable is cleared separately.
                    if (item.kindName == KindName.TELEVISION || item.bingePassBundle) {
                        holder.progressBar?.visibility = View.GONE
                        holder.coverArt?.setOnClickListener(null)
                        holder.coverArt?.isClickable = false
                        holder.coverArt?.contentDescription = ""
                    } else {
                        holder.progressBar?.progress = (item.percentComplete)
                        holder.progressBar?.visibility = View.VISIBLE
                        // Playback goes through the parent fragment; when the parent is not a
                        // BrandedMyHooplaFragment the tap does nothing.
                        holder.coverArt?.setOnClickListener {
                            val myHooplaFragment = fragment.parentFragment as? BrandedMyHooplaFragment ?: return@setOnClickListener
                            myHooplaFragment.playContent(item.title, item.contentId)
                        }
                        holder.coverArt?.contentDescription = item.playAccessibilityContentDescription
                    }

                    holder.coverArt?.setSashVisible(item.demo)

                    // The bitmap listener is set before the load starts so it is in place when the
                    // image arrives; its palette callback then sets the card container's day/night
                    // background. A failed load falls back to R.drawable.icon.
                    holder.coverArt?.let { coverArt ->
                        coverArt.setOnBitmapDrawableLoadedListener { bitmap ->
                            bitmap.generateDayNightPalette({ drawable ->
                                holder.container?.background = drawable
                            })
                        }
                        Framework.imageLoader.with(holder.itemView.context).load(item.thumbnail).error(
                            R.drawable.icon
                        ).into(coverArt)
                    }
                    holder.itemView.setAccessibilityRoleButton(null)
                }

                3 -> {
                    val item = items[position] as HistoryTitleListItem

                    // History cards use the action-text label for the return date, never show
                    // progress and cannot be played from the cover; the whole row still opens the
                    // title details.
                    holder.label?.let { text ->
                        text.text = item.returnDate
                        text.setTextAppearance(R.style.LabelSmall)
                        text.setTextColor(ContextCompat.getColor(text.context, R.color.my_hoopla_card_action_text))
                    }

                    holder.title?.let { text ->
                        text.text = item.title
                        text.setTextAppearance(R.style.TitleMedium)
                        text.setTextColor(ContextCompat.getColor(text.context, R.color.hoopla_text1))
                    }

                    holder.subTitle?.let { text ->
                        text.text = item.subtitle
                        text.setTextAppearance(R.style.LabelMedium)
                        text.setTextColor(ContextCompat.getColor(text.context, R.color.hoopla_text1))
                    }

                    holder.progressBar?.visibility = View.GONE

                    holder.licenseIcon?.setImageResource(
                        if (item.licenseType == LicenseType.PPU) {
                            R.drawable.ic_instant_borrow
                        } else {
                            R.drawable.ic_flex_borrow
                        }
                    )

                    holder.kindIcon?.setImageDrawable(kindIconDrawableMap[item.kindName])

                    holder.coverArt?.setOnClickListener(null)
                    holder.coverArt?.isClickable = false
                    holder.itemView.contentDescription = item.accessibilityContentDescription
                    holder.itemView.setOnClickListener {
                        fragment.fragmentHost.addFragment(
                            FragmentFactory.newTitleDetailsFragment(item.id, "")
                        )
                    }

                    holder.coverArt?.setSashVisible(item.demo)

                    holder.coverArt?.let { coverArt ->
                        coverArt.setOnBitmapDrawableLoadedListener { bitmap ->
                            bitmap.generateDayNightPalette({ drawable ->
                                holder.container?.background = drawable
                            })
                        }
                        Framework.imageLoader.with(holder.itemView.context).load(item.thumbnail).error(
                            R.drawable.icon
                        ).into(coverArt)
                    }
                }

                // The cast sits inside let, so a holder without a label skips it; header holders
                // are always created with the text view as label.
                4 -> {
                    holder.label?.let {
                        val item = items[position] as HeaderTextView

                        it.text = item.text
                        it.setTextAppearance(R.style.TitleMedium)
                        it.setAccessibilityHeadingRole()
                    }
                }
            }
        }

        /**
         * Builds the row for each type: inflated layouts for lending messages, the empty state and
         * cards, and views made in code for headers, the footer, spacers and dividers. Setup that
         * never changes per item, such as padding, the footer's click listener and accessibility
         * flags, is done here once, not on every bind.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): HomeViewHolder {
            val viewHolder: HomeViewHolder = when (viewType) {
                0 -> {
                    val root = layoutInflater.inflate(R.layout.my_hoopla_lending_message, viewGroup, false)
                    val label = root.findViewById<TextView>(R.id.lending_message)

                    label.setTextAppearance(R.style.TextMedium)

                    val licenseIcon = root.findViewById<ImageView>(R.id.license_icon)
                    val infoIcon = root.findViewById<ImageView>(R.id.info_icon)

                    // Outside smartphones the message label shrinks to its text's width instead of
                    // the width from the layout.
                    if (!deviceConfiguration.isSmartphone(false)) {
                        val layoutParams = label.layoutParams
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        label.layoutParams = layoutParams
                    }

                    // With the icons in use, the label and the info icon become separate focus
                    // stops and the license icon is hidden from accessibility services. The root
                    // is made neither clickable nor focusable, so focus moves to its children
                    // rather than stopping on the whole row.
                    if (estEnabled) {
                        infoIcon.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                        infoIcon.isFocusable = true
                        infoIcon.isClickable = true
                        label.isFocusable = true
                        label.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                        licenseIcon.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                        (root as? ViewGroup)?.let { group ->
                            group.isClickable = false
                            group.isFocusable = false
                            group.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
                        }
                    }

                    HomeViewHolder(root, lendingMessageLicenseIcon = licenseIcon, lendingMessageInfoIcon = infoIcon, label = label)
                }

                4 -> {
                    val root = BoldTextView(context)
                    root.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )

                    root.gravity = Gravity.CENTER_HORIZONTAL
                    // Top padding comes from the sixteen_dp dimension and bottom padding from
                    // twenty_four_dp; the text itself is set on bind.
                    root.setPadding(0, root.resources.getDimensionPixelOffset(R.dimen.sixteen_dp), 0, root.resources.getDimensionPixelOffset(R.dimen.twenty_four_dp))
                    root.setTextAppearance(R.style.HeadingMedium)
                    root.isFocusable = true
                    root.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES

                    HomeViewHolder(root, root)
                }

                5 -> {
                    val root = RegularTextView(context)
                    // Padding on the left, top and right comes from getValueAsDP(10), the bottom
                    // from view_mini_player_padding. The footer has no per-item data, so its click
                    // listener is set only once, here.
                    val padding = deviceConfiguration.getValueAsDP(10)
                    root.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    root.setPadding(padding, padding, padding, root.context.resources.getDimensionPixelOffset(R.dimen.view_mini_player_padding))
                    root.gravity = Gravity.CENTER_HORIZONTAL
                    root.text = root.context.getString(R.string.tap_here_to_view_more_label)
                    root.setTextAppearance(R.style.ButtonTextMedium)
                    root.setTextColor(ContextCompat.getColor(root.context, R.color.primary_color))
                    // Opens the full borrowing history.
                    root.setOnClickListener {
                        fragment.fragmentHost.addFragment(FragmentFactory.newBorrowingHistoryFragment())
                    }

                    HomeViewHolder(root, label = root)
                }

                6 -> {
                    val root = layoutInflater.inflate(R.layout.my_hoopla_empty_state, viewGroup, false)

                    val layoutParams = root.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

                    val margin = root.resources.getDimensionPixelOffset(R.dimen.forty_dp)

                    val activity = fragment.activity

                    // Orientation is read once, when the holder is created, not on bind, so a
                    // holder keeps the choice it was built with; the activity, its resources and
                    // configuration must all be non-null to hide the icon.
                    val isLandscape =
                        Framework.deviceConfiguration.isSmartphone(false) &&
                            activity != null &&
                            activity.resources != null &&
                            activity.resources.configuration != null &&
                            activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

                    if (isLandscape) {
                        root.findViewById<ImageView>(R.id.empty_state_icon).visibility = View.GONE
                    }

                    layoutParams.setMargins(0, 0, 0, margin)
                    root.layoutParams = layoutParams

                    // The image is still set when the icon was hidden above; the icon stays GONE.
                    root.findViewById<ImageView>(R.id.empty_state_icon).setImageResource(R.drawable.shelf)
                    root.findViewById<TextView>(R.id.empty_state_title).setText(R.string.my_hoopla_empty_state_title_borrowed)
                    root.findViewById<TextView>(R.id.empty_state_subtitle).setText(R.string.my_hoopla_empty_state_subtitle_borrowed)

                    HomeViewHolder(root)
                }

                7 -> {
                    // Blank full-width row as tall as the sixteen_dp dimension; it is also the row
                    // used for any item getItemViewType does not recognise.
                    val space = View(context)

                    val height = space.resources.getDimensionPixelOffset(R.dimen.sixteen_dp)

                    space.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)

                    HomeViewHolder(space)
                }

                8 -> {
                    // Full-width line as tall as the one_px dimension, drawn in the library
                    // branding border colour.
                    val divider = View(context)

                    val height = divider.resources.getDimensionPixelOffset(R.dimen.one_px)

                    divider.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, height)
                    divider.setBackgroundColor(ContextCompat.getColor(divider.context, R.color.library_branding_border_color))

                    HomeViewHolder(divider)
                }

                else -> {
                    // Used for view types 2 and 3. The cover size comes from deviceConfiguration;
                    // with estEnabled false the license icon is hidden once here, so the image set
                    // on bind never shows.
                    val root = layoutInflater.inflate(R.layout.my_hoopla_card, viewGroup, false)
                    val coverArt = root.findViewById<ThumbnailImageView>(R.id.cover_art)
                    val licenseIcon = root.findViewById<ImageView>(R.id.license_icon)

                    coverArt.layoutParams.height = deviceConfiguration.getEbookThumbnailHeight()
                    coverArt.layoutParams.width = deviceConfiguration.getThumbnailWidth()

                    if (!estEnabled) {
                        licenseIcon.visibility = View.GONE
                    }

                    root.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    ViewCompat.setAccessibilityDelegate(root, AccessibilityDelegateById(13))

                    HomeViewHolder(
                        root,
                        container = root.findViewById(R.id.view_container),
                        label = root.findViewById(R.id.action_text),
                        kindIcon = root.findViewById(R.id.kind_icon),
                        coverArt = coverArt,
                        title = root.findViewById(R.id.title),
                        subTitle = root.findViewById(R.id.subtitle),
                        progressBar = root.findViewById(R.id.progress_bar),
                        licenseIcon = licenseIcon
                    )
                }
            }

            return viewHolder
        }
    }

    /**
     * Every view reference is optional: each creation branch fills only the views its row has and
     * leaves the rest null, which is why binding uses safe calls throughout. The lending-message
     * icons have their own fields, apart from the card's licenseIcon.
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
        val progressBar: ProgressBar? = null,
        val lendingMessageLicenseIcon: ImageView? = null,
        val lendingMessageInfoIcon: ImageView? = null
    ) : RecyclerView.ViewHolder(view)

    /**
     * Data-less marker items: getItemViewType maps HistoryFooterView to 5, Spacer to 7, Divider to
     * 8 and NoBorrowedTitles to 6.
     */
    class HistoryFooterView

    class Spacer

    class Divider

    class NoBorrowedTitles
}
