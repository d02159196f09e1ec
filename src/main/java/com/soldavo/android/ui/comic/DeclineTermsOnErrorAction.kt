/*
 * Shows the generic error string through the controller's callback when declining the terms fails,
 * and does nothing when no callback is attached.
 */
package com.soldavo.android.ui.comic

import com.soldavo.android.R
import com.soldavo.android.service.Framework

internal class DeclineTermsOnErrorAction(
    private val impl: ComicBookControllerImpl,
) {

    suspend operator fun invoke() {
        impl.callback?.let { callback ->
            callback.onError(Framework.getString(R.string.generic_error))
        }
    }
}
