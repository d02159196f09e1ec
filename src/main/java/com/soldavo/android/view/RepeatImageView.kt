/*
 * Shows the current repeat mode as an icon and lets a tap change it. A tap passes the current mode
 * and a click handler to the listener's onRepeatModeClicked. The handler turns the chosen option
 * index into a mode, redraws the icon and reports the new mode through onRepeatModeUpdated.
 */
package com.soldavo.android.view

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import com.soldavo.android.R
import com.soldavo.android.bean.RepeatMode

class RepeatImageView(context: Context, attrs: AttributeSet?) : ToggleImageView<RepeatMode>(context, attrs) {

    override fun initView() {
        item = RepeatMode.OFF
        setOnClickListener {
            // Holding the listener in a local lets the handler report to the same callback that
            // was clicked.
            val callback = listener
            if (callback != null) {
                callback.onRepeatModeClicked(item, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, option: Int) {
                        dialog.dismiss()

                        val prevItem = item
                        // Options 0, 1 and 2 map to OFF, ONE and ALL; any other index, such as 5,
                        // falls back to OFF.
                        item = when (option) {
                            0 -> RepeatMode.OFF
                            1 -> RepeatMode.ONE
                            2 -> RepeatMode.ALL
                            else -> RepeatMode.OFF
                        }
                        // Choosing the mode already shown, such as ONE when it is ONE, redraws
                        // nothing and sends no update.
                        if (item != prevItem) {
                            updateImage(item)
                            callback.onRepeatModeUpdated(item)
                        }
                    }
                })
            }
        }
    }

    override fun updateImage(item: RepeatMode?) {
        // Storing the mode here keeps item in step when the icon is set from outside the dialog.
        this.item = item
        when (item) {
            null -> {}
            RepeatMode.OFF -> {
                setImageResource(R.drawable.repeat_idle_button)
            }
            RepeatMode.ONE -> {
                setImageResource(R.drawable.repeat_one_button)
            }
            RepeatMode.ALL -> {
                setImageResource(R.drawable.repeat_active_button)
            }
        }
    }

}
