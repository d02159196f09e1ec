/*
 * Holds the views of one title card, each looked up once from itemView with a nullable type, so a
 * layout that lacks a view leaves that field null.
 */
package com.soldavo.android.ui.recyclerview

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.view.ThumbnailImageView

class TitleListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val licenseIcon = itemView.findViewById<ImageView?>(R.id.license_icon)
    val availabilityLabel = itemView.findViewById<TextView?>(R.id.availability_label)
    val availabilityGroup = itemView.findViewById<Group?>(R.id.availability_group)
    val seriesLabel = itemView.findViewById<TextView?>(R.id.series_label)
    val thumbnail = itemView.findViewById<ThumbnailImageView?>(R.id.thumbnail)
    /**
     * Not looked up from itemView; it starts null and is the only mutable field.
     */
    var percentComplete: ProgressBar? = null
    val kindIcon = itemView.findViewById<ImageView?>(R.id.kind_icon)
    val kindLabel = itemView.findViewById<TextView?>(R.id.kind_label)
    val pa = itemView.findViewById<TextView?>(R.id.parental_advisory)
    val title = itemView.findViewById<TextView?>(R.id.title)
    val subTitle = itemView.findViewById<TextView?>(R.id.subtitle)
    /**
     * Like the other fields, it is null when the inflated layout has no view with this id.
     */
    val releaseDate = itemView.findViewById<TextView?>(R.id.release_date)
    val overlayLabel = itemView.findViewById<TextView?>(R.id.overlay_label)
}
