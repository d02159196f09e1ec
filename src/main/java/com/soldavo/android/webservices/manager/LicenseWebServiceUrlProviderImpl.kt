/*
 * Joins baseUrl with fixed paths and IDs, and a null ID appears as the text null. The auth-token
 * path puts contentId before assetId, the reverse of the parameter order, e.g.
 * B/castlabs/upfront-auth-tokens/u1/c5/a3.
 */
package com.soldavo.android.webservices.manager

class LicenseWebServiceUrlProviderImpl(val baseUrl: String) : LicenseWebServiceUrlProvider {

    override fun fetchLicenseKeyUrl(contentId: String?): String = StringBuilder().append(baseUrl).append("/downloads/book/key/").append(contentId).toString()

    override fun fetchDASHAssetIdUrl(contentId: String?): String = StringBuilder().append(baseUrl).append("/castlabs/asset-id/").append(contentId).toString()

    override fun fetchDASHAuthTokenUrl(userId: String?, assetId: String?, contentId: String?): String = "$baseUrl/castlabs/upfront-auth-tokens/$userId/$contentId/$assetId"

    override fun fetchCheckContentGeoLocationUrl(contentId: Long) = "$baseUrl/geo/$contentId"

}
