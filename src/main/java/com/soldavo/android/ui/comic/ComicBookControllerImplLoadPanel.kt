/*
 * Crops a panel from its page bitmap, taken from the cache or loaded and cached, and returns null
 * if loading or cropping fails.
 */
package com.soldavo.android.ui.comic

import android.graphics.Bitmap

fun ComicBookControllerImpl.loadPanel(panel: Panel): Bitmap? =
    (cache[panel.page] ?: dataSource.getPage(pages[panel.page])?.also {
        cache.put(panel.page, it)
    }).also {
        // Logged as out-of-memory whenever no page bitmap is available.
        if (it == null) {
            dataSource.logError(ErrorType.PLAYBACK_ERROR_OUT_OF_MEMORY)
        }
    }?.let { page ->
        runCatching {
            var x = panel.x
            var y = panel.y
            var width = panel.width
            var height = panel.height

            // Keep the panel inside the page: shift it back when there is room, otherwise shrink it
            val right = x + width
            if (right > page.width) {
                val overflow = right - page.width
                // For example, x=500, width=300 and page width 700 give an overflow of 100, so x
                // shifts to 400.
                if (x > width) {
                    x -= overflow
                } else {
                    // For example, x=50, width=800 and page width 700 shrink the width to 650.
                    width -= overflow
                }
            }
            val bottom = y + height
            if (bottom > page.height) {
                val overflow = bottom - page.height
                if (y > height) {
                    y -= overflow
                } else {
                    height -= overflow
                }
            }

            // Exceptions, such as one from a non-positive size, become null through getOrNull.
            Bitmap.createBitmap(page, x, y, width, height)
        }.getOrNull()
    }
