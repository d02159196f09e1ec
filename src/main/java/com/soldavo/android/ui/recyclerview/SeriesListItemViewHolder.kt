/*
 * Holds the four views of a series list row, looked up once by id when the holder is created so
 * binding code can set them without searching again.
 */
package com.soldavo.android.ui.recyclerview

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R

class SeriesListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val kindIcon: ImageView = itemView.findViewById(R.id.kind_icon)
    val kindLabel: TextView = itemView.findViewById(R.id.kind_label)
    val imageView: ImageView = itemView.findViewById(R.id.thumbnail)
    val label: TextView = itemView.findViewById(R.id.title)
}
