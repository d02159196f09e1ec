/*
 * Handles a click on the thumbs-up or thumbs-down control of one feedback item. Both branches show
 * the same short toast, mark the fragment as busy with a thumbs action at this position, and pass
 * the item to the controller's updateThumb; thumb 0 sends true and any other value sends false.
 * The fragment fields are set before the controller call, so they are already in place when it
 * runs.
 */
package com.soldavo.android.ui.fragment

import android.view.View
import android.widget.Toast

import com.soldavo.android.R
import com.soldavo.android.bean.ChatMessage.FeedbackData

// Thumbs up (thumb 0) or thumbs down (other thumb) click on a feedback item.
class ChatAssistantFragmentThumbClickListener(
    val holder: ChatAssistantViewHolder,
    val fragment: ChatAssistantFragment,
    val position: Int,
    val item: Any,
    val thumb: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (thumb) {
            0 -> {
                Toast.makeText(holder.itemView.context, R.string.chat_assistant_toast_message, Toast.LENGTH_SHORT).show()
                fragment.isThumbsAction = true
                fragment.currentPosition = position
                val controller = fragment.controller
                // If item is not FeedbackData this cast throws after the toast and fragment state
                // have already changed.
                val data = item as FeedbackData
                controller.updateThumb(data, true)
                return
            }
            else -> {
                Toast.makeText(holder.itemView.context, R.string.chat_assistant_toast_message, Toast.LENGTH_SHORT).show()
                fragment.isThumbsAction = true
                fragment.currentPosition = position
                val controller = fragment.controller
                val data = item as FeedbackData
                controller.updateThumb(data, false)
                return
            }
        }
    }
}
