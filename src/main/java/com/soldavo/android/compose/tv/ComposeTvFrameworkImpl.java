/*
 * Holds the WebService given at construction. HomeViewModelFactory passes this object to every
 * view model it builds.
 */
package com.soldavo.android.compose.tv;

import com.soldavo.android.analytics.BusinessAnalyticsService;
import com.soldavo.android.network.NetworkManager;
import com.soldavo.android.webservices.manager.WebService;

public final class ComposeTvFrameworkImpl {
    public final WebService webService;

    /**
     * Only webService is stored. The analytics and network arguments are accepted but not kept.
     */
    public ComposeTvFrameworkImpl(WebService webService, BusinessAnalyticsService businessAnalyticsService, NetworkManager networkManager) {
        this.webService = webService;
    }
}
