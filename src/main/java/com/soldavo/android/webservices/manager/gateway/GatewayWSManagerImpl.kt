/*
 * Implements the terms calls by building HTTP requests that carry the user's auth token and
 * handing each one to the injected HttpClient, which runs it and returns its ServerResponse. Any
 * Throwable raised while building or running a request is caught and turned into a ServerResponse
 * carrying 500, so callers never see an exception from these methods.
 */
package com.soldavo.android.webservices.manager.gateway

import com.soldavo.android.bean.TermsDoc
import com.soldavo.android.bean.User
import com.soldavo.android.task.v2.WSAsyncTask
import com.soldavo.android.webservices.HttpRequest
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.client.HttpClient
import com.soldavo.android.webservices.responseparser.TermsDocParser

import org.json.JSONObject

class GatewayWSManagerImpl(private val user: User, private val httpClient: HttpClient) : GatewayWSManager {

    override fun agreeToTermsAndConditions(docId: Long): WSAsyncTask.ServerResponse<Void> {
        return try {
            // The body is a JSON object with one numeric field, so docId 42 is sent as
            // {"docId":42}.
            val body = JSONObject().apply {
                put("docId", docId)
            }
            // No response parser is set here, unlike the GET below, which matches the Void result
            // type.
            httpClient.execute(
                HttpRequest.Builder<Void>()
                    .setMethod(Method.POST)
                    .setRelativeUrl("/terms")
                    .setAuthToken(user.authToken)
                    .setJsonBody(body.toString())
                    .build()
            )
        } catch (e: Throwable) {
            WSAsyncTask.ServerResponse(500)
        }
    }

    /**
     * Reads the PATRON terms path and has TermsDocParser turn the response body into a TermsDoc.
     */
    override fun getCurrentTermsAndConditions(): WSAsyncTask.ServerResponse<TermsDoc> {
        return try {
            httpClient.execute(
                HttpRequest.Builder<TermsDoc>()
                    .setMethod(Method.GET)
                    .setRelativeUrl("/terms/PATRON")
                    .setAuthToken(user.authToken)
                    .setResponseParser(TermsDocParser())
                    .build()
            )
        } catch (e: Throwable) {
            WSAsyncTask.ServerResponse(500)
        }
    }

}
