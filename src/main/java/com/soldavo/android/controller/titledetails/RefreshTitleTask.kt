/*
 * Refreshes the lending attributes of the controller's title, then queues the refreshed-title
 * notice on the main dispatcher.
 */
package com.soldavo.android.controller.titledetails

import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.util.refreshTitleLendingAttributes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RefreshTitleTask(private val controller: TitleDetailsControllerImpl) {

    suspend fun run() {
        try {
            refreshTitleLendingAttributes(controller.title)
            // The notice is launched without waiting for it. Any throw here or in the refresh is
            // swallowed, so a failure reports nothing.
            CoroutineScope(Dispatchers.Main).launch { RefreshTitleSuccessNotifier(controller).run() }
        } catch (t: Throwable) {
            // do nothing
        }
    }
}
