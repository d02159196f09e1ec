/*
 * Contract for a controller that is notified when its screen resumes.
 */
package com.soldavo.android.controller.leanback

interface LeanbackGenericController {
    fun onResume()
}
