/*
 * Sends the localized generic error message to the callback, if one is present.
 */
package com.soldavo.android.ui.comic

import com.soldavo.android.R
import com.soldavo.android.service.Framework

fun ComicBookControllerImpl.showGenericError() =
    callback?.onError(Framework.getString(R.string.generic_error))
