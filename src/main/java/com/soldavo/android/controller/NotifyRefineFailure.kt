/*
 * Reports a generic error string to the callback, passing false as second argument.
 */
package com.soldavo.android.controller

import com.soldavo.android.R
import com.soldavo.android.service.Framework

suspend fun BrowseSeriesControllerImpl.notifyRefineFailure() {
    callback?.onFailure(Framework.getString(R.string.generic_error), false)
}
