package com.soldavo.android.util

/**
 * "Class.function" of the code that calls this, used to tag network checks and log lines with
 * where they came from. Empty when the stack cannot be read.
 */
fun getCurrentClassAndFunctionName(): String {
    val caller = Throwable().stackTrace.getOrNull(1) ?: return ""
    return "${caller.className.substringAfterLast('.')}.${caller.methodName}"
}
