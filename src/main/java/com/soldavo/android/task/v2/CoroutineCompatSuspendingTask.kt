/*
 * Runs a suspending step on the IO dispatcher inside the coroutine started by launchUICoroutine,
 * then passes its result to onPostExecute.
 */
package com.soldavo.android.task.v2

import com.soldavo.android.util.launchUICoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

abstract class CoroutineCompatSuspendingTask<T> {
    private var job: Job? = null

    abstract suspend fun doInBackground(): T

    abstract fun onPostExecute(result: T)

    fun execute() {
        job = launchUICoroutine {
            // This async runs in a fresh scope, so it is not a child of the stored job.
            CoroutineScope(Dispatchers.IO).async {
                doInBackground()
            }.await().let { result ->
                onPostExecute(result)
            }
        }
    }
}
