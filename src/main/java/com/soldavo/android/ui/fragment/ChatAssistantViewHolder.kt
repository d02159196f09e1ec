/*
 * Looks up the four chat bubble views once for each inflated item, so presenters and click
 * listeners can reach them without searching again. Each field is nullable because findViewById
 * returns null when a layout lacks that id.
 */
package com.soldavo.android.ui.fragment

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R
import com.soldavo.android.ui.widget.RegularTextView

class ChatAssistantViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val message: RegularTextView? = view.findViewById<RegularTextView>(R.id.chat_message)
    val thumbsUp: ImageView? = view.findViewById<ImageView>(R.id.thumbs_up)
    val thumbsDown: ImageView? = view.findViewById<ImageView>(R.id.thumbs_down)
    val feedbackMessage: RegularTextView? = view.findViewById<RegularTextView>(R.id.feedback_message)
}
