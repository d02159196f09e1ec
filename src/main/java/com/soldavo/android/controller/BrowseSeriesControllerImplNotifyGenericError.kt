package com.soldavo.android.controller

import com.soldavo.android.R
import com.soldavo.android.service.Framework

// Reports a generic failure to the callback, if one is set.
suspend fun BrowseSeriesControllerImpl.notifyGenericError() {
    // Runs on the caller's dispatcher; nothing happens when no callback is set.
    callback?.onFailure(Framework.getString(R.string.generic_error), false)
}
