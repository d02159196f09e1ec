/*
 * Top-level helper that sends a screen name to the framework service's trackShowView.
 */
@file:JvmName("AnalyticsControllerImplKt")

package com.soldavo.android.controller

import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

fun trackScreenView(screenName: String) {
    FrameworkServiceFactory.getInstance().trackShowView(screenName)
}
