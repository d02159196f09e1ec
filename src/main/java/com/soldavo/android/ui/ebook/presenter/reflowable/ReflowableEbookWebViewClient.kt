/*
 * Serves each page load in the WebView from the callback instead of the network. Both
 * shouldInterceptRequest overloads pass the request URL to callback.getHtmlResource and wrap its
 * bytes and mime type in a UTF-8 WebResourceResponse.
 */
package com.soldavo.android.ui.ebook.presenter.reflowable

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.ByteArrayInputStream

class ReflowableEbookWebViewClient(val callback: ReflowableWebView.Callback) : WebViewClient() {

    fun getWebResourceResponse(url: String?): WebResourceResponse {
        val htmlResource = callback.getHtmlResource(url)
        return WebResourceResponse(htmlResource.mimeType, "UTF-8", ByteArrayInputStream(htmlResource.data))
    }

    /**
     * The URL-string overload is deprecated but still overridden, so WebView versions that call it
     * are served the same way.
     */
    @Suppress("DEPRECATION")
    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? = getWebResourceResponse(url)

    /**
     * A null request becomes a null URL string, which is passed on to the callback unchanged.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? = getWebResourceResponse(request?.url?.toString())

}
