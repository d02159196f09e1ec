/*
 * Reports to a TV settings screen whether multiple patrons are enabled.
 */
package com.soldavo.android.controller.leanback

import com.soldavo.android.controller.Controller

interface LeanbackSettingsController : Controller<LeanbackSettingsController.Callback> {

    interface Callback {

        fun onMultiplePatronsEnabledChecked(enabled: Boolean)

    }
}
