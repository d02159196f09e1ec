package com.soldavo.android.util

import android.content.Context
import com.soldavo.android.bean.Environment
import com.soldavo.android.webservices.manager.WebServiceUrlProviderImpl
import java.io.File

object SplashScreenUtil {

    @JvmStatic
    fun getFullyQualifiedSplashScreenImageUrl(environment: Environment, filename: String): String {
        var url: String = filename
        try {
            // Uses the lowercased environment name as a path segment; on failure the bare filename
            // is returned. The soldavo.server setting points it at that server's splash images.
            val local = System.getProperty(WebServiceUrlProviderImpl.LOCAL_SERVER_PROPERTY)
            url = if (local != null) "$local/dash/splash/$filename"
            else "https://splash.library-app.example/${environment.name.lowercase()}/$filename"
        } catch (t: Throwable) {
        }

        return url
    }

    @JvmStatic
    fun getFullyQualifiedOfflineSplashScreenImageUrl(context: Context, filename: String): String {
        // Offline copies are read from the app-specific external files directory.
        return File(context.getExternalFilesDir(null), filename).absolutePath
    }
}
