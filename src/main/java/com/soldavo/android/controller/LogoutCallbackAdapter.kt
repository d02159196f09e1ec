/*
 * Adapts a Kotlin lambda to LogoutTask's callback and runs it when logout completes.
 */
package com.soldavo.android.controller

import com.soldavo.android.task.v2.LogoutTask

internal class LogoutCallbackAdapter(private val function: () -> Unit) : LogoutTask.LogoutCallback {
    override fun onLogoutComplete() {
        function.invoke()
    }
}
