package com.soldavo.android.controller

import com.soldavo.android.bean.SeriesTitleListItem
import com.soldavo.android.bean.v4.TitleListItem
import kotlin.jvm.internal.Ref

/**
 * Nothing is reported when callback is null.
 */
suspend fun BrowseSeriesControllerImpl.notifyComicSeries(
    recent: Ref.ObjectRef<List<SeriesTitleListItem>?>,
    collectedEditions: Ref.ObjectRef<List<SeriesTitleListItem>?>,
    issues: Ref.ObjectRef<List<SeriesTitleListItem>?>,
    specialEditions: Ref.ObjectRef<List<TitleListItem>?>
) {
    // A blank auth token selects the unauthenticated callback. Both branches pass identical
    // arguments, and any of the lists may be null.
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
