package com.soldavo.android.ui.recyclerview

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R

/**
 * Holder of a publisher_list_item row: the publisher's thumbnail and name.
 */
class PublisherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val thumbnail: ImageView? = itemView.findViewById(R.id.thumbnail)
    val name: TextView? = itemView.findViewById(R.id.name)
}
