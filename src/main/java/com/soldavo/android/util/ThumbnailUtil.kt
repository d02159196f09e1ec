package com.soldavo.android.util

import android.view.View

import com.soldavo.android.R

/**
 * Gives the thumbnail the height left once the overlay label, when there is one, takes its share
 * of height.
 */
fun setThumbnailHeightForOverlay(thumbnail: View, height: Int, hasOverlay: Boolean) {
    val overlayHeight = if (hasOverlay) thumbnail.resources.getDimensionPixelSize(R.dimen.overlay_label_height) else 0
    thumbnail.layoutParams = thumbnail.layoutParams.apply { this.height = height - overlayHeight }
}
