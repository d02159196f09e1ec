/*
 * Holds the launch splash screen until two signals arrive: an answer on the deep link (or a
 * 5-second fallback) and the end of the splash display time. Only then does it tell the UI
 * callback that the splash is complete. sync starts both paths. registerForDeeplinks starts the
 * Branch session and arms the fallback timer, while loadSplashScreen reads the splash config in
 * the background and asks the callback to show a themed splash. The coroutines update the shared
 * flags under one mutex. handleCallback completes only when both signals are set and no completion
 * has been sent.
 */
package com.soldavo.android.controller

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import com.soldavo.android.analytics.onAppStart
import com.soldavo.android.bean.SplashConfig
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.util.PlatformUtil
import com.soldavo.android.util.recacheSplashScreenImage
import io.branch.referral.Branch
import com.soldavo.android.dao.AppLinkPrefsDao
import com.soldavo.android.repository.LibraryBrandingRepository
import com.soldavo.android.service.Framework
import org.koin.java.KoinJavaComponent.get
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

/**
 * The defaults take the device configuration from the framework factory, run background work on
 * Dispatchers.IO and take the branding repository from Koin.
 */
class SplashScreenControllerImpl(
    private val deviceConfiguration: DeviceConfiguration = FrameworkServiceFactory.getInstance().deviceConfiguration,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val libraryBrandingRepository: LibraryBrandingRepository = get(LibraryBrandingRepository::class.java)) : SplashScreenController {

    private val mutex: Mutex = Mutex()
    private var callback: SplashScreenController.Callback? = null
    /**
     * Set by onAppLink, onNoAppLink or the 5-second fallback in registerForDeeplinks.
     */
    private var appLinkCalledBack: Boolean = false
    /**
     * Set once startSplashConfigTimeout's delay has passed.
     */
    private var splashConfigLoaded: Boolean = false
    /**
     * Keeps onSplashScreenComplete to one call per sync; the signed-out branch of loadSplashScreen
     * also sets it.
     */
    private var splashCompleted: Boolean = false

    /**
     * The fallback timer, which cancelAppLinkTimer cancels once a real deep-link answer arrives.
     */
    private var job: Job? = null

    override fun isSmartphone(): Boolean = deviceConfiguration.isSmartphone(false)

    override fun onActive(callback: SplashScreenController.Callback) {
        this.callback = callback
    }

    override fun onInactive() {
        this.callback = null
    }

    override fun onAppStart() {
        Framework.instance.businessAnalyticsService.onAppStart()
    }

    override fun recacheSplashScreen() {
        recacheSplashScreenImage()
    }

    override fun sync(launchIntent: Intent?) {
        // A completion sent while paused reached no callback, so each start may complete once.
        splashCompleted = false
        registerForDeeplinks(launchIntent)
        // A launch intent carrying URI data counts as a deep-link launch, which picks the short
        // timeout when no splash config is usable.
        loadSplashScreen(launchIntent?.data != null)
        // Nothing waits on this branding refresh.
        CoroutineScope(dispatcher).launch {
            libraryBrandingRepository.recacheBrandingData()
        }
    }

    private fun loadSplashScreen(isLoadedBecauseOfDeepLink: Boolean) {
        CoroutineScope(dispatcher).launch {
            var splashConfig: SplashConfig? = null
            // a splash config is only fetched for a signed-in user
            try {
                if (Framework.instance.user.authToken.isNotBlank()) {
                    splashConfig = AppLinkPrefsDao(5).fetchSplashConfig()
                }
                // The config is dropped if it is disabled or has a non-positive duration, or if
                // its image is uncached while offline; a throw from the fetch also leaves it null.
                if (splashConfig == null || !splashConfig.enabled || splashConfig.milliseconds <= 0) {
                    splashConfig = null
                } else if (!splashConfig.isImageCached && !Framework.instance.isNetworkAvailable()) {
                    splashConfig = null
                }
            } catch (t: Throwable) {
            }

            if (splashConfig == null && isLoadedBecauseOfDeepLink) {
                // no splash config for a deep link launch: move on after a short timeout
                startSplashConfigTimeout(1500)
            } else {
                val libraryName = Framework.instance.user.libraryName
                // The callback is called on the main thread; libraryName is read first, on the
                // background dispatcher.
                CoroutineScope(Dispatchers.Main).launch {
                    // When signed out, the splash completes at once; setting splashCompleted stops
                    // handleCallback from sending a second completion later.
                    if (Framework.instance.user.authToken.isBlank()) {
                        mutex.withLock {
                            splashCompleted = true
                        }
                        callback?.onSplashScreenComplete()
                    } else if (!PlatformUtil.isTVPlatform() && Framework.deviceConfiguration.isAppInDarkMode()) {
                        callback?.onSplashScreenLoadedForDarkTheme(libraryName)
                    } else {
                        callback?.onSplashScreenLoadedForLightTheme(splashConfig, libraryName)
                    }
                    // With no config this is 0 ms, so splashConfigLoaded is set almost at once; a
                    // config of 3000 ms holds the splash for 3 seconds.
                    startSplashConfigTimeout(splashConfig?.milliseconds ?: 0)
                }
            }
        }
    }

    private fun registerForDeeplinks(launchIntent: Intent?) {
        // If the timer is cancelled, the delay throws and is caught, so appLinkCalledBack is not
        // set from here.
        job = CoroutineScope(dispatcher).async {
            try {
                // give the deep link callback 5 seconds before moving on without it
                delay(5 * 1000)
                // treat the app link as handled in case the deep link callback never comes
                mutex.withLock {
                    appLinkCalledBack = true
                }
                handleCallback()
            } catch (t: Throwable) {
            }
        }
        val appLinkProvider = Framework.instance.appLinkProvider
        // The catch below reaches this controller's onNoAppLink through the provider's cache.
        appLinkProvider.cache = this
        try {
            Branch.sessionBuilder(null)
                .withData(launchIntent?.data)
                .withCallback(Branch.BranchReferralInitListener { referringParams, error ->
                    appLinkProvider.onInitFinished(referringParams, error)
                })
                .init()
        } catch (x: Throwable) {
            (appLinkProvider.cache as SplashScreenControllerImpl?)?.onNoAppLink()
        }
    }

    private fun startSplashConfigTimeout(milliseconds: Long) {
        CoroutineScope(dispatcher).launch {
            delay(milliseconds)
            mutex.withLock {
                splashConfigLoaded = true
            }
            handleCallback()
        }
    }

    fun onAppLink(deeplinkUri: Uri) {
        CoroutineScope(dispatcher).launch {
            // Stops the fallback so it doesn't fire after a real answer.
            cancelAppLinkTimer()
            mutex.withLock {
                appLinkCalledBack = true
            }
            // Copied first because onInactive may clear the field before the main-thread coroutine
            // runs.
            val currentCallback = callback
            if (currentCallback != null) {
                CoroutineScope(Dispatchers.Main).launch {
                    currentCallback.onLoadUri(deeplinkUri)
                }
            } else if (Framework.instance.user.authToken.isBlank()) {
                // no callback and not signed in: store the app link to handle it later
                val appLinkPrefsDao = AppLinkPrefsDao(0)
                (appLinkPrefsDao.level as SharedPreferences).edit()
                    .putString("app_link.KEY_APP_LINK", (deeplinkUri ?: Uri.EMPTY).toString()).commit()
            }
            // Completion still waits for the splash time. For example, a deep link at 1 s with a 3
            // s splash completes at 3 s.
            handleCallback()
        }
    }

    fun onNoAppLink() {
        CoroutineScope(dispatcher).launch {
            cancelAppLinkTimer()
            mutex.withLock {
                appLinkCalledBack = true
            }
            handleCallback()
        }
    }

    private fun cancelAppLinkTimer() {
        try {
            job?.cancel()
        } catch (ignored: Throwable) {
        }
        // Clearing the job makes a later call a no-op.
        job = null
    }

    private suspend fun handleCallback() {
        var doCallback: Boolean
        mutex.withLock {
            // The check and the set happen in one lock, so two concurrent callers cannot both send
            // completion.
            doCallback = appLinkCalledBack && splashConfigLoaded && !splashCompleted
            if (doCallback) {
                splashCompleted = true
            }
        }
        if (doCallback) {
            // The callback is sent on the main thread after the lock is released; if it is null by
            // then, nothing is delivered.
            CoroutineScope(Dispatchers.Main).launch {
                callback?.onSplashScreenComplete()
            }
        }
    }
}
