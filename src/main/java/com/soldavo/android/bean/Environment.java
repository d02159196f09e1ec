/*
 * Maps each deployment target to the base addresses of the services the app calls, so code holding
 * an Environment value gets every endpoint for that target from one place. Each constant supplies
 * its own body for all eleven abstract getters, and each body returns a fixed string with no
 * computation or shared state. fromName turns a stored or configured name into a constant and
 * falls back to PROD for anything it cannot match, so it never returns null.
 */
package com.soldavo.android.bean;

/**
 * Every constant must override each abstract getter declared at the bottom. Adding a getter means
 * adding a body to all six constants or the enum will not compile, and adding a constant means
 * supplying all eleven bodies.
 */
public enum Environment {

    /**
     * DEV, TEST and STAGING follow one pattern: the same service paths under a gateway host that
     * carries the environment suffix, plus separate suffixed hosts for the web, analytics and API
     * gateway addresses.
     */
    DEV {
        public String getGraphQLWS() {
            return "https://patron-api-gateway-dev.mediaapp.example/graphql";
        }

        public String getRESTWS() {
            return "https://patron-api-gateway-dev.mediaapp.example/core";
        }

        public String getHootieWS() {
            return "https://patron-api-gateway-dev.mediaapp.example/hootie";
        }

        public String getLicenseWS() {
            return "https://patron-api-gateway-dev.mediaapp.example/license";
        }

        public String getPlayBackWS() {
            return "https://patron-api-gateway-dev.mediaapp.example/play";
        }

        public String getHoldsWS() {
            return "https://patron-api-gateway-dev.mediaapp.example/holds";
        }

        // The non-production web addresses sit on a private subdomain; only PROD's web address is
        // outside it.
        public String getWWWWS() {
            return "https://www-dev.private.mediaapp.example";
        }

        public String getAnalyticsWS() {
            return "https://analytics-dev.mediaapp.example";
        }

        public String getAPIGatewayWS() {
            return "https://api-gateway-dev.mediaapp.example";
        }

        public String getBingePassWS() {
            return "https://patron-api-gateway-dev.mediaapp.example/binge";
        }

        // The DASH base ends with a slash, while every other getter returns an address without
        // one. Callers can append a path directly to this value but must add their own separator
        // to the others. DEV, TEST, STAGING and PROD all return the same DASH base.
        @Override
        public String getDASHUrl() {
            return "https://dash.mediaapp.example/";
        }
    },

    TEST {
        public String getGraphQLWS() {
            return "https://patron-api-gateway-test.mediaapp.example/graphql";
        }

        public String getRESTWS() {
            return "https://patron-api-gateway-test.mediaapp.example/core";
        }

        public String getHootieWS() {
            return "https://patron-api-gateway-test.mediaapp.example/hootie";
        }

        public String getLicenseWS() {
            return "https://patron-api-gateway-test.mediaapp.example/license";
        }

        public String getPlayBackWS() {
            return "https://patron-api-gateway-test.mediaapp.example/play";
        }

        public String getHoldsWS() {
            return "https://patron-api-gateway-test.mediaapp.example/holds";
        }

        public String getWWWWS() {
            return "https://www-test.private.mediaapp.example";
        }

        public String getAnalyticsWS() {
            return "https://analytics-test.mediaapp.example";
        }

        public String getAPIGatewayWS() {
            return "https://api-gateway-test.mediaapp.example";
        }

        public String getBingePassWS() {
            return "https://patron-api-gateway-test.mediaapp.example/binge";
        }

        @Override
        public String getDASHUrl() {
            return "https://dash.mediaapp.example/";
        }
    },

    STAGING {
        public String getGraphQLWS() {
            return "https://patron-api-gateway-staging.mediaapp.example/graphql";
        }

        public String getRESTWS() {
            return "https://patron-api-gateway-staging.mediaapp.example/core";
        }

        public String getHootieWS() {
            return "https://patron-api-gateway-staging.mediaapp.example/hootie";
        }

        public String getLicenseWS() {
            return "https://patron-api-gateway-staging.mediaapp.example/license";
        }

        public String getPlayBackWS() {
            return "https://patron-api-gateway-staging.mediaapp.example/play";
        }

        public String getHoldsWS() {
            return "https://patron-api-gateway-staging.mediaapp.example/holds";
        }

        public String getWWWWS() {
            return "https://www-staging.private.mediaapp.example";
        }

        public String getAnalyticsWS() {
            return "https://analytics-staging.mediaapp.example";
        }

        public String getAPIGatewayWS() {
            return "https://api-gateway-staging.mediaapp.example";
        }

        public String getBingePassWS() {
            return "https://patron-api-gateway-staging.mediaapp.example/binge";
        }

        @Override
        public String getDASHUrl() {
            return "https://dash.mediaapp.example/";
        }
    },


