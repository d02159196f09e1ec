/*
 * Binds SeriesListItem rows of a title list into a TitleListItemViewHolder. It sets the kind icon
 * and label, the name, the accessibility text and the thumbnail, then routes row clicks to the
 * optional onItemSelected callback. Both configuration flags are read once, when the presenter is
 * built.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.view.View

import com.soldavo.android.R
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.recyclerview.TitleListItemViewHolder
import com.squareup.picasso.Picasso

import kotlin.getIconResourceIdForKind
import kotlin.setThumbnailHeightForOverlay

// Renders series tiles in a title list; clicks are passed to onItemSelected.
class SeriesTitleListItemPresenter(
    private val context: Context,
    private val fragmentHost: FragmentHost,
    private val onItemSelected: ((Any) -> Unit)?,
    configuration: TitleListItemPresenter.Configuration
) : TitleListItemPresenter(fragmentHost, null, configuration) {

    private val picasso: Picasso = Picasso.get()
    private val suppressHeader: Boolean = configuration.suppressHeader
    private val estEnabled: Boolean = configuration.estEnabled

    override fun onBindViewHolder(
        holder: TitleListItemViewHolder,
        item: Any,
        position: Int
    ) {
        // Items of any other type are not bound at all, so a recycled holder keeps its previous
        // contents.
        if (item is SeriesListItem) {
            // Both views are changed only when est is enabled, and neither is reset otherwise, so
            // their visibility depends on what the holder showed before.
            if (estEnabled) {
                holder.availabilityGroup?.visibility = View.GONE
                if (!suppressHeader) {
                    holder.seriesLabel?.visibility = View.VISIBLE
                }
            }

            holder.kindIcon?.setImageResource(item.kindName.getIconResourceIdForKind())
            holder.kindLabel?.text = item.kindName.getLabel(context, 1)
            holder.title?.text = item.name
            holder.itemView.contentDescription = item.accessibilityContentDescription
            // The overlay label is hidden and the height adjusted only when the holder has a
            // thumbnail view.
            holder.thumbnail?.let {
                holder.overlayLabel?.visibility = View.GONE
                it.setThumbnailHeightForOverlay(thumbnailHeight, false)
            }

            holder.itemView.setOnClickListener {
                // With a null onItemSelected the click does nothing, but a listener is still
                // installed.
                onItemSelected?.invoke(item)
            }

            // If the thumbnail fails to load, Picasso shows R.drawable.icon instead.
            picasso.load(item.thumbnail)
                .error(R.drawable.icon)
                .into(holder.thumbnail)
        }
    }
}
