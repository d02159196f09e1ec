/*
 * Keeps a Boolean that flips on every click, swaps the image and content description to match, and
 * reports the new value to the inherited listener.
 */
package com.soldavo.android.view

import android.content.Context
import android.util.AttributeSet
import com.soldavo.android.R

class CoverPlaylistToggleImageView(context: Context, attrs: AttributeSet?) : ToggleImageView<Boolean>(context, attrs) {

    override fun initView() {
        // Starts true, so the first click switches to the cover art image.
        item = true
        updateImage(true)
        setOnClickListener {
            item = !item!!
            updateImage(item)
            listener?.onPlaylistToggled(item!!)
        }
    }

    override fun updateImage(input: Boolean?) {
        if (input!!) {
            setImageResource(2131231365)
            contentDescription = context.getString(R.string.playlist_icon_description)
        } else {
            setImageResource(R.drawable.ic_cover_art)
            contentDescription = context.getString(R.string.show_cover_art_description)
        }
    }

}
