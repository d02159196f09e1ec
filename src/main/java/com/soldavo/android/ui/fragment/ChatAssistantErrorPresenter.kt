/*
 * Turns chat messages into bubble views for an ObjectAdapter list, with variant deciding how an
 * item is read: 0 treats items as error data and any other value treats them as response messages.
 * Both variants inflate the same bubble layout, widen it to tabletCardWidth on non-smartphone
 * devices, and bind by setting the holder's message text. onCreateViewHolder must return a
 * ChatAssistantViewHolder because onBindViewHolder casts to that type. Selecting an item does
 * nothing.
 */
package com.soldavo.android.ui.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R
import com.soldavo.android.bean.ChatMessage
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.soldavo.android.util.DeviceConfiguration

// Presents error (variant 0) or response (other variant) messages as chat bubbles.
class ChatAssistantErrorPresenter(context: Context, val tabletCardWidth: Int, val variant: Int) : ObjectAdapter.Presenter {
    /**
     * Read once at construction, so onCreateViewHolder uses this same instance for its device
     * check on every call.
     */
    val deviceConfiguration: DeviceConfiguration = Framework.deviceConfiguration

    /**
     * Every item spans one column, whatever the variant.
     */
    override fun getItemSpanSize(): Int {
        when (variant) {
            0 -> return 1
            else -> return 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any, position: Int, itemCount: Int) {
        when (variant) {
            0 -> {
                val viewHolder = holder as ChatAssistantViewHolder
                // Items that are not error data are left unbound.
                try {
                    // Any throw here, including a failed cast, is swallowed, so a recycled holder
                    // keeps whatever text it showed for its previous item.
                    val message = viewHolder.message
                    message?.setText((item as ChatMessage.ErrorData).text)
                } catch (e: Throwable) {
                }
                return
            }
            else -> {
                val viewHolder = holder as ChatAssistantViewHolder
                // Unlike variant 0, an item that is not a ResponseMessage throws
                // ClassCastException out of binding.
                val message = item as ChatMessage.ResponseMessage
                viewHolder.message?.setText(message.text)
                return
            }
        }
    }

    override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        when (variant) {
            0 -> {
                val view: View = layoutInflater.inflate(R.layout.chat_assistant_starting_bubble, parent, false)
                // On smartphones the width set in the layout file is kept unchanged.
                if (!deviceConfiguration.isSmartphone(true)) {
                    // layoutParams is set here because inflating with a parent and attachToRoot
                    // false gives the view parameters from that parent.
                    view.layoutParams.width = tabletCardWidth
                }
                return ChatAssistantViewHolder(view)
            }
            else -> {
                val view: View = layoutInflater.inflate(R.layout.chat_assistant_starting_bubble, parent, false)
                if (!deviceConfiguration.isSmartphone(true)) {
                    view.layoutParams.width = tabletCardWidth
                }
                return ChatAssistantViewHolder(view)
            }
        }
    }

    override fun onItemSelected(item: Any) {
    }
}
