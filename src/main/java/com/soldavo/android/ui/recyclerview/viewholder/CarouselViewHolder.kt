/*
 * Holds a carousel row's header text, body text and image views, looked up by id once when the
 * holder is created.
 */
package com.soldavo.android.ui.recyclerview.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R

class CarouselViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val headerText = view.findViewById<TextView>(R.id.header_text)
    val bodyText = view.findViewById<TextView>(R.id.body_text)
    val image = view.findViewById<ImageView>(R.id.image)
}
