package com.soldavo.android.app

import com.google.firebase.FirebaseApp
import com.soldavo.android.compose.tv.ComposeTvFrameworkImpl
import com.soldavo.android.crashreporting.CrashReportingServiceFactory
import com.soldavo.android.feature.termsofuse.PlayerTermsViewModel
import com.soldavo.android.feature.termsofuse.TermsOfUseViewModel
import com.soldavo.android.repository.LibraryBrandingRepository
import com.soldavo.android.service.Framework
import com.soldavo.android.service.platform.analytics.FirebaseAppAnalyticsService
import com.soldavo.android.webservices.manager.WebService
import org.koin.core.context.startKoin
import org.koin.dsl.module

/**
 * Starts what the app needs before its screens run: crash reporting, Firebase and its analytics,
 * and Koin, which hands out the web service and the repositories that screens get with
 * get(X::class.java), and the terms view models that screens get with `by viewModel()`. Framework itself (with the feature-flag client) is built on the first read
 * of Framework.instance. Firebase starts only where the app carries its options (initializeApp
 * answers null otherwise).
 */
fun startServices(app: App) {
    CrashReportingServiceFactory.instance.onApplicationCreated(app)
    FirebaseApp.initializeApp(app)
    FirebaseAppAnalyticsService().onApplicationCreated(app)
    startKoin {
        modules(module {
            single<WebService> { Framework.instance.webService }
            single<LibraryBrandingRepository> { Framework.instance.brandingRepository }
            single {
                val framework = Framework.instance
                ComposeTvFrameworkImpl(framework.webService, framework.businessAnalyticsService, framework.networkManager)
            }
            factory { TermsOfUseViewModel(Framework.instance.termsRepository) }
            factory { PlayerTermsViewModel() }
        })
    }
}
