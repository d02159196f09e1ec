/*
 * Tracks the screen name given at construction each time the screen resumes.
 */
package com.soldavo.android.controller.leanback

import com.soldavo.android.controller.trackScreenView

class LeanbackGenericControllerImpl(
    private val screenName: String
) : LeanbackGenericController {
    override fun onResume() {
        trackScreenView(screenName)
    }
}
