/*
 * Runs a patron-management screen. Attaching a callback starts a background load of the active
 * patron and the other patrons, each with lending info. Results go only to the callback attached
 * when the load finishes. Setting the active patron, relabelling and deleting each run off the
 * main thread and then call reload, which starts that load again through onActive. The callback
 * field is the only shared state: onInactive clears it, so work that completes after detaching
 * reports nothing and reloads nothing. The add and tap selections only log events.
 */
package com.soldavo.android.controller

import android.os.AsyncTask
import com.soldavo.android.bean.ApiPatron
import com.soldavo.android.bean.LendingInfo
import com.soldavo.android.bean.PatronProfile
import com.soldavo.android.service.Framework
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.task.UpdateActivePatronTask
import com.soldavo.android.task.UpdatePatronLabelTask
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ManagePatronsControllerImpl : ManagePatronsController {

    private var callback: ManagePatronsController.Callback? = null

    /**
     * Read once when the controller is built. It is shown when a load fails with a null or empty
     * message, and on every failed delete.
     */
    private val defaultErrorString = FrameworkServiceFactory.getInstance().getString(2131886591)

    override fun onActive(callback: ManagePatronsController.Callback) {
        this.callback = callback
        // Each call starts a fresh load, reattaching included. Both lambdas read this.callback
        // when the task finishes, not the argument passed here, so detaching in between silences
        // the result.
        LoadPatronsTask(
                { activeProfile, inactiveProfiles ->
                    this.callback?.let {
                        it.onPatronsLoaded(activeProfile, inactiveProfiles)
                    }
                },
                { error ->
                    this.callback?.let {
                        // LoadPatronsTask reports failure with an empty string, so a failed load
                        // always shows the default string.
                        it.onError(if (error == null || error.isEmpty()) defaultErrorString else error)
                    }
                }
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun onInactive() {
        callback = null
    }

    override fun onAddPatronSelected() {
        FrameworkServiceFactory.getInstance().logEvent("Manage Patrons", "Add Patron", "")
    }

    override fun onPatronTapped() {
        FrameworkServiceFactory.getInstance().logEvent("Manage Patrons", "Patron Options", "")
    }

    override fun setActivePatron(patron: ApiPatron) {
        UpdateActivePatronTask(patron) { reload() }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun setLabelForPatron(patron: ApiPatron, label: String) {
        UpdatePatronLabelTask(patron, label) { reload() }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Removes the patron from the user's account on the server (the same resource a label update
     * PUTs to). A failure is reported, and the list is loaded again either way.
     */
    override fun deletePatron(patron: ApiPatron) {
        // A new scope is created for each call and is not tied to attach or detach. The request
        // still finishes after onInactive, but by then the error report and reload find no
        // callback.
        CoroutineScope(Dispatchers.IO).launch {
            val deleted = try {
                val restWebService = Framework.instance.webService.restWebService
                // For example, with user 7 and patron 12 the URL is the base URL followed by
                // /users/7/patrons/12. The auth token is attached.
                val response = restWebService.httpClient.execute(
                    Request(
                        method = Method.DELETE,
                        url = restWebService.urlProvider.baseUrl + "/users/" + Framework.instance.user.userId + "/patrons/" + patron.id,
                        useAuthToken = true
                    )
                )
                (response as? GenericResponse)?.status?.isSuccessResponse == true
            } catch (_: Throwable) {
                // Any thrown error, such as a network failure, counts as not deleted rather than
                // escaping the coroutine.
                false
            }
            // The callback and the new load are started on the main thread, matching the other
            // paths, which reach the callback from AsyncTask completion.
            withContext(Dispatchers.Main) {
                // Success requires the response to be a GenericResponse with a success status. Any
                // other response type counts as failure.
                if (!deleted) {
                    callback?.onError(defaultErrorString)
                }
                reload()
            }
        }
    }

    /**
     * Loads again for the attached screen; with none attached there is nothing to refresh.
     */
    private fun reload() {
        // Reuses onActive, which reassigns the same callback and starts a new LoadPatronsTask.
        callback?.let { onActive(it) }
    }

    /**
     * A one-shot load. Results are collected into fields in doInBackground and delivered in
     * onPostExecute on the main thread.
     */
    private class LoadPatronsTask(
            private val callback: (PatronProfile, List<PatronProfile>) -> Unit,
            private val errorCallback: (String) -> Unit
    ) : AsyncTask<Unit, Unit, Unit>() {

        /**
         * Obtained when the task is constructed, on the thread that creates it.
         */
        private val frameworkService: FrameworkService = FrameworkServiceFactory.getInstance()

        private var activePatronProfile: PatronProfile? = null
        private val inactivePatronProfiles: MutableList<PatronProfile> = mutableListOf()

        /**
         * Errors are swallowed at three levels. A failing inactive patron is just left out. A
         * failing active patron leaves activePatronProfile null. A failure in sync or in reading
         * the patron list stops everything, and the result is the same error as having no active
         * patron.
         */
        override fun doInBackground(vararg params: Unit?) {
            try {
                frameworkService.authenticationManager.sync()
                val patrons = frameworkService.patronDataStore.getAllPatrons()
                val activePatron = frameworkService.activePatron
                if (activePatron != null) {
                    with (frameworkService.restWsManager) {
                        try {
                            val lendingInfoForPatron = getLendingInfoForPatron(activePatron.id)
                            // A missing response or missing data becomes the invalid placeholder,
                            // so the profile is still built and listed.
                            val lendingInfo: LendingInfo = if (lendingInfoForPatron == null || lendingInfoForPatron.data == null) {
                                LendingInfo.invalidInstance()
                            } else {
                                lendingInfoForPatron.data!!
                            }
                            activePatronProfile = PatronProfile(activePatron, lendingInfo)
                        } catch (_: Throwable) { }
                        for (patron in patrons) {
                            // Skips the active patron by id so it does not appear twice.
                            if (patron.id != activePatron.id) {
                                try {
                                    val lendingInfoForPatron = getLendingInfoForPatron(patron.id)
                                    val lendingInfo: LendingInfo = if (lendingInfoForPatron == null || lendingInfoForPatron.data == null) {
                                        LendingInfo.invalidInstance()
                                    } else {
                                        lendingInfoForPatron.data!!
                                    }
                                    inactivePatronProfiles.add(PatronProfile(patron, lendingInfo))
                                } catch (_: Throwable) { }
                            }
                        }
                    }
                }
            } catch (_: Throwable) { }
        }

        override fun onPostExecute(result: Unit?) {
            // Success depends only on the active profile. The inactive list may be empty or
            // partial.
            if (activePatronProfile != null) {
                callback(activePatronProfile!!, inactivePatronProfiles)
            } else {
                errorCallback("")
            }
        }

    }

}
