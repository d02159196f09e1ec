/*
 * Base class for tasks whose doInBackground runs on a dispatcher (IO by default) and whose result
 * goes to onPostExecute from the coroutine started by launchUICoroutine. cancel and isCancelled
 * act on that coroutine's job.
 */
package o.com.soldavo.android.task.v2

import com.soldavo.android.util.launchUICoroutine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

abstract class CoroutineCompatTask {
    private var job: Job? = null

    fun cancel(): Unit? = try {
        job?.cancel(null)
    } catch (e: Throwable) {
        Unit
    }

    /**
     * Reports true before execute has been called, because job is still null.
     */
    fun isCancelled(): Boolean = job?.isCancelled ?: true

    abstract fun doInBackground(): Any?

    abstract fun onPostExecute(obj: Any?)

    @JvmOverloads
    fun execute(dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        // Each call replaces job, so cancel affects only the latest execution.
        job = launchUICoroutine {
            onPostExecute(
                CoroutineScope(dispatcher).async {
                    doInBackground()
                }.await()
            )
        }
    }
}
