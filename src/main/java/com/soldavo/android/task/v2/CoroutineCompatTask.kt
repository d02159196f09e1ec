/*
 * Runs doInBackground on a background dispatcher inside a UI coroutine started by execute. It then
 * passes the result to onPostExecute on that UI coroutine and keeps the job so cancellation can be
 * checked.
 */
package com.soldavo.android.task.v2

import com.soldavo.android.util.launchUICoroutine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

abstract class CoroutineCompatTask {

    @JvmField
    var job: Job? = null

    /**
     * Also true before execute is first called, because job is still null then.
     */
    fun isCancelled(): Boolean = job?.isCancelled ?: true

    abstract fun doInBackground(): Any?

    abstract fun onPostExecute(result: Any?)

    @JvmOverloads
    fun execute(dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        job = launchUICoroutine {
            // Background work runs on the given dispatcher; the result is delivered on the UI coroutine
            val result = CoroutineScope(dispatcher).async {
                doInBackground()
            }.await()

            onPostExecute(result)
        }
    }
}
