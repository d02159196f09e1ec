package com.soldavo.android.service

import android.content.Context
import com.soldavo.android.app.App
import com.soldavo.android.auth.AuthenticationManager
import com.soldavo.android.auth.AuthenticationManagerImpl
import com.soldavo.android.bean.AvailabilityFilterInfo
import com.soldavo.android.bean.Environment
import com.soldavo.android.bean.v4.User
import com.soldavo.android.crashreporting.CrashReportingService
import com.soldavo.android.crashreporting.CrashReportingServiceFactory
import com.soldavo.android.service.branchio.BranchIOService
import com.soldavo.android.service.platform.PlatformServicesImpl
import com.soldavo.android.ui.ebook.presenter.reflowable.EbookDataManager
import com.soldavo.android.ui.ebook.presenter.reflowable.EbookDataManagerImpl
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.webservices.HttpClientFactory
import java.io.Serializable
import kotlinx.coroutines.runBlocking

class DefaultFrameworkService : FrameworkService, Serializable {

    private var availabilityFilterInfo: AvailabilityFilterInfo? = null

    override fun getAvailabilityFilterInfo(): AvailabilityFilterInfo? = availabilityFilterInfo

    override fun setAvailabilityFilterInfo(availabilityFilterInfo: AvailabilityFilterInfo?) {
        this.availabilityFilterInfo = availabilityFilterInfo
    }

    override fun getDASHUrl(): String = App.getInstance().getDASHUrl()

    override fun getWWWWS(): String = App.getInstance().getWWWWS()

    override fun getAuthenticationManager(): AuthenticationManager = Companion.getAuthenticationManager()

    override fun getUser(): User? = Framework.instance.user

    override fun getDeepLinkingAnalyticsService(): BranchIOService = Framework.instance.marketingAnalyticsService

    override fun getCustomDeeplinkLookUpService(): BranchIOService = Framework.instance.marketingAnalyticsService

    override fun getMarketingAnalyticsService(): MarketingAnalyticsService = Framework.instance.marketingAnalyticsService

    override fun getCrashReportingService(): CrashReportingService = CrashReportingServiceFactory.instance

    override fun getString(resourceID: Int): String = Companion.getString(resourceID)

    override fun getString(resourceID: Int, vararg arguments: Any?): String = Companion.getString(resourceID, *arguments)

    override fun getDeviceConfiguration(): DeviceConfiguration = App.getInstance().deviceConfiguration

    override fun deleteHTTPCache() = Companion.deleteHTTPCache()

    override fun getPlatformServices(): PlatformServices = PlatformServicesImpl()

    override fun getEbookDataManager(): EbookDataManager = EbookDataManagerImpl(Framework.instance.webService)

    override fun getContext(): Context = App.getInstance()

    override fun getEnvironment(): Environment = App.getInstance().environment

    companion object {
        fun deleteHTTPCache() {
            val httpClient = HttpClientFactory.instance

            try {
                // Blocks the calling thread until the cache is deleted. Any failure, even an
                // Error, is swallowed, so the call never throws and gives no sign whether deletion
                // happened.
                runBlocking { httpClient.deleteCache() }
            } catch (e: Throwable) {
                // ignore
            }
        }

        fun getString(resId: Int): String {
            return App.instance.getString(resId)
        }

        fun getString(resId: Int, vararg formatArgs: Any?): String {
            return App.instance.getString(resId, *formatArgs)
        }

        fun getAuthenticationManager() = AuthenticationManagerImpl()
    }
}
