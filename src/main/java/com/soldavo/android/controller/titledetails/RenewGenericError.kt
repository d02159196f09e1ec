/*
 * Reports a renew failure for the given content to the callback with the generic error string.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.R
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl

suspend fun TitleDetailsControllerImpl.renewGenericError(contentId: Long) {
    callback?.onRenewFailed(contentId, context.getString(R.string.generic_error))
}
