/*
 * Tells the callback that no libraries were found, with no message, when a library search fails; a
 * null callback makes this a no-op.
 */
package com.soldavo.android.controller

import com.soldavo.android.controller.registration.MessageType
import kotlinx.coroutines.CoroutineScope

internal class SearchForLibrariesErrorHandler(private val impl: EmailPasswordControllerImpl) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        impl.callback?.let {
            it.onNoLibrariesFound(MessageType.NO_MESSAGE)
        }
    }
}
