/*
 * Builds a welcome controller that takes its business analytics service from the shared Framework
 * instance and keeps it in a final field.
 */
package com.soldavo.android.controller;

import com.soldavo.android.analytics.BusinessAnalyticsService;
import com.soldavo.android.analytics.BusinessAnalyticsServiceImpl;
import com.soldavo.android.service.Framework;

import kotlin.jvm.internal.Intrinsics;

public final class WelcomeControllerImpl implements WelcomeController {
    public final BusinessAnalyticsService businessAnalyticsService;

    public WelcomeControllerImpl() {
        BusinessAnalyticsServiceImpl businessAnalyticsService = Framework.instance.businessAnalyticsService;
        // Throws if the framework's service is null, so construction fails at once instead of
        // storing null.
        Intrinsics.checkNotNullParameter(businessAnalyticsService, "businessAnalyticsService");
        this.businessAnalyticsService = businessAnalyticsService;
    }
}
