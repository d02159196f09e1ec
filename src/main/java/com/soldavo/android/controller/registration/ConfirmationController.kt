package com.soldavo.android.controller.registration

interface ConfirmationController {

    /**
     * This is the only lifecycle hook; there is no resume counterpart here.
     */
    fun onPause()

}
