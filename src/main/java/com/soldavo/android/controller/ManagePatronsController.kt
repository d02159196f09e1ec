package com.soldavo.android.controller

import com.soldavo.android.bean.ApiPatron
import com.soldavo.android.bean.PatronProfile

interface ManagePatronsController : Controller<ManagePatronsController.Callback> {

    fun onAddPatronSelected()

    fun onPatronTapped()

    /**
     * Each change ends with a new load, so the list comes back through onPatronsLoaded.
     */
    fun setActivePatron(patron: ApiPatron)

    fun setLabelForPatron(patron: ApiPatron, label: String)

    fun deletePatron(patron: ApiPatron)

    interface Callback {

        fun onError(error: String)

        /**
         * The inactive list never includes the active patron and may be empty.
         */
        fun onPatronsLoaded(activeProfile: PatronProfile, inactiveProfiles: List<PatronProfile>)

    }

}
