/*
 * Forwards a deleted content id to the callback; nothing happens if no callback is set.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl

internal fun TitleDetailsControllerImpl.notifyContentDeleted(contentId: Long) {
    callback?.onContentDeleted(contentId)
}
