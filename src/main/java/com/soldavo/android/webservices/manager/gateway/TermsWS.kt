/*
 * Declares the two terms calls, fetching the current document and agreeing to one by id, and both
 * return their ServerResponse directly rather than through a callback.
 */
package com.soldavo.android.webservices.manager.gateway

import com.soldavo.android.bean.TermsDoc
import com.soldavo.android.task.v2.WSAsyncTask

interface TermsWS {

    fun getCurrentTermsAndConditions(): WSAsyncTask.ServerResponse<TermsDoc>

    fun agreeToTermsAndConditions(docId: Long): WSAsyncTask.ServerResponse<Void>

}
