/*
 * Wipes stored file-system data through DataCleanerUtil in a suspending background step, then
 * notifies a softly held LogoutCallback, if it still exists.
 */
package o.com.soldavo.android.task.v2

import com.soldavo.android.util.DataCleanerUtil
import java.lang.ref.SoftReference
import com.soldavo.android.task.v2.CoroutineCompatSuspendingTask

internal class LogoutTask(callback: LogoutCallback) : CoroutineCompatSuspendingTask<Unit>() {

    interface LogoutCallback {

        fun onLogoutComplete()

    }

    private val softReference: SoftReference<LogoutCallback>

    init {
        // The garbage collector may clear a SoftReference under memory pressure, so onPostExecute
        // can see null and skip the notification.
        softReference = SoftReference(callback)
    }

    override suspend fun doInBackground() {
        DataCleanerUtil.cleanFileSystem()
    }

    override fun onPostExecute(result: Unit) {
        val callback = softReference.get()
        callback?.onLogoutComplete()
    }

}
