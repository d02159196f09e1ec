/*
 * Feeds the requests list in a RecyclerView from one mixed list of rows: status and header labels,
 * an empty-state block, a footer spacer, a divider line, and hold cards for everything else.
 * getItemViewType maps each row's class to a number, onCreateViewHolder builds a view for that
 * number, and onBindViewHolder reads the same number again to fill it, so the three must agree on
 * the numbering. Only status, header and card rows get data on bind; the others are complete when
 * created. Tapping a card opens the title's details through the fragment host, and its hide button
 * asks the controller to hide the request after a confirmation dialog.
 */
package com.soldavo.android.ui.fragment.myhoopla

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R
import com.soldavo.android.bean.KindName
import com.soldavo.android.controller.TitleRequestsTabControllerImpl
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.widget.BoldTextView
import com.soldavo.android.ui8.widget.ObservableImageView
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.util.safeShowWithAccessibilityHeading
import com.soldavo.android.util.setAccessibilityRoleButton

import com.soldavo.android.bean.v4.HoldListItem
import com.soldavo.android.bean.v4.HoldStatus
import com.soldavo.android.service.Framework
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

class BrandedRequestsFragmentRequestsAdapter(
    context: Context,
    fragmentHost: FragmentHost,
    items: List<Any>,
    controller: TitleRequestsTabControllerImpl,
    hasRequestHistory: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Resolved once in init from a color resource and applied to every card's action text on bind.
     */
    val actionTextColor: Int

    val context: Context

    val controller: TitleRequestsTabControllerImpl

    /**
     * Supplies the thumbnail width and ebook thumbnail height that size each card's cover art when
     * the card is created.
     */
    val deviceConfiguration: DeviceConfiguration

    val fragmentHost: FragmentHost

    /**
     * Read only when building the empty-state row, to decide whether it shrinks to its content.
     */
    val hasRequestHistory: Boolean

    /**
     * The adapter's own copy of the rows passed in; every position used for type lookup and
     * binding indexes into this list.
     */
    val items: MutableList<Any>

    val layoutInflater: LayoutInflater

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Compares exact runtime classes, so a subclass of a listed row type falls through to 2. Any
     * unmatched row is treated as a hold card and bind casts it to HoldListItem, so such rows must
     * be HoldListItem or binding throws. Example: a Divider gives 5, a HoldListItem gives 2.
     */
    override fun getItemViewType(position: Int): Int {
        val cls: Class<*> = items[position].javaClass
        return if (cls == BrandedRequestsFragmentStatus::class.java) {
            0
        } else if (cls == BrandedRequestsFragmentHeader::class.java) {
            1
        } else if (cls == BrandedRequestsFragment.NoRequests::class.java) {
            3
        } else if (cls == BrandedHoldsFragment.HoldsListFooter::class.java) {
            4
        } else if (cls == BrandedRequestsFragment.Divider::class.java) {
            5
        } else {
            2
        }
    }

    /**
     * Branches on the view type: 0 and 1 copy a label string into the holder's label, 2 fills a
     * hold card, and 3, 4 and 5 need nothing because their views are fixed at creation. Card
     * fields are written on each bind because a recycled holder still carries the previous row's
     * text, listeners and visibility.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Every holder built by onCreateViewHolder is of this type, so the cast holds and
        // smart-casts the holder for the rest of the method.
        viewHolder as BrandedRequestsFragmentRequestsViewHolder
        val itemViewType: Int = getItemViewType(position)
        if (itemViewType != 0) {
            if (itemViewType != 1) {
                if (itemViewType == 2) {
                    val holdListItem: HoldListItem = items[position] as HoldListItem
                    if (viewHolder.title != null) {
                        viewHolder.title.text = holdListItem.title
                    }
                    if (viewHolder.subTitle != null) {
                        viewHolder.subTitle.text = holdListItem.subTitle
                    }
                    if (viewHolder.coverArt != null) {
                        viewHolder.coverArt.setOnClickListener(null as View.OnClickListener?)
                    }
                    // setOnClickListener marks a view clickable even when given null, so clickable
                    // is turned off afterwards; this order lets taps on the cover fall through to
                    // the row listener that opens title details.
                    if (viewHolder.coverArt != null) {
                        viewHolder.coverArt.setClickable(false)
                    }
                    // Replaces any listener left from a previous binding with one that opens the
                    // details for this row's titleId.
                    viewHolder.itemView.setOnClickListener {
                        fragmentHost.addFragment(FragmentFactory.newTitleDetailsFragment(holdListItem.titleId, ""))
                    }
                    viewHolder.itemView.contentDescription = holdListItem.contentDescription
                    if (viewHolder.kindIcon != null) {
                        // Audiobook is the default; comic, ebook, music and television get their
                        // own icons, and any other kind, including null, gets the movie icon.
                        // Example: KindName.TELEVISION fails each earlier test and lands in the
                        // last else.
                        val kindName: KindName? = holdListItem.kindName
                        var drawableResId: Int = R.drawable.ic_audiobook
                        if (kindName != KindName.AUDIOBOOK) {
                            if (kindName == KindName.COMIC) {
                                drawableResId = R.drawable.ic_comic
                            } else if (kindName == KindName.EBOOK) {
                                drawableResId = R.drawable.ic_ebook
                            } else if (kindName == KindName.MUSIC) {
                                drawableResId = R.drawable.ic_music
                            } else if (kindName != KindName.TELEVISION) {
                                drawableResId = R.drawable.ic_movie
                            } else {
                                drawableResId = R.drawable.ic_television
                            }
                        }
                        viewHolder.kindIcon.setImageResource(drawableResId)
                    }
                    if (viewHolder.label != null) {
                        viewHolder.label.text = holdListItem.actionText
                        viewHolder.label.setTextColor(actionTextColor)
                    }
                    // The load listener is registered before the image load starts; when it fires,
                    // the loaded image is also set as the card container's background.
                    if (viewHolder.coverArt != null) {
                        viewHolder.coverArt.setOnBitmapDrawableLoadedListener { bitmapDrawable ->
                            viewHolder.container?.background = BitmapDrawable(context.resources, bitmapDrawable)
                        }
                        Framework.imageLoader
                            .with(viewHolder.itemView.context)
                            .load(holdListItem.thumbnail)
                            .into(viewHolder.coverArt)
                    }
                    // Requests still in REQUESTED status show no hide button; every other status
                    // shows it with a fresh listener bound to this row's item, and visibility is
                    // set in both branches for recycled holders.
                    if (viewHolder.hide != null) {
                        if (holdListItem.status == HoldStatus.REQUESTED) {
                            viewHolder.hide.visibility = View.GONE
                        } else {
                            viewHolder.hide.visibility = View.VISIBLE
                            viewHolder.hide.setOnClickListener {
                                // Asks for confirmation before hiding the request
                                val onHideConfirmed = { controller.hideTitleRequest(holdListItem) }
                                // The positive button, labeled like the title, is the only path
                                // that calls controller.hideTitleRequest; cancel just dismisses
                                // the dialog and leaves the request as is.
                                val builder: AlertDialog.Builder = AlertDialog.Builder(context)
                                    .setTitle(context.getString(R.string.hide_request))
                                    .setMessage(context.getString(R.string.remove_title_requests_history))
                                    .setPositiveButton(context.getString(R.string.hide_request)) { _, _ ->
                                        onHideConfirmed()
                                    }
                                    .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                                builder.safeShowWithAccessibilityHeading()
                            }
                        }
                    }
                }
            } else if (viewHolder.label != null) {
                // For header rows the holder's label is the row view itself, as built for type 1.
                viewHolder.label.text = (items[position] as BrandedRequestsFragmentHeader).label
            }
        } else if (viewHolder.label != null) {
            viewHolder.label.text = (items[position] as BrandedRequestsFragmentStatus).label
        }
    }

    /**
     * Here viewType is the value from getItemViewType. The hold card comes from a layout, and the other
     * rows are built in code.
     */
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val context: Context = this.context
        val viewHolder: BrandedRequestsFragmentRequestsViewHolder
        if (viewType != 0) {
            if (viewType != 1) {
                if (viewType != 3) {
                    if (viewType != 4) {
                        if (viewType != 5) {
                            // Hold card, also the fallback for any type not listed: inflated
                            // against the parent without attaching, since RecyclerView attaches
                            // item views itself.
                            val inflate: View =
                                this.layoutInflater.inflate(R.layout.my_hoopla_card, viewGroup, false)
                            // Every card gets the same license icon regardless of the item it
                            // later shows.
                            inflate.findViewById<ImageView>(R.id.license_icon).setImageResource(
                                R.drawable.ic_flex_borrow
                            )
                            val view: ObservableImageView =
                                inflate.findViewById<View>(R.id.cover_art) as ObservableImageView
                            // The same layout params object is edited in place for height and
                            // width; the new size applies when the view is first measured.
                            val layoutParams: ViewGroup.LayoutParams = view.getLayoutParams()
                            layoutParams.height = deviceConfiguration.getEbookThumbnailHeight()
                            view.getLayoutParams().width = deviceConfiguration.getThumbnailWidth()
                            val textView: TextView =
                                inflate.findViewById<View>(R.id.action_button) as TextView
                            // The hide button starts hidden with its text and button role set once
                            // here; bind decides its visibility per row.
                            textView.visibility = View.GONE
                            textView.setText(R.string.hide_label)
                            textView.setAccessibilityRoleButton(null as String?)
                            inflate.findViewById<View>(R.id.progress_bar).visibility =
                                View.GONE
                            // Wires the card's child views into the holder: action_text becomes
                            // label, action_button becomes hide, and view_container becomes the
                            // container whose background the loaded cover fills.
                            viewHolder =
                                BrandedRequestsFragmentRequestsViewHolder(
                                    inflate, inflate.findViewById<TextView>(R.id.action_text),
                                    inflate.findViewById<View>(R.id.view_container),
                                    inflate.findViewById<ImageView>(R.id.kind_icon),
                                    view,
                                    inflate.findViewById<TextView>(R.id.title),
                                    inflate.findViewById<TextView>(R.id.subtitle),
                                    textView
                                )
                        } else {
                            // Type 5 divider: a full-width line one_px tall in the branding border
                            // color, with no label.
                            val view: View = View(context)
                            view.setLayoutParams(
                                ViewGroup.MarginLayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    view.getResources()
                                        .getDimensionPixelOffset(R.dimen.one_px)
                                )
                            )
                            view.setBackgroundColor(
                                ContextCompat.getColor(
                                    view.getContext(),
                                    R.color.library_branding_border_color
                                )
                            )
                            viewHolder =
                                BrandedRequestsFragmentRequestsViewHolder(
                                    view
                                )
                        }
                    } else {
                        // Type 4 footer: an empty full-width view whose height is the
                        // view_mini_player_padding dimension.
                        val view: View = View(context)
                        view.setLayoutParams(
                            ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                view.getContext().getResources()
                                    .getDimensionPixelOffset(R.dimen.view_mini_player_padding)
                            )
                        )
                        viewHolder =
                            BrandedRequestsFragmentRequestsViewHolder(
                                view
                            )
                    }
                } else {
                    // Type 3 empty state: inflated from its layout with its icon and text set
                    // here, so bind leaves it untouched.
                    val view: View =
                        this.layoutInflater.inflate(R.layout.my_hoopla_empty_state, viewGroup, false)
                    // With request history, the empty state wraps its content
                    // and gets 40dp margins above and below. Without history, it keeps its layout
                    // height.
                    if (hasRequestHistory) {
                        // Inflating against the parent gives the view layout params from the
                        // RecyclerView, and this cast needs them to be MarginLayoutParams, which
                        // RecyclerView.LayoutParams are.
                        val layoutParams: ViewGroup.MarginLayoutParams = view.getLayoutParams() as ViewGroup.MarginLayoutParams
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        val dimensionPixelOffset: Int =
                            view.getResources().getDimensionPixelOffset(R.dimen.forty_dp)
                        layoutParams.setMargins(0, dimensionPixelOffset, 0, dimensionPixelOffset)
                        view.setLayoutParams(layoutParams)
                    }
                    // The adapter's context must be an Activity, or this cast throws
                    // ClassCastException.
                    val activity: Activity = view.getContext() as Activity

                    // portrait is true only when the device is a smartphone and the activity's
                    // orientation is landscape; in that case the shelf icon is hidden, as in the
                    // Compose empty state.
                    val portrait: Boolean = ((Framework.deviceConfiguration
                        .isSmartphone(false) && (activity?.getResources()) != null) &&
                        (activity.getResources()?.getConfiguration()) != null) &&
                            activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    if (portrait) {
                        view.findViewById<ImageView>(R.id.empty_state_icon).visibility =
                            View.GONE
                    }

                    // Setting the image after hiding the icon leaves it hidden, since visibility
                    // and image source are independent.
                    view.findViewById<ImageView>(R.id.empty_state_icon).setImageResource(R.drawable.shelf)
                    view.findViewById<TextView>(R.id.empty_state_title).setText(R.string.my_hoopla_empty_state_title_requests)
                    view.findViewById<TextView>(R.id.empty_state_subtitle).setText(R.string.my_hoopla_empty_state_subtitle_requests)
                    viewHolder =
                        BrandedRequestsFragmentRequestsViewHolder(
                            view
                        )
                }
            } else {
                // Type 1 header: bold centered text with 16dp above and 24dp below, which also
                // serves as the holder's label for bind.
                val textView: BoldTextView = BoldTextView(context)
                textView.setLayoutParams(
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                )
                textView.setGravity(Gravity.CENTER_HORIZONTAL)
                textView.setPadding(
                    0,
                    textView.getResources().getDimensionPixelOffset(R.dimen.sixteen_dp),
                    0,
                    textView.getResources().getDimensionPixelOffset(R.dimen.twenty_four_dp)
                )
                textView.setTextAppearance(R.style.HeadingMedium)
                viewHolder =
                    BrandedRequestsFragmentRequestsViewHolder(
                        textView,
                        textView
                    )
            }
        } else {
            // Type 0 status: focusable centered text with 16dp padding on every side but the
            // bottom; the view itself is the holder's label.
            val padding: Int =
                context.getResources().getDimensionPixelOffset(R.dimen.sixteen_dp)
            val statusView: TextView = TextView(context)
            statusView.setLayoutParams(
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            statusView.setGravity(Gravity.CENTER_HORIZONTAL)
            statusView.setFocusable(true)
            statusView.setTextAppearance(R.style.LabelMedium)
            statusView.setTextColor(ContextCompat.getColor(statusView.getContext(), R.color.hoopla_text2))
            statusView.setPadding(
                padding,
                padding,
                padding,
                0
            )
            viewHolder =
                BrandedRequestsFragmentRequestsViewHolder(
                    statusView,
                    statusView
                )
        }
        return viewHolder
    }

    /**
     * Copies items into a new mutable list, so later changes to the caller's list do not reach the
     * adapter, and resolves the device configuration, inflater and action text color once for all
     * binds.
     */
    init {
        this.context = context
        this.fragmentHost = fragmentHost
        this.items = items.toMutableList()
        this.controller = controller
        this.hasRequestHistory = hasRequestHistory
        deviceConfiguration = FrameworkServiceFactory.getInstance().getDeviceConfiguration()
        layoutInflater = LayoutInflater.from(context)
        actionTextColor = ContextCompat.getColor(context, R.color.my_hoopla_card_action_text)
    }
}
