/*
 * Declares the account, patron, borrowing and hold calls made for the signed-in user, each
 * wrapping its payload in WSAsyncTask.ServerResponse. Calls on one patron take a Long patronId,
 * account info is fetched by an auth token, and genres, borrowing and the borrowed list take no
 * user argument at all.
 */
package com.soldavo.android.webservices.manager.rest

import com.soldavo.android.bean.ApiPatron
import com.soldavo.android.bean.BorrowData
import com.soldavo.android.bean.LendingInfo
import com.soldavo.android.bean.LendingMessages
import com.soldavo.android.bean.PatronHoldSettings
import com.soldavo.android.bean.SignUpResponse
import com.soldavo.android.bean.Title
import com.soldavo.android.bean.UserAccountInfo
import com.soldavo.android.task.v2.WSAsyncTask

interface UserWS {

    fun getUserAccountInfoWithAuthToken(authToken: String): WSAsyncTask.ServerResponse<UserAccountInfo>
    fun updatePatronLabelForUser(patron: ApiPatron, patronName: String): WSAsyncTask.ServerResponse<Void>
    fun getFavoriteGenresForUser(): WSAsyncTask.ServerResponse<List<Long>>
    /**
     * The legacy and current borrow calls share one signature and the BorrowData payload, so only
     * the name tells them apart; the renew pair below works the same way.
     */
    fun legacyBorrowContentForUser(contentId: Long): WSAsyncTask.ServerResponse<BorrowData>
    fun borrowContentForUser(contentId: Long): WSAsyncTask.ServerResponse<BorrowData>
    fun renewContentForUser(patronId: Long, contentId: Long): WSAsyncTask.ServerResponse<BorrowData>
    fun legacyRenewContentForUser(patronId: Long, contentId: Long): WSAsyncTask.ServerResponse<BorrowData>
    /**
     * Returning yields a list of Title rather than BorrowData.
     */
    fun returnContentForUser(patronId: Long, contentId: Long): WSAsyncTask.ServerResponse<List<Title>>
    fun getBorrowedTitlesForUser(): WSAsyncTask.ServerResponse<List<Title>>
    /**
     * Adds a patron of the given library to the signed-in user; -1 means no library was chosen.
     */
    fun addPatronForUser(libraryId: Long, libraryCard: String, libraryPin: String): WSAsyncTask.ServerResponse<SignUpResponse>
    fun getLendingInfoForPatron(patronId: Long): WSAsyncTask.ServerResponse<LendingInfo>
    fun getLendingMessagesForPatron(patronId: Long): WSAsyncTask.ServerResponse<LendingMessages>
    fun getPatronHoldSettings(patronId: Long): WSAsyncTask.ServerResponse<PatronHoldSettings>
    /**
     * The update returns the PatronHoldSettings payload, not Void as the patron label update does.
     */
    fun updatePatronHoldSettings(patronId: Long, patronHoldSettings: PatronHoldSettings): WSAsyncTask.ServerResponse<PatronHoldSettings>

}
