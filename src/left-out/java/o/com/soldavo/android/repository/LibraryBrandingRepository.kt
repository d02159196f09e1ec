/*
 * Keeps the current library branding in memory and publishes it through a state flow, backed by a
 * preferences store and a downloaded logo file. fetchBrandingData reads stored values on the IO
 * dispatcher; when the background color or logo URL is missing, it falls through to
 * recacheBrandingData. That method asks the web service for branding only when the network is
 * available, the auth token is non-blank and the feature flag is on. A successful library response
 * replaces the old data, is persisted with a local logo path, and is emitted; other non-throwing
 * paths emit default branding built from the user's library name.
 */
package o.com.soldavo.android.repository

import android.content.Context
import android.content.SharedPreferences
import com.soldavo.android.bean.BrandingData
import com.soldavo.android.bean.HooplaBrandingData
import com.soldavo.android.bean.LibraryBrandingData
import com.soldavo.android.util.downloadFile
import com.soldavo.android.util.getFullyQualifiedOfflineSplashScreenImageUrl
import com.launchdarkly.sdk.android.LDClient
import java.io.File
import coil.memory.EmptyStrongMemoryCache
import o.com.soldavo.android.bean.v4.User
import o.com.soldavo.android.dao.AppLinkPrefsDao
import o.com.soldavo.android.network.NetworkManager
import o.com.soldavo.android.service.FeatureFlagService
import o.com.soldavo.android.service.Framework
import o.com.soldavo.android.webservices.OkWithDataResponse
import o.com.soldavo.android.webservices.manager.WebService
import o.com.soldavo.android.webservices.manager.WebServiceImpl
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils

class LibraryBrandingRepository {

    val applicationContext: Context = Framework.getApplicationContext()

    val featureFlagService: FeatureFlagService = Framework.instance.featureFlagService
    /**
     * Evaluated on each call, so the user current at that moment is read rather than the one
     * present at construction.
     */
    val getUser: () -> User = { Framework.instance.let {  it.user } }
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    val libraryBrandingDao = AppLinkPrefsDao(6, 0).apply {
        level = getSharedPreferences("hoopla.preferences.library_branding")
    }
    val networkManager: NetworkManager = Framework.instance.networkManager
    val webService: WebService = Framework.instance.webService

    var brandingData: BrandingData = HooplaBrandingData("")

    /**
     * Collectors see the initial default value until fetchBrandingData or recacheBrandingData
     * emits.
     */
    val _brandingDataFlow = MutableStateFlow(brandingData)

    /**
     * Deletes the cached logo file only when the current data is library branding, then resets to
     * default and clears stored values; it does not emit, so the flow keeps its last value.
     */
    fun clearBrandingData() {
        if (brandingData is LibraryBrandingData) {
            FileUtils.deleteQuietly(File((brandingData as LibraryBrandingData).localLogoUrl))
        }
        brandingData = HooplaBrandingData("")
        libraryBrandingDao.clear()
    }

    suspend fun fetchBrandingData() {
        withContext(ioDispatcher) {
            runCatching {
                val preferences = libraryBrandingDao.level as SharedPreferences
                val libraryBrandingData = LibraryBrandingData(
                    preferences.getString("background_color", "") ?: "",
                    preferences.getString("logo_url", "") ?: "",
                    preferences.getString("local_logo_url", "") ?: ""
                )

                // Example: a stored color and logo URL are both present, so the cache is used with
                // no network call; if either is empty, branding is recached instead.
                if (libraryBrandingData.backgroundColor.isNotEmpty() &&
                    libraryBrandingData.logoUrl.isNotEmpty()) {
                    brandingData = libraryBrandingData
                    _brandingDataFlow.emit(libraryBrandingData)
                } else {
                    recacheBrandingData()
                }
            }
        }
    }

    /**
     * The logo goes to a path derived from the user's library name; on download success that local
     * path is stored with the data, otherwise the data is stored as received.
     */
    fun persistBrandingData(libraryBrandingData: LibraryBrandingData) {
        runCatching {
            val localLogoUrl = getFullyQualifiedOfflineSplashScreenImageUrl(
                applicationContext,
                getUser().libraryName
            )

            val downloadSucceeded = downloadFile(File(localLogoUrl), libraryBrandingData.logoUrl)

            if (downloadSucceeded) {
                libraryBrandingDao.storeBrandingData(
                    LibraryBrandingData(
                        libraryBrandingData.backgroundColor,
                        libraryBrandingData.logoUrl,
                        localLogoUrl
                    )
                )
            } else {
                libraryBrandingDao.storeBrandingData(libraryBrandingData)
            }
        }
    }

    suspend fun recacheBrandingData() {
        runCatching {
            // Both conditions must hold; otherwise execution skips to the default branding at the
            // end.
            if (networkManager.isNetworkAvailable("") && getUser().authToken.isNotBlank()) {
                // Library branding is only fetched when the LaunchDarkly flag is on; any failure counts as off
                val flagService = featureFlagService as EmptyStrongMemoryCache
                var isCustomizationEnabled = false
                try {
                    val ldClient = flagService.weakMemoryCache as LDClient?
                    if (ldClient != null) {
                        isCustomizationEnabled = ldClient.boolVariation("release-library-branding-customization")
                    }
                } catch (e: Throwable) {
                }
                if (isCustomizationEnabled) {
                    val response = (webService as WebServiceImpl).kmmWebService.getLibraryBranding()

                    if (response is OkWithDataResponse<*>) {
                        val data = response.data as BrandingData
                        // Clearing before the assignment makes the old logo file get deleted based
                        // on the previous data rather than the new data.
                        clearBrandingData()
                        brandingData = data

                        // Only library branding is persisted; other BrandingData types are held in
                        // memory and emitted.
                        if (data is LibraryBrandingData) {
                            persistBrandingData(data)
                        }

                        _brandingDataFlow.emit(brandingData)
                        // Leaving here skips the default branding below.
                        return@runCatching
                    }
                }
            }

            // Reached when offline, when the token is blank, when the flag is off, or when the
            // response is not an OkWithDataResponse.
            brandingData = HooplaBrandingData(getUser().libraryName)
            _brandingDataFlow.emit(brandingData)
        }
    }
}
