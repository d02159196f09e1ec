/*
 * Declares the comic reader's controller: initialize with a mode, switch between page and panel
 * views, report position changes and load bitmaps through suspend calls.
 */
package com.soldavo.android.ui.comic

import android.graphics.Bitmap
import com.soldavo.android.controller.Controller

interface ComicBookController : Controller<ComicBookController.Callback> {

    interface Callback {
        /**
         * Results of initialize arrive here or through onError, not as return values.
         */
        fun onInitialize(mode: ComicReaderMode, initialPosition: Int, pages: List<Page>, panels: List<Panel>)

        fun onError(message: String)
    }

    fun initialize(mode: ComicReaderMode)

    fun setupInPageMode(data: Panel)

    fun setupInPanelMode(page: Page, initialPageIndex: Int, initialPanelIndex: Int)

    fun onPageChanged(pageIndex: Int, panelIndex: Int)

    suspend fun getPage(page: Page): Bitmap?

    suspend fun getPanel(panel: Panel): Bitmap?

    fun setComicTipAcknowledged()

}
