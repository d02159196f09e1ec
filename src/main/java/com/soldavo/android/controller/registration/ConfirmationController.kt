package com.soldavo.android.controller.registration

interface ConfirmationController {

    fun getConfirmationButtonStringResourceId(): Int

    fun onConfirmationViewResumed()

    /**
     * Called when the confirmation view is paused or detached.
     */
    fun onPause()

}
