/*
 * Starts tasks on the shared thread pool, where they may run in parallel, and keeps them so all
 * can be cancelled at once.
 */
package com.soldavo.android.task.v2

import android.os.AsyncTask
import java.util.ArrayList

class AsyncTaskManager {
    private val asyncTasks = ArrayList<AsyncTask<*, *, *>>()

    fun addAndExecute(task: AsyncTask<Void, *, *>) {
        // Tasks stay listed until the next clear, finished or not.
        asyncTasks.add(task)
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    fun cancelAndClearAllTasks(mayInterruptIfRunning: Boolean) {
        for (task in asyncTasks) {
            task.cancel(mayInterruptIfRunning)
        }
        asyncTasks.clear()
    }
}
