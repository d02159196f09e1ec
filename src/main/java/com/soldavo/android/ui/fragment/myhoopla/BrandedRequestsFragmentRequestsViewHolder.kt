/*
 * Holds one row view plus optional references to its child views, which stay null for rows that
 * lack them.
 */
package com.soldavo.android.ui.fragment.myhoopla

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.ui8.widget.ObservableImageView

/**
 * Bind checks each reference for null before using it.
 */
class BrandedRequestsFragmentRequestsViewHolder(
    view: View,
    val label: TextView? = null,
    val container: View? = null,
    val kindIcon: ImageView? = null,
    val coverArt: ObservableImageView? = null,
    val title: TextView? = null,
    val subTitle: TextView? = null,
    val hide: TextView? = null
) : RecyclerView.ViewHolder(view)
