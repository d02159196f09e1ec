/*
 * Tells the callback, when set, that no libraries were found.
 */
package com.soldavo.android.controller

import com.soldavo.android.controller.registration.MessageType

fun showNoLibrariesFound(impl: EmailPasswordControllerImpl) {
    impl.callback?.onNoLibrariesFound(MessageType.NO_MESSAGE)
}
