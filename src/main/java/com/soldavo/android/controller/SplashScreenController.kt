package com.soldavo.android.controller

import android.content.Intent
import android.net.Uri
import com.soldavo.android.bean.SplashConfig

interface SplashScreenController : Controller<SplashScreenController.Callback> {

    fun isSmartphone(): Boolean

    fun onAppStart()

    fun recacheSplashScreen()

    /**
     * Starts the app-link session and the splash screen load for the launch intent.
     */
    fun sync(launchIntent: Intent?)

    interface Callback {
        fun onSplashScreenLoadedForDarkTheme(libraryName: String)
        fun onSplashScreenLoadedForLightTheme(splashConfig: SplashConfig?, libraryName: String)
        fun onLoadUri(uri: Uri)
        fun onSplashScreenComplete()
    }
}
