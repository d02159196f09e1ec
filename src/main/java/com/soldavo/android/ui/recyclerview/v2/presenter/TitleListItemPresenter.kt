/*
 * Renders title list items as browse cards in a RecyclerView and opens title details when one is
 * selected. The constructor reads the Configuration and device settings once and precomputes an
 * icon and a label for every kind, so each bind only does map lookups. onCreateViewHolder inflates
 * and sizes the card, and onBindViewHolder fills its text, icons, overlay and thumbnail.
 * Subclasses can override the typed bind method.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.ui.recyclerview.TitleListItemViewHolder
import com.soldavo.android.ui.util.getIconResourceIdForKind
import com.soldavo.android.util.setThumbnailHeightForOverlay

import java.util.HashMap

open class TitleListItemPresenter(
    private val fragmentHost: FragmentHost? = null,
    private val onItemSelected: ((Any?) -> Unit)? = null,
    configuration: Configuration,
) : ObjectAdapter.Presenter {

    /**
     * When true, every card's width is fixed to the device thumbnail width in onCreateViewHolder.
     */
    private val fixedCardWidth = configuration.isHorizontalOrientation
    private val thumbnailWidth = App.instance.deviceConfiguration.getThumbnailWidth()
    /**
     * Single-kind lists use the configured height, and others use the ebook thumbnail height; it
     * is applied on each bind through setThumbnailHeightForOverlay.
     */
    private val thumbnailHeight: Int = if (configuration.isSingleKind) {
        configuration.singleKindItemHeight
    } else {
        App.instance.deviceConfiguration.getEbookThumbnailHeight()
    }

    private val estEnabled = configuration.estEnabled

    /**
     * A kind whose drawable loads as null is left out of the map, so binding that kind sets a null
     * icon.
     */
    private val kindIconDrawableMap = HashMap<KindName, Drawable>().apply {
        KindName.values().forEach { kindName ->
            App.instance.getDrawable(getIconResourceIdForKind(kindName = kindName))?.let { drawable ->
                put(kindName, drawable)
            }
        }
    }

    private val kindLabelMap = KindName.values()
        .associateByTo(HashMap(KindName.values().size), { it }, { it.getLabel(App.instance, 1) })

    override fun onCreateViewHolder(context: Context, inflater: LayoutInflater, parent: ViewGroup): TitleListItemViewHolder {
        return inflater.inflate(R.layout.browse_card, parent, false)
            .also {
                if (fixedCardWidth) {
                    it.layoutParams.width = thumbnailWidth
                }
                if (estEnabled) {
                    it.findViewById<View>(R.id.availability_group).visibility = View.VISIBLE
                }
            }
            .let(::TitleListItemViewHolder)
            .also {
                // The overlay label starts hidden; onBindViewHolder shows it only when the item
                // has a named overlay.
                it.overlayLabel?.visibility = View.GONE
                it.thumbnail?.let { thumbnail ->
                    thumbnail.setOnBitmapDrawableLoadedListener(thumbnail::onBitmapDrawableLoaded)
                }
            }
    }

    override fun getItemSpanSize() = 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, `value`: Any, position: Int) {
        onBindViewHolder(holder as TitleListItemViewHolder, `value`, position)
    }

    protected open fun onBindViewHolder(holder: TitleListItemViewHolder, `value`: Any, position: Int) {
        // This is a cast: a value that is not a TitleListItem throws ClassCastException before any
        // view is touched.
        `value` as TitleListItem

        // PPU licenses show the instant-borrow icon; any other license value shows the flex-borrow
        // icon.
        holder.licenseIcon?.setImageResource(
            if (`value`.licenseType == LicenseType.PPU) {
                R.drawable.ic_instant_borrow
            } else {
                R.drawable.ic_flex_borrow
            }
        )

        holder.availabilityLabel?.let {
            it.text = `value`.availabilityText
        }

        holder.kindIcon?.setImageDrawable(kindIconDrawableMap[`value`.kindName])
        holder.kindLabel?.text = kindLabelMap[`value`.kindName]
        holder.pa?.text = `value`.pa

        holder.title?.text = `value`.title
        holder.subTitle?.text = `value`.subtitle

        holder.itemView.apply {
            contentDescription = `value`.accessibilityContentDescription
        }

        holder.releaseDate?.text = `value`.releaseDate
        // Empty labels take no room under the card.
        listOf(holder.seriesLabel, holder.releaseDate, holder.pa).forEach { it?.visibility = if (it?.text.isNullOrEmpty()) View.GONE else View.VISIBLE }

        holder.thumbnail?.apply {
            setSashVisible(`value`.demo)

            val overlay = `value`.overlay
            val scaledThumbnailHeight = thumbnailHeight
            // An overlay whose name is null or empty counts as no overlay, so the label is hidden
            // and the thumbnail is sized as if no overlay were set.
            val hasOverlay = overlay != null && !overlay.name.isNullOrEmpty()
            holder.overlayLabel?.apply {
                if (hasOverlay) {
                    visibility = View.VISIBLE
                    text = `value`.overlay!!.name
                    setTextColor(`value`.overlay!!.foreColor)
                    setBackgroundColor(`value`.overlay!!.backColor)
                } else {
                    visibility = View.GONE
                }
            }
            // This runs after the overlay decision so that the thumbnail height reflects whether
            // the label is shown.
            setThumbnailHeightForOverlay(this, scaledThumbnailHeight, hasOverlay)
            // Exceptions thrown while starting the load are caught, so one item's thumbnail cannot
            // stop the rest of the bind.
            try {
                Framework.imageLoader
                    .with(holder.itemView.context)
                    .load(`value`.thumbnail)
                    .error(R.drawable.icon)
                    .into(this)
            } catch (t: Throwable) {
                // image load failures are ignored
            }
        }
    }

    /**
     * Values that are not TitleListItem are ignored. For a title, the callback runs first, and
     * then, if a host was given, a details fragment for the title's id is added.
     */
    override fun onItemSelected(`value`: Any) {
        if (`value` is TitleListItem) {
            onItemSelected?.invoke(`value`)
            fragmentHost?.addFragment(FragmentFactory.newTitleDetailsFragment(`value`.id, ""))
        }
    }

    /**
     * estEnabled shows the availability group, isHorizontalOrientation fixes the card width, and
     * isSingleKind selects singleKindItemHeight as the thumbnail height.
     */
    data class Configuration(
        val estEnabled: Boolean,
        val isHorizontalOrientation: Boolean = false,
        val isSingleKind: Boolean = false,
        val singleKindItemHeight: Int = 0,
        val showReleaseDate: Boolean = false,
        val suppressHeader: Boolean = false,
    )
}
