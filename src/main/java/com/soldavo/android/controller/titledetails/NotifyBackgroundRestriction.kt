/*
 * Forwards a background-restriction notice to the screen callback when one is set.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl

suspend fun TitleDetailsControllerImpl.notifyBackgroundRestriction() {
    callback?.onBackgroundRestriction()
}
