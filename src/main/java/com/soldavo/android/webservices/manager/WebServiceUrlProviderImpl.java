/*
 * Resolves the nine service base URLs once, at construction. They come either all from the
 * Environment or all from the local server property, with a fixed path per service.
 */
package com.soldavo.android.webservices.manager;

import com.soldavo.android.bean.Environment;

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

    /**
     * A system property read at start that points every base at one server of this machine instead of the
     * Environment's hosts, e.g. http://127.0.0.1:8080 for the stand-in server in stubs/server.
     */
    public static final String LOCAL_SERVER_PROPERTY = "soldavo.server";

    public WebServiceUrlProviderImpl(Environment environment) {
        // The property is read at each construction, so setting it later affects only instances
        // built afterwards. When it is set, environment is never read and may even be null.
        String local = System.getProperty(LOCAL_SERVER_PROPERTY);
        // The property value is joined to each suffix as it stands, so a value of base gives
        // base/gateway, and a value ending in a slash gives base//gateway.
        this.gatewayBaseUrl = local != null ? local + "/gateway" : environment.getAPIGatewayWS();
        this.graphQLBaseUrl = local != null ? local + "/graphql" : environment.getGraphQLWS();
        this.restBaseUrl = local != null ? local + "/core" : environment.getRESTWS();
        this.licenseBaseUrl = local != null ? local + "/license" : environment.getLicenseWS();
        this.playbackBaseUrl = local != null ? local + "/play" : environment.getPlayBackWS();
        this.holdsBaseUrl = local != null ? local + "/holds" : environment.getHoldsWS();
        this.bingeBaseUrl = local != null ? local + "/binge" : environment.getBingePassWS();
        this.analyticsBaseUrl = local != null ? local + "/analytics" : environment.getAnalyticsWS();
        this.hootieBaseUrl = local != null ? local + "/hootie" : environment.getHootieWS();
    }
}
