/*
 * Binds the logo area of a leanback details overview for a row whose item is a Title. It shows the
 * title's overlay as a coloured label and puts the row's drawable in the image view. When the
 * holder takes its size from the drawable, the image gets the drawable's intrinsic size, shrunk
 * evenly to fit the view's max width and height. The enclosing layout then takes that width and
 * that height plus the label height. onCreateViewHolder decides once per holder whether that
 * sizing applies, and each bind that has an image ends by notifying the parent presenter.
 */
package com.soldavo.android.ui.leanback.presenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.leanback.widget.DetailsOverviewLogoPresenter
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.Presenter

import com.soldavo.android.R
import com.soldavo.android.bean.Title
import com.soldavo.android.service.Framework

class HooplaStyledDetailsOverviewLogoPresenter : DetailsOverviewLogoPresenter() {

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        // A null holder or view skips the whole bind, so the parent presenter is not notified
        // either.
        if (viewHolder == null || viewHolder.view == null) {
            return
        }

        // The item must be a DetailsOverviewRow whose item is a Title; any other item throws
        // ClassCastException.
        val detailRow = item as DetailsOverviewRow

        val root = viewHolder.view.findViewById<RelativeLayout>(R.id.details_overview_layout)
        val imageView = viewHolder.view.findViewById<ImageView>(R.id.details_overview_image)
        val overlayLabel = viewHolder.view.findViewById<TextView>(R.id.overlay_label)
        val title = detailRow.item as Title


        val overlay = title.overlay


        // With no overlay the label is GONE and takes no space, but the root below still adds
        // overlay_label_height to its height.
        if (overlay != null) {
            overlayLabel.visibility = View.VISIBLE
            overlayLabel.text = overlay.name
            overlayLabel.setTextColor(overlay.foreColor)
            overlayLabel.setBackgroundColor(overlay.backColor)
        } else {
            overlayLabel.visibility = View.GONE
        }

        // A null drawable clears any image left from an earlier bind of this holder, and the
        // resize and notify steps below are skipped.
        imageView.setImageDrawable(detailRow.imageDrawable)

        val vh = viewHolder as DetailsOverviewLogoPresenter.ViewHolder
        if (detailRow.imageDrawable != null) {
            if (vh.isSizeFromDrawableIntrinsic) {
                val imageLayoutParams = imageView.layoutParams
                val rootLayoutParams = root.layoutParams

                val overlay_label_height = Framework.applicationContext.resources.getDimension(R.dimen.overlay_label_height).toInt()

                imageLayoutParams.width = detailRow.imageDrawable.intrinsicWidth
                imageLayoutParams.height = detailRow.imageDrawable.intrinsicHeight
                // Example: a 400x600 drawable with maxWidth 300 and maxHeight 0 gives a width
                // factor of 0.75 and a height factor of 1. The smaller, 0.75, makes it 300x450. A
                // max of 0 sets no limit on that side, and a drawable already inside both limits
                // keeps factor 1.
                if (imageView.maxWidth > 0 || imageView.maxHeight > 0) {
                    val scale = Math.min((if (imageView.maxWidth > 0 && imageLayoutParams.width > imageView.maxWidth) imageView.maxWidth.toFloat() / imageLayoutParams.width else 1f),
                            (if (imageView.maxHeight > 0 && imageLayoutParams.height > imageView.maxHeight) imageView.maxHeight.toFloat() / imageLayoutParams.height else 1f))
                    imageLayoutParams.width = (imageLayoutParams.width * scale).toInt()
                    imageLayoutParams.height = (imageLayoutParams.height * scale).toInt()
                }
                imageView.layoutParams = imageLayoutParams

                // The container also holds the overlay label below the image
                rootLayoutParams.width = imageLayoutParams.width
                rootLayoutParams.height = imageLayoutParams.height + overlay_label_height
                root.layoutParams = rootLayoutParams

            }

            // The overview frame and logo are laid out again because the logo size may have just
            // changed; the row's listener (the shared element helper) then starts its transition
            // only after an image is bound.
            vh.parentPresenter.notifyOnBindLogo(vh.parentViewHolder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?): Presenter.ViewHolder {
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.leanback_details_overview_logo, parent, false)
        val vh = DetailsOverviewLogoPresenter.ViewHolder(view)
        val lp = view.layoutParams
        // Only a layout that wraps content both ways lets the drawable's intrinsic size drive the
        // view; a fixed size in the XML keeps the layout size.
        vh.isSizeFromDrawableIntrinsic = lp.width == ViewGroup.LayoutParams.WRAP_CONTENT && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT
        return vh
    }

    /**
     * Nothing is released here; the next bind overwrites the image, label text, colours and
     * visibility.
     */
    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder?) {
    }
}
