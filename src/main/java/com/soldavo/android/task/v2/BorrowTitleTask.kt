/*
 * Borrows one content item for the signed-in user and shows the outcome on the leanback episode
 * screen. doInBackground calls the legacy borrow web service with the user's ids and the
 * contentId, and turns any thrown error into an ErrorResponse. onPostExecute reaches the episode
 * controller through a SoftReference and does nothing if it has been collected. When the response
 * carries borrowed titles, it swaps in the matching borrowed content, then updates the action
 * button and due date and that row of the details fragment's episode list. Any other outcome goes
 * to sign-in, the app-version error screen or onBorrowFailed.
 */
package com.soldavo.android.task.v2

import android.view.View
import android.widget.Button
import androidx.leanback.widget.ArrayObjectAdapter
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.BorrowData
import com.soldavo.android.controller.leanback.LeanbackEpisodeControllerImpl
import com.soldavo.android.controller.leanback.LeanbackTitleDetailsControllerImpl
import com.soldavo.android.service.Framework
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory
import com.soldavo.android.ui.fragment.leanback.LeanbackTitleDetailsFragment
import com.soldavo.android.util.getActionButtonTextId
import com.soldavo.android.util.LeanbackActivityRouterUtil
import com.soldavo.android.view.leanback.EpisodeDetailView
import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.GenericResponse
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.ResponseStatus
import com.soldavo.android.webservices.manager.WebServiceImpl
import java.lang.ref.SoftReference

class BorrowTitleTask(
    impl: LeanbackEpisodeControllerImpl,
    val contentId: Long?
) : CoroutineCompatSuspendingTask<Any?>() {

    /**
     * Held softly so the task does not keep the controller alive, which is why onPostExecute must
     * check get() for null before any use.
     */
    val softReference: SoftReference<LeanbackEpisodeControllerImpl> = SoftReference(impl)

    override suspend fun doInBackground(): Any? {
        return try {
            FrameworkServiceFactory.getInstance()
            val framework = Framework.instance
            // With no signed-in user, or with a null contentId below, the !! throws and the catch
            // turns it into an ErrorResponse.
            val user = framework.user!!
            val webService: WebServiceImpl = framework.webService
            webService.legacyBorrowContentForUser(user.userId, contentId!!, user.patronId)
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    override fun onPostExecute(result: Any?) {
        val response = result as GenericResponse
        val leanbackEpisodeControllerImpl = softReference.get() ?: return
        if (response is OkWithDataResponse<*>) {
            val borrowData = response.data as BorrowData?
            val callback: EpisodeDetailView? = leanbackEpisodeControllerImpl.callback
            val leanbackTitleDetailsController = leanbackEpisodeControllerImpl.leanbackTitleDetailsController
            // If either reference is null, the data branch ends with no call at all, not even
            // onBorrowFailed.
            if (callback != null && leanbackTitleDetailsController != null) {
                val borrowed = borrowData?.borrowed
                // A null or empty borrowed list skips the update and falls through to
                // onBorrowFailed(null) below.
                if (borrowed != null && borrowed.size != 0) {
                    // Replace the shown episode with its borrowed copy
                    for (title in borrowed) {
                        // Matches first by title id, then by content id inside that title. The
                        // outer break stops after the first matching title even if none of its
                        // contents match, and in that case the controller keeps its old content.
                        if (title.id == leanbackEpisodeControllerImpl.content?.titleId) {
                            for (content in title.contents) {
                                if (content.id == leanbackEpisodeControllerImpl.content?.id) {
                                    leanbackEpisodeControllerImpl.content = content
                                    break
                                }
                            }
                            break
                        }
                    }
                    // Computed after the swap so the due date comes from the borrowed copy.
                    val formattedDueDate = leanbackEpisodeControllerImpl.getFormattedDueDate()
                    callback.progressBar.visibility = View.GONE
                    // Reads content through the view's own controller, and the cast throws if that
                    // controller is not a LeanbackEpisodeControllerImpl.
                    val actionButtonTextId = getActionButtonTextId((callback.controller as LeanbackEpisodeControllerImpl).content)
                    val actionButton: Button = callback.actionButton
                    actionButton.setText(actionButtonTextId)
                    actionButton.visibility = View.VISIBLE
                    actionButton.requestFocus()
                    callback.dueDate.text = formattedDueDate

                    val content = leanbackEpisodeControllerImpl.content
                    val contentIndex = leanbackEpisodeControllerImpl.contentIndex
                    val fragment = (leanbackTitleDetailsController as LeanbackTitleDetailsControllerImpl).callback as LeanbackTitleDetailsFragment?
                    if (fragment != null && !fragment.isDetached && fragment.activity != null) {
                        val episodesAdapter: ArrayObjectAdapter = fragment.episodesAdapter
                        // After replacing the item at contentIndex, notifying a range of length 1
                        // redraws just that row.
                        episodesAdapter.replace(contentIndex, content)
                        fragment.episodesAdapter.notifyArrayItemRangeChanged(contentIndex, 1)
                    }
                    // Returning here is what keeps a successful borrow from reaching the
                    // onBorrowFailed call below.
                    return
                }
                leanbackEpisodeControllerImpl.onBorrowFailed(null)
            }
        } else if (response.status === ResponseStatus.UNAUTHORIZED) {
            LeanbackActivityRouterUtil.startAuthenticationActivity(leanbackEpisodeControllerImpl.callback?.context, 0)
        } else if (response is ErrorResponse && response.isAppVersionError) {
            LeanbackActivityRouterUtil.startAppVersionErrorActivity(leanbackEpisodeControllerImpl.callback?.context)
        } else if (response is ErrorResponse) {
            leanbackEpisodeControllerImpl.onBorrowFailed(response.errorMessage)
        } else {
            FrameworkServiceFactory.getInstance()
            leanbackEpisodeControllerImpl.onBorrowFailed(App.instance.getString(R.string.generic_error))
        }
    }
}
