/*
 * Binds SeriesListItem rows of a title list into a TitleListItemViewHolder. It fills the kind icon
 * and label, the name and the accessibility text, sizes and loads the thumbnail, and sends row
 * clicks to onItemSelected. The thumbnail height and both configuration flags are fixed when the
 * presenter is constructed, so every row it binds uses the same values.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.view.View
import com.soldavo.android.R
import com.soldavo.android.ui.fragment.FragmentHost
import com.squareup.picasso.Picasso
import com.soldavo.android.app.App
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.ui.recyclerview.TitleListItemViewHolder
import com.soldavo.android.ui.util.getIconResourceIdForKind
import com.soldavo.android.util.setThumbnailHeightForOverlay

class SeriesTitleListItemPresenter(
    val context: Context,
    val fragmentHost: FragmentHost,
    val onItemSelected: (Any) -> Unit,
    configuration: TitleListItemPresenter.Configuration
) : TitleListItemPresenter(fragmentHost, null, configuration) {
    val estEnabled = configuration.estEnabled
    val suppressHeader = configuration.suppressHeader
    /**
     * Single-kind lists use the configured item height, and other lists take the device's ebook
     * thumbnail height. For example, isSingleKind true with singleKindItemHeight 200 gives every
     * row a height of 200.
     */
    private val thumbnailHeight: Int = if (configuration.isSingleKind) configuration.singleKindItemHeight else App.instance.deviceConfiguration.getEbookThumbnailHeight()
    val picasso: Picasso = Picasso.get()

    override fun onBindViewHolder(
        holder: TitleListItemViewHolder,
        item: Any,
        position: Int
    ) {
        // Only SeriesListItem matches; any other item leaves the holder exactly as it was.
        when {
            item is SeriesListItem -> {
                // Visibility is touched only when est is enabled; holders bound while it is off
                // keep their earlier state.
                if (estEnabled) {
                    holder.availabilityGroup?.visibility = View.GONE
                    if (!suppressHeader) {
                        holder.seriesLabel?.visibility = View.VISIBLE
                    }
                }
                holder.kindIcon?.setImageResource(getIconResourceIdForKind(item.kindName))
                holder.kindLabel?.setText(item.kindName.getLabel(context, 1))
                holder.title?.setText(item.name)
                holder.itemView.contentDescription = item.accessibilityContentDescription
                // Read once so that the null check, the height setting and the Picasso target all
                // use the same view.
                val thumbnail = holder.thumbnail
                if (thumbnail != null) {
                    holder.overlayLabel?.visibility = View.GONE
                    setThumbnailHeightForOverlay(thumbnail, thumbnailHeight, false)
                }
                holder.itemView.setOnClickListener {
                    onItemSelected.invoke(item)
                }
                // This loads into the same thumbnail that was checked above, and falls back to
                // R.drawable.icon when loading fails.
                picasso.load(item.thumbnail).error(R.drawable.icon).into(thumbnail)
            }
        }
    }
}
