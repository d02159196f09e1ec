/*
 * Holds the views of one adapter row. Header and footer rows pass only the item view, so every
 * other field stays null. Episode rows fill all seven fields once, when the holder is created.
 */
package com.soldavo.android.ui.activity.delegate

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class TelevisionTitleDetailsUiDelegateEpisodeViewHolder(
    itemView: View,
    val episodeName: TextView? = null,
    val episodeInfo: TextView? = null,
    val episodeSynopsis: TextView? = null,
    val primaryAction: TextView? = null,
    val detailsListener: TelevisionTitleDetailsUiDelegateOnEpisodeClickedListener? = null,
    val primaryActionListener: TelevisionTitleDetailsUiDelegateOnEpisodeClickedListener? = null,
    val linearLayout: LinearLayout? = null
) : RecyclerView.ViewHolder(itemView)
