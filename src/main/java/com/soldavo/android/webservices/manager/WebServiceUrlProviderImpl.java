package com.soldavo.android.webservices.manager;

import com.soldavo.android.bean.Environment;

/**
 * Reads every base URL from the Environment once, in the constructor. An existing instance does
 * not pick up later changes in what Environment returns.
 */
public final class WebServiceUrlProviderImpl {
    public final String analyticsBaseUrl;
    public final String bingeBaseUrl;
    public final String gatewayBaseUrl;
    public final String graphQLBaseUrl;
    public final String hootieBaseUrl;
    public final String holdsBaseUrl;
    public final String licenseBaseUrl;
    public final String playbackBaseUrl;
    public final String restBaseUrl;

    public WebServiceUrlProviderImpl(Environment environment) {
        this.gatewayBaseUrl = environment.getAPIGatewayWS();
        this.graphQLBaseUrl = environment.getGraphQLWS();
        this.restBaseUrl = environment.getRESTWS();
        this.licenseBaseUrl = environment.getLicenseWS();
        this.playbackBaseUrl = environment.getPlayBackWS();
        this.holdsBaseUrl = environment.getHoldsWS();
        this.bingeBaseUrl = environment.getBingePassWS();
        this.analyticsBaseUrl = environment.getAnalyticsWS();
        this.hootieBaseUrl = environment.getHootieWS();
    }
}
