package com.soldavo.android.controller

import com.soldavo.android.bean.Library
import com.soldavo.android.webservices.OkWithDataResponse
import kotlin.io.mapToUILibraries

/**
 * An empty list reports no libraries instead of showing an empty list; a null callback drops the
 * result.
 */
fun showNearbyLibraries(response: OkWithDataResponse<List<Library>>, impl: EmailPasswordControllerImpl) {
    if (response.data.isEmpty()) {
        impl.callback?.onNoLibrariesFound()
    } else {
        impl.callback?.onLibraries(response.data.mapToUILibraries())
    }
}
