package com.soldavo.kmm.library;

import com.soldavo.android.webservices.manager.WebServiceUrlProviderImpl;
import com.soldavo.kmm.library.model.KMMEnvironment;

/**
 * The patron API gateway root per environment (the same hosts as the app's Environment); the
 * library's services append /core, /graphql, /holds or /license.
 */
public final class KMMUrlFactory {
    private KMMUrlFactory() {
    }

    public static String getPatronApiGatewayUrl(KMMEnvironment environment) {
        // The same system property that points the app's own services at one local server.
        String local = System.getProperty(WebServiceUrlProviderImpl.LOCAL_SERVER_PROPERTY);
        if (local != null) {
            return local;
        }
        switch (environment) {
            case DEV:
                return "https://patron-api-gateway-dev.mediaapp.example";
            case MEDIA_DEV:
                return "https://patron-api-gateway-media-dev.mediaapp.example";
            case MEDIA_TEST:
                return "https://patron-api-gateway-media-test.mediaapp.example";
            case STAGING:
                return "https://patron-api-gateway-staging.mediaapp.example";
            default:
                return "https://patron-api-gateway.mediaapp.example";
        }
    }
}
