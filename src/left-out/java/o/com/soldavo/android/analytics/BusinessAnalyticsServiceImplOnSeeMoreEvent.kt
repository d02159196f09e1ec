/*
 * Hands the fetched carousel item to delegate only if it is non-null, swallowing errors from
 * either call.
 */
package o.com.soldavo.android.analytics

import com.soldavo.android.analytics.CarouselItem

internal suspend fun onSeeMoreEvent(fetchCarouselItem: () -> CarouselItem?, delegate: (CarouselItem) -> Unit) {
    try {
        fetchCarouselItem()?.let { delegate(it) }
    } catch (ignored: Throwable) {
    }
}
