/*
 * Keeps a mutable list of CoroutineCompatTask objects for callers to fill and read.
 */
package com.soldavo.android.task.v2

class CoroutineCompatTaskManager() {
    val coroutineCompatTasks: MutableList<CoroutineCompatTask> = mutableListOf()
}
