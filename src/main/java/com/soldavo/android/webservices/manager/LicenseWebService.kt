/*
 * Declares the license calls, each returning a Response: key, DASH asset ID and auth token
 * lookups, and a geolocation check.
 */
package com.soldavo.android.webservices.manager

import com.soldavo.android.webservices.Response

interface LicenseWebService {

    fun getLicenseKey(contentId: String) : Response

    fun getDASHAssetID(contentId: String): Response

    fun getDASHAuthToken(userId: String, assetId: String, contentId: String): Response

    fun checkContentGeoLocation(contentId: Long): Response

}
