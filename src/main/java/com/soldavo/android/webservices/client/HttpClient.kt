/*
 * Runs an HttpRequest for a result of type T and returns a server response of the same type T.
 */
package com.soldavo.android.webservices.client

import com.soldavo.android.task.v2.WSAsyncTask
import com.soldavo.android.webservices.HttpRequest

interface HttpClient {
    
    fun <T> execute(request: HttpRequest<T>): WSAsyncTask.ServerResponse<T>
    
}
