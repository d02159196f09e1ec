/*
 * Lets a callback hear when the host activity resumes and pauses; unregistering takes no argument.
 */
package com.soldavo.android.controller

interface ActivityLifecycleProvider {

    interface Callback {
        fun onActivityResumed()
        fun onActivityPaused()
    }

    fun registerActivityLifecycleCallback(callback: Callback)
    fun unregisterActivityLifecycleCallback()

}
