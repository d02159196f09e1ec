/*
 * Holds a promo row's cover image and text views, looked up once when the holder is created so
 * binding needs no repeated findViewById calls.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class PromoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val promoArt = view.findViewById<ImageView>(com.soldavo.android.R.id.cover_art)
    val promoText = view.findViewById<TextView>(com.soldavo.android.R.id.promo_text)
}
