/*
 * Reports to the callback, if set, that renewing the given content is unavailable, using a
 * localized string.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.R
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl

suspend fun TitleDetailsControllerImpl.renewUnavailable(contentId: Long) {
    callback?.onRenewFailed(contentId, context.getString(R.string.renew_unavailable))
}
