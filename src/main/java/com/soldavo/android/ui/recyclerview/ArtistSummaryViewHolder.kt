package com.soldavo.android.ui.recyclerview

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R
import com.soldavo.android.ui.widget.RoundedImageView

/**
 * Holder of an artist_list_item row: the artist's round thumbnail and, where the layout has one,
 * the name.
 */
class ArtistSummaryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField
    val thumbnail: RoundedImageView = itemView.findViewById(R.id.thumbnail)
    @JvmField
    val title: TextView? = itemView.findViewById(R.id.title)
}
