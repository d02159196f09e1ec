/*
 * Reports a failed return to the callback, if set; the response must be an ErrorResponse or the
 * cast throws.
 */
package o.com.soldavo.android.controller.titledetails

import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import o.com.soldavo.android.webservices.ErrorResponse
import o.com.soldavo.android.webservices.Response

suspend fun TitleDetailsControllerImpl.notifyReturnFailure(webServiceResponse: Response) {
    callback?.onReturnFailed((webServiceResponse as ErrorResponse).errorMessage)
}
