package com.soldavo.android.controller.leanback

import com.soldavo.android.task.v2.leanback.AuthenticateWithRendezvousTokenTask

/**
 * Tries the stored rendezvous tokens, then again every 2 s, until stopped is set: every
 * handled validation status sets it, as do onPause and a newer token replacing this one. Nothing
 * runs while the controller is paused and has no result handler.
 */
class LeanbackAuthenticationControllerImplValidateRendezvousRunnable(
    @JvmField val impl: LeanbackAuthenticationControllerImpl,
    @JvmField val rendezvousTokens: ArrayList<String>
) : Runnable {
    @JvmField
    var stopped: Boolean = false

    override fun run() {
        val resultHandler = impl.rendezvousCallbackHander
        if (stopped || resultHandler == null) {
            return
        }
        AuthenticateWithRendezvousTokenTask(rendezvousTokens, resultHandler, true).execute()
        impl.handler?.postDelayed(this, 2000L)
    }
}
