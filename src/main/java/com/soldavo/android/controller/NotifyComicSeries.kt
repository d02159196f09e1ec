/*
 * Hands the series, its favorite flag, estEnabled and the four title lists read from their holders
 * to the callback, choosing the authenticated or unauthenticated handler.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.SeriesTitleListItem
import com.soldavo.android.bean.v4.TitleListItem
import kotlin.jvm.internal.Ref

suspend fun BrowseSeriesControllerImpl.notifyComicSeries(
    recent: Ref.ObjectRef<List<TitleListItem>>,
    collectedEditions: Ref.ObjectRef<List<TitleListItem>>,
    issues: Ref.ObjectRef<List<TitleListItem>>,
    specialEditions: Ref.ObjectRef<List<TitleListItem>>
) {
    // A blank or whitespace-only auth token counts as signed out and takes the unauthenticated
    // branch; a null callback drops the notification.
    if (framework.user.authToken.isNotBlank()) {
        callback?.onComicSeries(
            series,
            series.isFavorited,
            estEnabled,
            recent.element,
            collectedEditions.element,
            issues.element,
            specialEditions.element
        )
    } else {
        callback?.onUnauthenticatedComicSeries(
            series,
            series.isFavorited,
            estEnabled,
            recent.element,
            collectedEditions.element,
            issues.element,
            specialEditions.element
        )
    }
}
