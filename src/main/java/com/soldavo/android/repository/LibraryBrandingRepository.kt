/*
 * Keeps the library's branding (background colour and logo) in memory, in a preferences store and
 * in a state flow for observers. fetchBrandingData reads the stored values on the IO dispatcher
 * and publishes them when both colour and logo URL are present; otherwise it calls
 * recacheBrandingData, which asks the web service. A server result first clears the old cache and
 * logo file, then persistBrandingData downloads the logo and stores the record. Each step swallows
 * its exceptions, so a failure leaves the current branding in place.
 */
package com.soldavo.android.repository

import android.content.Context
import android.content.SharedPreferences

import com.soldavo.android.bean.BrandingData
import com.soldavo.android.bean.HooplaBrandingData
import com.soldavo.android.bean.LibraryBrandingData
import com.soldavo.android.bean.v4.User
import com.soldavo.android.dao.AppLinkPrefsDao
import com.soldavo.android.launchdarkly.LaunchDarklyFeatureFlagService
import com.soldavo.android.network.NetworkManager
import com.soldavo.android.service.Framework
import com.soldavo.android.util.downloadFile
import com.soldavo.android.util.SplashScreenUtil.getFullyQualifiedOfflineSplashScreenImageUrl
import com.soldavo.android.webservices.OkWithDataResponse
import com.soldavo.android.webservices.manager.WebServiceImpl

import java.io.File

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

import org.apache.commons.io.FileUtils

class LibraryBrandingRepository(
    val applicationContext: Context = Framework.applicationContext,
    val featureFlagService: LaunchDarklyFeatureFlagService = Framework.instance.featureFlagService,
    val getUser: () -> User = { Framework.instance.user },
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    val libraryBrandingDao: AppLinkPrefsDao = AppLinkPrefsDao(6, 0).apply {
        // All branding values live in this named preferences file; fetchBrandingData casts level
        // back to SharedPreferences to read them.
        level = getSharedPreferences("hoopla.preferences.library_branding")
    },
    val networkManager: NetworkManager = Framework.instance.networkManager,
    val webService: WebServiceImpl = Framework.instance.webService
) {

    var brandingData: BrandingData = HooplaBrandingData("")

    // Starts with the placeholder branding. clearBrandingData changes brandingData without
    // emitting, so observers only see values emitted by fetchBrandingData and recacheBrandingData.
    val _brandingDataFlow = MutableStateFlow(brandingData)

    fun clearBrandingData() {
        with(brandingData as? LibraryBrandingData) {
            // Only library branding has a downloaded logo file; the placeholder has nothing to
            // delete.
            this?.let { FileUtils.deleteQuietly(File(localLogoUrl)) }
        }
        brandingData = HooplaBrandingData("")
        libraryBrandingDao.clear()
    }

    suspend fun fetchBrandingData() {
        withContext(ioDispatcher) {
            try {
                val preferences = libraryBrandingDao.level as SharedPreferences
                val backgroundColor = preferences.getString("background_color", "") ?: ""
                val localLogoUrl = preferences.getString("local_logo_url", "") ?: ""
                val logoUrl = preferences.getString("logo_url", "") ?: ""
                val libraryBranding = LibraryBrandingData(
                    backgroundColor = backgroundColor,
                    logoUrl = logoUrl,
                    localLogoUrl = localLogoUrl
                )
                // Example: a stored colour with an empty logo URL counts as no cache and triggers
                // a network refresh.
                if (!libraryBranding.backgroundColor.isNullOrEmpty() && libraryBranding.logoUrl.isNotEmpty()) {
                    brandingData = libraryBranding
                    _brandingDataFlow.emit(libraryBranding)
                } else {
                    recacheBrandingData()
                }
            } catch (e: Throwable) {
                // Failures leave the current branding untouched
            }
        }
    }

    fun persistBrandingData(brandingData: LibraryBrandingData) {
        val (localLogoUrl, downloadSucceeded) = try {
            // The local path depends only on the user's library name, so each download writes to
            // the same file. Any failure here returns without storing anything.
            val url = getFullyQualifiedOfflineSplashScreenImageUrl(applicationContext, getUser().libraryName)
            url to downloadFile(File(url), brandingData.logoUrl)
        } catch (e: Throwable) {
            return
        }
        try {
            if (downloadSucceeded) {
                // Stores a copy that points at the downloaded file; if the download reports
                // failure, the record is stored with its own localLogoUrl.
                with(brandingData) { libraryBrandingDao.storeBrandingData(LibraryBrandingData(backgroundColor, logoUrl, localLogoUrl)) }
            } else {
                libraryBrandingDao.storeBrandingData(brandingData)
            }
        } catch (e: Throwable) {
        }
    }

    suspend fun recacheBrandingData() {
        try {
            // The conditions short-circuit, so the feature flag is read only when there is a
            // network and a non-blank auth token; any miss yields null.
            val libraryData = if (networkManager.isNetworkAvailable("") && !getUser().authToken.isBlank() &&
                // Feature flag lookup; any failure counts as disabled
                try {
                    featureFlagService.client.boolVariation("release-library-branding-customization", false)
                } catch (e: Throwable) {
                    false
                }
            ) {
                webService.kmmWebService.getLibraryBranding().let {
                    if (it is OkWithDataResponse<*>) {
                        it.data as BrandingData?
                    } else {
                        null
                    }
                }
            } else {
                null
            }

            if (libraryData != null) {
                // Clearing must come before persisting: it deletes the old logo file and empties
                // the preferences, which would otherwise remove the new logo at the same path and
                // the new record.
                clearBrandingData()
            }

            brandingData = if (libraryData != null) {
                if (libraryData is LibraryBrandingData) {
                    persistBrandingData(libraryData)
                }
                libraryData
            } else {
                // Without server data, the fallback is default branding named after the user's
                // library, and the stored preferences stay as they were.
                HooplaBrandingData(getUser().libraryName)
            }

            _brandingDataFlow.emit(brandingData)
        } catch (e: Throwable) {
        }
    }

}
