package com.soldavo.android.controller

import com.soldavo.android.bean.PatronProfile

interface ManagePatronsController : Controller<ManagePatronsController.Callback> {

    interface Callback {

        fun onError(error: String)

        /**
         * The inactive list never includes the active patron and may be empty.
         */
        fun onPatronsLoaded(activeProfile: PatronProfile, inactiveProfiles: List<PatronProfile>)

    }

}
