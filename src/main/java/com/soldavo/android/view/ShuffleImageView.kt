/*
 * Shows whether shuffle is on as an icon and lets a tap pick a shuffle mode. A tap passes the
 * current mode and a click handler to the listener's onShuffleModeClicked. The handler turns the
 * chosen option index into a mode, redraws the icon and reports any change through
 * onShuffleModeUpdated.
 */
package com.soldavo.android.view

import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import com.soldavo.android.R
import com.soldavo.android.bean.ShuffleMode

class ShuffleImageView(context: Context, attrs: AttributeSet?) : ToggleImageView<ShuffleMode>(context, attrs) {

    override fun initView() {
        item = ShuffleMode.OFF
        setOnClickListener {
            val callback = listener
            if (callback != null) {
                callback.onShuffleModeClicked(item, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, option: Int) {
                        dialog.dismiss()

                        val prevItem = item
                        item = when (option) {
                            // Options 0, 1 and 2 map to OFF, ALBUM and ALL_ALBUMS; any other index
                            // falls back to OFF.
                            0 -> ShuffleMode.OFF
                            1 -> ShuffleMode.ALBUM
                            2 -> ShuffleMode.ALL_ALBUMS
                            else -> ShuffleMode.OFF
                        }
                        // Re-choosing the current mode sends no update.
                        if (item != prevItem) {
                            updateImage(item)
                            callback.onShuffleModeUpdated(item)
                        }
                    }
                })
            }
        }
    }

    override fun updateImage(item: ShuffleMode?) {
        this.item = item
        // Only OFF shows the idle icon; ALBUM, ALL_ALBUMS and also null all show the active icon.
        if (item == ShuffleMode.OFF) {
            setImageResource(R.drawable.shuffle_idle_button)
        } else {
            setImageResource(R.drawable.shuffle_active_button)
        }
    }

}
