/*
 * Shows the generic error on the controller's callback when a favorite update throws.
 */
package com.soldavo.android.controller

import com.soldavo.android.service.Framework

import com.soldavo.android.R

class UpdateFavoriteFailureTask(
        private val impl: BrowseSeriesControllerImpl) {

    fun run() {
        impl.callback?.onFailure(Framework.getString(R.string.generic_error), false)
    }
}
