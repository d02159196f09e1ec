/*
 * Holds the leanback sign-in state that its handlers share: the screen callback, one handler
 * object per step, the rendezvous token store, the pending validation runnable and the Handler
 * that schedules it. onInitialize binds a callback and builds fresh handlers tied to this
 * controller. onPause drops the callback and handlers and stops validation, so handler instances
 * still in flight find a null callback and skip most of their work.
 */
package com.soldavo.android.controller.leanback

import android.os.Handler
import com.soldavo.android.service.Framework
import com.soldavo.android.sqlite.LeanbackRendezvousTokenDataService
import com.soldavo.android.task.v2.LeanbackFetchKindsTask
import com.soldavo.android.task.v2.LogoutTask
import com.soldavo.android.task.v2.LogoutTask.LogoutCallback

class LeanbackAuthenticationControllerImpl : LeanbackAuthenticationController {

    @JvmField
    var callback: LeanbackAuthenticationController.Callback? = null

    @JvmField
    var fetchRendezvousCallbackHandler: LeanbackAuthenticationCallbackHandler? = null
    @JvmField
    var rendezvousCallbackHander: LeanbackAuthenticationResultHandler? = null
    @JvmField
    var synchronizeUserCallbackHandler: LeanbackAuthenticationResultHandler? = null
    @JvmField
    var fetchKindsCallbackHandler: LeanbackAuthenticationCallbackHandler? = null

    @JvmField
    var fetchRendezvousCodeTask: LeanbackFetchKindsTask? = null

    /**
     * Taken from Framework.instance once, when the controller is constructed, and shared by the
     * token handlers for storing and deleting tokens.
     */
    @JvmField
    val db: LeanbackRendezvousTokenDataService = Framework.instance.localLeanbackRendezvousTokenDataService
    @JvmField
    var validateRendezvous: LeanbackAuthenticationControllerImplValidateRendezvousRunnable? = null
    @JvmField
    var handler: Handler? = null
    @JvmField
    var logoutCallback: LogoutCallback? = null
    @JvmField
    var logoutStarted: Boolean = false

    fun authenticationError(message: String?) {
        // Logs out with no completion callback, then reports the error to the current callback if
        // one is bound.
        LogoutTask(null as LogoutCallback?).execute()
        val callback = callback
        callback?.onAuthenticationError(message)
    }

    override fun onInitialize(callback: LeanbackAuthenticationController.Callback?) {
        this.callback = callback
        this.fetchRendezvousCallbackHandler = LeanbackAuthenticationCallbackHandler(this, 0)
        this.rendezvousCallbackHander = LeanbackAuthenticationResultHandler(this, 0)
        this.synchronizeUserCallbackHandler = LeanbackAuthenticationResultHandler(this, 1)
        this.fetchKindsCallbackHandler = LeanbackAuthenticationCallbackHandler(this, 1)
        this.logoutCallback = LogoutCallbackImpl(this)
        // Handler() binds to the calling thread's Looper, so onInitialize must run on a thread
        // that has one.
        this.handler = Handler()

        // A logout flagged as started is replayed as completed to the newly bound callback, and
        // the flag is cleared first.
        if (this.logoutStarted) {
            this.logoutStarted = false
            this.logoutCallback?.onLogoutComplete()
        }
    }

    override fun onPause() {
        this.callback = null
        this.fetchRendezvousCallbackHandler = null
        this.rendezvousCallbackHander = null
        this.synchronizeUserCallbackHandler = null
        this.fetchKindsCallbackHandler = null
        this.logoutCallback = null
        // Also marks the pending validation runnable stopped, while the handler and
        // validateRendezvous references themselves are kept.
        this.validateRendezvous?.stopped = true
    }

}
