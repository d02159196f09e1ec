package com.soldavo.android.util

import android.content.Context
import com.soldavo.android.bean.Environment
import java.io.File

object SplashScreenUtil {

    @JvmStatic
    fun getFullyQualifiedSplashScreenImageUrl(environment: Environment, filename: String): String {
        var url: String = filename
        try {
            // Uses the lowercased environment name as a path segment; on failure the bare filename
            // is returned.
            url = "https://splash.library-app.example/${environment.name.lowercase()}/$filename"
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
