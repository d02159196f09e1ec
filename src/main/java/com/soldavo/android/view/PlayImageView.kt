/*
 * Shows a pause icon for true and a play icon for false, each with a matching content description,
 * and passes every tap to the listener's onPlayPauseClicked without changing the shown state
 * itself.
 */
package com.soldavo.android.view

import android.content.Context
import android.util.AttributeSet
import com.soldavo.android.R

class PlayImageView(context: Context, attrs: AttributeSet?) : ToggleImageView<Boolean>(context, attrs) {

    override fun initView() {
        setOnClickListener {
            listener?.onPlayPauseClicked()
        }
    }

    override fun updateImage(item: Boolean?) {
        when (item) {
            // A null state leaves the current image and description unchanged.
            null -> {}
            true -> {
                setImageResource(R.drawable.ic_music_pause)
                contentDescription = context.getString(R.string.pause_content_description)
            }
            false -> {
                setImageResource(R.drawable.ic_music_play)
                contentDescription = context.getString(R.string.play_content_description)
            }
        }
    }

}
