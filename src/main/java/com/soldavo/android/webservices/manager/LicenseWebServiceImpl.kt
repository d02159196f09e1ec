/*
 * Fetches the license key, DASH asset id and DASH auth token as authenticated GETs whose bodies
 * LicenseWebServiceImplGetLicenseKeyLambda reads. Any Throwable thrown while building or executing
 * a request becomes an ErrorResponse, so each method returns a Response rather than throwing.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.webservices.ErrorResponse
import com.soldavo.android.webservices.Method
import com.soldavo.android.webservices.Request
import com.soldavo.android.webservices.Response
import com.soldavo.android.webservices.client.httpurlconnection.HttpUrlConnectionClient

public class LicenseWebServiceImpl(public val urlProvider: LicenseWebServiceUrlProvider, public val httpClient: HttpUrlConnectionClient) : LicenseWebService {

    /**
     * The trailing number picks the branch in the parser lambda: 0 here, 1 for the asset id and 2
     * for the auth token. All three branches call the same parser.
     */
    override fun getLicenseKey(contentId: String): Response = getString(urlProvider.fetchLicenseKeyUrl(contentId), 0)

    override fun getDASHAssetID(contentId: String): Response = getString(urlProvider.fetchDASHAssetIdUrl(contentId), 1)

    override fun getDASHAuthToken(userId: String, assetId: String, contentId: String): Response =
        getString(urlProvider.fetchDASHAuthTokenUrl(userId, assetId, contentId), 2)

    // No parser: only the status tells whether the content may be played where the device is.
    override fun checkContentGeoLocation(contentId: Long): Response {
        // The URL is built inside the try, so a failure in urlProvider also ends as an
        // ErrorResponse.
        return try {
            httpClient.execute(Request(method = Method.GET, url = urlProvider.fetchCheckContentGeoLocationUrl(contentId), useAuthToken = true))
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }

    // Each license answer is read as the raw body text.
    private fun getString(url: String, parserId: Int): Response {
        return try {
            httpClient.execute(Request(method = Method.GET, url = url, useAuthToken = true, responseParser = LicenseWebServiceImplGetLicenseKeyLambda(this, parserId)))
        } catch (e: Throwable) {
            ErrorResponse()
        }
    }
}
