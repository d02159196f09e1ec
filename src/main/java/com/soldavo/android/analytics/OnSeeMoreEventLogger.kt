/*
 * Passes the supplied carousel item to the delegate when the supplier returns one; a null item is
 * skipped and any throwable is swallowed.
 */
package com.soldavo.android.analytics

internal class OnSeeMoreEventLogger(
    private val fetchCarouselItem: () -> CarouselItem?,
    private val delegate: (carouselItem: CarouselItem) -> Unit
) {
    // failures are ignored
    suspend fun run() {
        try {
            fetchCarouselItem()?.let {
                delegate(it)
            }
        } catch (ignored: Throwable) {
        }
    }
}
