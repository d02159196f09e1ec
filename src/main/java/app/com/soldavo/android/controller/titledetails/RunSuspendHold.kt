/*
 * Suspends the hold for a title through the web service, then reloads the title and reports it and
 * its first content to the callback on the main thread. Any failure ends in onSuspendHoldFailed.
 */
package app.com.soldavo.android.controller.titledetails

import com.soldavo.android.service.Framework
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.manager.WebServiceImpl
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.Title
import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.util.fetchTitleById
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun TitleDetailsControllerImpl.runSuspendHold(
    title: Title
) {
    try {
        // Television titles keep the hold on the title, everything else on its first content
        val holdRecord = when (title.kindName) {
            KindName.TELEVISION -> title.holdRecord
            else -> title.contents[0].holdRecord
        }

        // The user id comes from the shared Framework instance. The !! makes a missing hold record
        // throw, and the catch below turns that into a failure callback.
        val response = (webService as WebServiceImpl).suspendHold(Framework.instance.user.userId, holdRecord!!)

        if ((response as GenericResponse).status !== ResponseStatus.OK) {
            handleFailureWithAction(response) { callback?.onSuspendHoldFailed(it) }
            return
        }

        // Reload the title so the callback sees the updated hold state
        fetchTitleById(title.id.toLong())?.let {
            // The controller's title is replaced before the callback, so the callback receives the
            // reloaded copy rather than the argument. If the reload returns null, neither callback
            // fires.
            this.title = it
            CoroutineScope(Dispatchers.Main).launch {
                callback?.onSuspendHoldSuccessful(
                    this@runSuspendHold.title,
                    this@runSuspendHold.title.contents[0]
                )
            }
        }
    } catch (e: Throwable) {
        handleFailureWithAction(null) { callback?.onSuspendHoldFailed(it) }
    }
}
