/*
 * Home screen controller that takes its feature flag, flag client and analytics services from the
 * shared Framework instance when it is built. The getChatAssistantIcon and sync extensions run
 * their work on its dispatcher and report to the optional HomeActivity callback.
 */
package com.soldavo.android.controller

import com.soldavo.android.ui.activity.HomeActivity
import com.soldavo.android.launchdarkly.LaunchDarklyClient
import com.soldavo.android.analytics.BusinessAnalyticsService
import com.soldavo.android.service.FeatureFlagService
import com.soldavo.android.service.Framework
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class MainControllerImpl : Controller<HomeActivity> {

    val featureFlagService: FeatureFlagService

    val featureFlagClientService: LaunchDarklyClient

    val businessAnalyticsService: BusinessAnalyticsService

    init {
        val framework = Framework.instance
        featureFlagService = framework.featureFlagService
        featureFlagClientService = framework.featureFlagServiceClientInstance
        businessAnalyticsService = framework.businessAnalyticsService
    }

    /**
     * Both extensions use this IO dispatcher, which keeps preference reads and flag evaluation off
     * the main thread.
     */
    val dispatcher: CoroutineDispatcher = Dispatchers.IO

    var callback: HomeActivity? = null

    override fun onInactive() {
        throw NullPointerException()
    }
}
