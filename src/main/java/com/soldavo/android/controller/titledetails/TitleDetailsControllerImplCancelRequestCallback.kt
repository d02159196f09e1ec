/*
 * Reports a cancelled request to the UI, passing the title and its first content.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl

internal suspend fun TitleDetailsControllerImpl.cancelRequestCallback() {
    callback?.apply {
        onCancelTitleRequestSuccessful(title, title.contents[0])
    }
}
