/*
 * Lets a TV screen relabel a patron or make one active, with a single completion event for both.
 */
package com.soldavo.android.controller.leanback

import com.soldavo.android.bean.ApiPatron
import com.soldavo.android.controller.Controller

interface LeanbackManagePatronController : Controller<LeanbackManagePatronController.Callback> {

    fun setLabelForPatron(patron: ApiPatron, label: String)

    fun setActivePatron(patron: ApiPatron)

    interface Callback {

        fun onUpdateComplete()

    }

}
