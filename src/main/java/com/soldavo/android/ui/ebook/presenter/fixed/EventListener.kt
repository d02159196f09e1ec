package com.soldavo.android.ui.ebook.presenter.fixed

/**
 * Interface for responding to events from the eReader
 */
interface EventListener {

    /**
     * Called when a view is ready
     */
    fun onViewReady(positionOnIFrame: Int)

}
