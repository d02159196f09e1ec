package o.com.soldavo.android.controller.titledetails

import com.soldavo.android.controller.titledetails.TitleDetailsControllerImpl
import com.soldavo.android.util.refreshTitleLendingAttributes
import o.kotlinx.coroutines.CoroutineScope
import o.kotlinx.coroutines.Dispatchers
import o.kotlinx.coroutines.launch

class RefreshTitleTask(private val controller: TitleDetailsControllerImpl) {

    suspend fun run() {
        // Any failure is swallowed, and then no success notice is posted.
        try {
            refreshTitleLendingAttributes(controller.title)
            // Posted on the main dispatcher only after the refresh returns without throwing.
            CoroutineScope(Dispatchers.Main).launch { RefreshTitleSuccessNotifier(controller).run() }
        } catch (t: Throwable) {
            // do nothing
        }
    }
}
