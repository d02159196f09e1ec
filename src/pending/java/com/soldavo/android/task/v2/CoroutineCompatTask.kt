package com.soldavo.android.task.v2

import androidx.core.util.DebugUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async

abstract class CoroutineCompatTask {

    @JvmField
    var job: Job? = null

    abstract fun doInBackground(): Any?

    abstract fun onPostExecute(result: Any?)

    fun execute(dispatcher: CoroutineDispatcher = Dispatchers.IO) {
        // Each call overwrites job without cancelling an earlier one.
        job = DebugUtils.launchUICoroutine {
            // Background work runs on the given dispatcher; the result is delivered on the UI coroutine
            val result = CoroutineScope(dispatcher).async {
                doInBackground()
            }.await()

            // Reached only if await returns; an exception from doInBackground is rethrown by await
            // and skips onPostExecute.
            onPostExecute(result)
        }
    }
}
