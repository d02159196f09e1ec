/*
 * Passes the given flex availability type to the repository and returns its popular titles
 * untyped, with no check for a held value.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.repository.BrowseKindCarouselRepository

internal suspend fun loadPopularFlexTitles(
    kindCarouselRepository: BrowseKindCarouselRepository,
    flexAvailabilityType: AvailabilityType
): Any? {
    return kindCarouselRepository.getPopularFlexTitles(flexAvailabilityType)
}
