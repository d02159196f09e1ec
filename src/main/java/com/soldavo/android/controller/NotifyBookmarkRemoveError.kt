/*
 * Reports a generic error string to the callback, skipped when callback is null.
 */
package com.soldavo.android.controller

import com.soldavo.android.service.Framework

import com.soldavo.android.R

internal suspend fun AudiobookPlayerControllerImpl.notifyBookmarkRemoveError() {
    callback?.onError(Framework.getString(R.string.generic_error))
}
