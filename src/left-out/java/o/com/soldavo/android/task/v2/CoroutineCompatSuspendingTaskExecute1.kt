package o.com.soldavo.android.task.v2

import o.kotlinx.coroutines.CoroutineDispatcher
import o.kotlinx.coroutines.CoroutineScope
import o.kotlinx.coroutines.async
import o.okhttp3.Headers

internal suspend fun executeCoroutineCompatSuspendingTask(
    coroutineCompatSuspendingTask: Headers.Companion,
    dispatcher: CoroutineDispatcher
) {
    // Suspends until doInBackground finishes on dispatcher. If it throws, await rethrows and
    // onPostExecute is skipped.
    coroutineCompatSuspendingTask.onPostExecute(
        CoroutineScope(dispatcher).async {
            coroutineCompatSuspendingTask.doInBackground()
        }.await()
    )
}
