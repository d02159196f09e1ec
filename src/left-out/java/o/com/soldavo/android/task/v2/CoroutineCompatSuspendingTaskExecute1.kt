/*
 * Runs a suspending task's doInBackground in a new scope on the given dispatcher and waits for it.
 * It then calls onPostExecute with the result in the caller's own coroutine.
 */
package o.com.soldavo.android.task.v2

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import com.soldavo.android.task.v2.CoroutineCompatSuspendingTask

internal suspend fun <T> executeCoroutineCompatSuspendingTask(
    coroutineCompatSuspendingTask: CoroutineCompatSuspendingTask<T>,
    dispatcher: CoroutineDispatcher
) {
    coroutineCompatSuspendingTask.onPostExecute(
        CoroutineScope(dispatcher).async {
            coroutineCompatSuspendingTask.doInBackground()
        }.await()
    )
}
