/*
 * Builds one LendingData for the active patron on a background thread from two REST calls, then
 * hands it to the callback on the main thread. Each call has its own try block, so if one call
 * fails or returns a non-200 status, the other call's field is still set. The borrowed titles are
 * filtered for kids mode before display, but the unfiltered list is stored.
 */
package com.soldavo.android.task

import android.os.AsyncTask

import com.soldavo.android.bean.v4.LendingData
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.util.filterTitlesForKidsMode
import com.soldavo.android.util.storeBorrowedTitles
import com.soldavo.android.webservices.manager.rest.RestWSManager
import kotlinx.coroutines.runBlocking

class FetchLendingDataTask(private val callback: (LendingData) -> Unit) : AsyncTask<Unit, Void, LendingData>() {

    private val frameworkService: FrameworkService = FrameworkServiceFactory.getInstance()
    private val restWsManager: RestWSManager = frameworkService.restWsManager

    /**
     * Every Throwable is swallowed, so this never fails: if both calls fail, the result is a fresh
     * LendingData with neither field assigned here.
     */
    override fun doInBackground(vararg params: Unit?): LendingData {
        val lendingData = LendingData()

        // get lending info
        try {
            val lendingInfoResponse = restWsManager.getLendingInfoForPatron(frameworkService.activePatronId)
            // A non-200 status, a null response or null data each leave lendingMessage untouched
            // rather than clearing it.
            if (lendingInfoResponse != null && lendingInfoResponse.statusCode == 200) {
                val data = lendingInfoResponse.data
                if (data != null) {
                    lendingData.lendingMessage = data.borrowsRemainingMessage
                }
            }
        } catch (e: Throwable) {
            // do nothing
        }

        // get borrowed titles
        try {
            val currentlyBorrowedTitlesResponse = restWsManager.getBorrowedTitlesForUser()
            if (currentlyBorrowedTitlesResponse != null && currentlyBorrowedTitlesResponse.statusCode == 200) {
                val data = currentlyBorrowedTitlesResponse.data
                if (data != null) {
                    // The list shown to the callback is the kids-mode-filtered one, while the next
                    // line stores the raw data.
                    lendingData.borrowedTitles = filterTitlesForKidsMode(data)
                    // runBlocking holds this worker thread until storeBorrowedTitles finishes, so
                    // onPostExecute runs only after storage completes or throws (and is
                    // swallowed).
                    runBlocking { storeBorrowedTitles(data) }
                }
            }
        } catch (e: Throwable) {
            // do nothing
        }

        return lendingData
    }

    /**
     * AsyncTask calls this on the main thread, so the callback may touch views.
     */
    override fun onPostExecute(lendingData: LendingData) {
        callback(lendingData)
    }
}
