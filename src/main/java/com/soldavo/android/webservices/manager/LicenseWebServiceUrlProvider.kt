/*
 * Declares the license URL builders, which take nullable String IDs, except the geolocation
 * builder, which takes a Long.
 */
package com.soldavo.android.webservices.manager

interface LicenseWebServiceUrlProvider {

    fun fetchLicenseKeyUrl(contentId: String?): String

    fun fetchDASHAssetIdUrl(contentId: String?): String

    fun fetchDASHAuthTokenUrl(userId: String?, assetId: String?, contentId: String?): String

    fun fetchCheckContentGeoLocationUrl(contentId: Long): String

}
