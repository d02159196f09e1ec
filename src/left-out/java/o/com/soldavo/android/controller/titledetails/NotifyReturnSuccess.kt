/*
 * Refreshes widgets first, then tells the callback, if set, which content of the current title was
 * returned.
 */
package o.com.soldavo.android.controller.titledetails

import com.soldavo.android.bean.Content
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl

suspend fun TitleDetailsControllerImpl.notifyReturnSuccess(returnedContent: Content) {
    notifyWidgets()
    callback?.onReturnSuccessful(title, returnedContent)
}
