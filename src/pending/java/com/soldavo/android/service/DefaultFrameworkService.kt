package com.soldavo.android.service

import com.bumptech.glide.`GlideBuilder$1`
import com.soldavo.android.app.App
import com.soldavo.android.bean.AvailabilityFilterInfo
import com.soldavo.android.webservices.HttpClientFactory
import java.io.Serializable
import kotlinx.coroutines.runBlocking

class DefaultFrameworkService : Serializable {

    @JvmField
    var availabilityFilterInfo: AvailabilityFilterInfo? = null

    companion object {
        @JvmStatic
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

        @JvmStatic
        fun getString(resId: Int): String {
            return App.instance.getString(resId)
        }

        @JvmStatic
        fun getString(resId: Int, vararg formatArgs: Any?): String {
            return App.instance.getString(resId, *formatArgs)
        }

        @JvmStatic
        fun getAuthenticationManager() = `GlideBuilder$1`(25)
    }
}
