/*
 * Base image view that holds an item and a player callback for subclasses. Every constructor calls
 * initView, which runs before any subclass property initializers, and subclasses redraw for an
 * item in updateImage.
 */
package com.soldavo.android.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.soldavo.android.ui.MusicPlayerView

abstract class ToggleImageView<T> : AppCompatImageView {

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    var item: T? = null
    var listener: MusicPlayerView.Callback? = null

    abstract fun updateImage(item: T?)
    abstract fun initView()

}
