/*
 * Suspend loader, taking no scope, that fetches popular flex titles for the stored availability
 * type from the carousel repository and returns them as Any?.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.repository.BrowseKindCarouselRepository

class HomeControllerImplPopularFlexTitlesLoader(
    val kindCarouselRepository: BrowseKindCarouselRepository,
    val flexAvailabilityType: AvailabilityType
) : suspend () -> Any? {

    override suspend fun invoke(): Any? {
        return kindCarouselRepository.getPopularFlexTitles(flexAvailabilityType)
    }
}