    /**
     * PROD uses the host names without any environment suffix.
     */
    PROD {
        public String getGraphQLWS() {
            return "https://patron-api-gateway.mediaapp.example/graphql";
        }

        public String getRESTWS() {
            return "https://patron-api-gateway.mediaapp.example/core";
        }

        public String getHootieWS() {
            return "https://patron-api-gateway.mediaapp.example/hootie";
        }

        public String getLicenseWS() {
            return "https://patron-api-gateway.mediaapp.example/license";
        }

        public String getPlayBackWS() {
            return "https://patron-api-gateway.mediaapp.example/play";
        }

        public String getHoldsWS() {
            return "https://patron-api-gateway.mediaapp.example/holds";
        }

        public String getWWWWS() {
            return "https://www.mediaapp.example";
        }

        public String getAnalyticsWS() {
            return "https://analytics.mediaapp.example";
        }

        public String getAPIGatewayWS() {
            return "https://api-gateway.mediaapp.example";
        }

        public String getBingePassWS() {
            return "https://patron-api-gateway.mediaapp.example/binge";
        }

        @Override
        public String getDASHUrl() {
            return "https://dash.mediaapp.example/";
        }
    },

    /**
     * MEDIA_DEV mixes hosts. REST, Hootie, license and web point to hosts specific to this target,
     * while GraphQL, playback, holds, analytics, API gateway and binge pass return exactly the DEV
     * addresses.
     */
    MEDIA_DEV {

        @Override
        public String getGraphQLWS() {
            return "https://patron-api-gateway-dev.mediaapp.example/graphql";
        }

        @Override
        public String getRESTWS() {
            return "https://patron-api-gateway-media-dev.mediaapp.example/core";
        }

        @Override
        public String getHootieWS() {
            return "https://patron-api-gateway-media-dev.mediaapp.example/hootie";
        }

        @Override
        public String getLicenseWS() {
            return "https://patron-api-gateway-media-dev.mediaapp.example/license";
        }

        @Override
        public String getPlayBackWS() {
            return "https://patron-api-gateway-dev.mediaapp.example/play";
        }

        @Override
        public String getHoldsWS() {
            return "https://patron-api-gateway-dev.mediaapp.example/holds";
        }

        @Override
        public String getWWWWS() {
            return "https://www-media-dev.private.mediaapp.example";
        }

        @Override
        public String getAnalyticsWS() {
            return "https://analytics-dev.mediaapp.example";
        }

        @Override
        public String getAPIGatewayWS() {
            return "https://api-gateway-dev.mediaapp.example";
        }

        @Override
        public String getBingePassWS() {
            return "https://patron-api-gateway-dev.mediaapp.example/binge";
        }

        // Unlike the four plain targets, the DASH base here points at a separate storage location
        // under a media-dev folder, and it still ends in a slash.
        @Override
        public String getDASHUrl() {
            return "https://s3.amazonaws.com/com.mediaapp.test/media-dev/castlabs/";
        }
    },

    /**
     * MEDIA_TEST mirrors MEDIA_DEV against the TEST hosts. REST, Hootie, license and web use
     * media-test hosts, the remaining service addresses equal TEST's, and DASH points at its own
     * storage folder.
     */
    MEDIA_TEST {

        @Override
        public String getGraphQLWS() {
            return "https://patron-api-gateway-test.mediaapp.example/graphql";
        }

        @Override
        public String getRESTWS() {
            return "https://patron-api-gateway-media-test.mediaapp.example/core";
        }

        @Override
        public String getHootieWS() {
            return "https://patron-api-gateway-media-test.mediaapp.example/hootie";
        }

        @Override
        public String getLicenseWS() {
            return "https://patron-api-gateway-media-test.mediaapp.example/license";
        }

        @Override
        public String getPlayBackWS() {
            return "https://patron-api-gateway-test.mediaapp.example/play";
        }

        @Override
        public String getHoldsWS() {
            return "https://patron-api-gateway-test.mediaapp.example/holds";
        }

        @Override
        public String getWWWWS() {
            return "https://www-media-test.private.mediaapp.example";
        }

        @Override
        public String getAnalyticsWS() {
            return "https://analytics-test.mediaapp.example";
        }

        @Override
        public String getAPIGatewayWS() {
            return "https://api-gateway-test.mediaapp.example";
        }

        @Override
        public String getBingePassWS() {
            return "https://patron-api-gateway-test.mediaapp.example/binge";
        }

        @Override
        public String getDASHUrl() {
            return "https://s3.amazonaws.com/com.mediaapp.test/media-test/castlabs/";
        }
    };

    /**
     * The getters return base addresses only, with no per-request parts.
     */
    public abstract String getGraphQLWS();

    public abstract String getRESTWS();

    public abstract String getHootieWS();

    public abstract String getLicenseWS();

    public abstract String getPlayBackWS();

    public abstract String getHoldsWS();

    public abstract String getWWWWS();

    public abstract String getAnalyticsWS();

    public abstract String getAPIGatewayWS();

    public abstract String getBingePassWS();

    public abstract String getDASHUrl();

    /**
     * Looks up a constant by its exact, case-sensitive name. For example, "STAGING" gives STAGING,
     * but "staging", an unmatched string or null all give PROD.
     */
    public static Environment fromName(String name) {
        try {
            // valueOf throws IllegalArgumentException for an unmatched name and
            // NullPointerException for null. Catching Throwable turns both into the PROD fallback,
            // so an unmatched setting resolves to production addresses instead of raising.
            return Environment.valueOf(name);
        } catch (Throwable e) {
            return PROD;
        }
    }

}
