package com.soldavo.android.webservices.client

import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response

interface HttpClient {
    
    /**
     * Not a suspend function, so the calling thread waits until the Response is returned.
     */
    fun <T> execute(request: Request<T>): Response<T>
    
}
