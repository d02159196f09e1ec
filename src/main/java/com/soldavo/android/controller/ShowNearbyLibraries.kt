/*
 * Sends parsed search results to the controller's callback. An empty list is reported the same way
 * as a failed search. A non-empty list is mapped to UI library models. Nothing happens when no
 * callback is set.
 */
package com.soldavo.android.controller

import com.soldavo.android.bean.Library
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.controller.registration.MessageType
import com.soldavo.android.controller.registration.mapToUILibraries

fun showNearbyLibraries(response: OkWithDataResponse<List<Library>>, impl: EmailPasswordControllerImpl) {
    if (response.data.isEmpty()) {
        impl.callback?.onNoLibrariesFound(MessageType.NO_MESSAGE)
    } else {
        impl.callback?.onLibraries(mapToUILibraries(response.data))
    }
}
