package com.soldavo.android.service;

import android.content.Context;

import com.soldavo.android.auth.AuthenticationManager;
import com.soldavo.android.bean.AvailabilityFilterInfo;
import com.soldavo.android.bean.Environment;
import com.soldavo.android.bean.v4.User;
import com.soldavo.android.crashreporting.CrashReportingService;
import com.soldavo.android.service.branchio.BranchIOService;
import com.soldavo.android.ui.ebook.presenter.reflowable.EbookDataManager;
import com.soldavo.android.util.DeviceConfiguration;

/**
 * Single entry point for app-wide services, configuration, user state and the Android context.
 */
public interface FrameworkService {

    String getDASHUrl();

    String getWWWWS();

    AuthenticationManager getAuthenticationManager();

    User getUser();

    /**
     * Both deep-link getters return a BranchIOService, so callers must pick the getter for the
     * role they need.
     */
    BranchIOService getDeepLinkingAnalyticsService();

    BranchIOService getCustomDeeplinkLookUpService();

    MarketingAnalyticsService getMarketingAnalyticsService();

    CrashReportingService getCrashReportingService();

    AvailabilityFilterInfo getAvailabilityFilterInfo();

    void setAvailabilityFilterInfo(AvailabilityFilterInfo availabilityFilterInfo);

    /**
     * Both overloads take an Android string resource ID.
     */
    String getString(int resourceID);

    String getString(int resourceID, Object... arguments);

    DeviceConfiguration getDeviceConfiguration();

    void deleteHTTPCache();

    PlatformServices getPlatformServices();

    EbookDataManager getEbookDataManager();

    Context getContext();

    Environment getEnvironment();
}
