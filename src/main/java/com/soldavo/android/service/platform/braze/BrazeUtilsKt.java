/*
 * Builds the default Braze configuration: an API key picked by the app's environment, a custom
 * endpoint, automatic push deep link handling and ADM messaging registration. It returns the
 * builder unbuilt, so callers can add settings before building.
 */
package com.soldavo.android.service.platform.braze;

import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;

import com.braze.configuration.BrazeConfig;
import com.soldavo.android.app.App;
import com.soldavo.android.bean.Environment;

public abstract class BrazeUtilsKt {
    public static final BrazeConfig.Builder getDefaultBrazeConfig() {
        BrazeConfig.Builder builder = new BrazeConfig.Builder();
        FrameworkServiceFactory.getInstance().getClass();
        String apiKey = "BRAZE_API_KEY_DEFAULT";
        // App.instance must already exist here; a null environment keeps the default key.
        Environment environment = App.instance.environment;
        if (environment != null) {
            // Pick the API key for the current environment, falling back to the default one.
            switch (BrazeUtilsKt$WhenMappings.$EnumSwitchMapping$0[environment.ordinal()]) {
                // Case 1 is PROD and case 2 is STAGING, per the WhenMappings table.
                case 1:
                    apiKey = "BRAZE_API_KEY_PROD";
                    break;
                case 2:
                    apiKey = "BRAZE_API_KEY_STAGING";
                    break;
                default:
                    break;
            }
        }
        return builder.setApiKey(apiKey).setCustomEndpoint("sdk-endpoint.example")
                .setHandlePushDeepLinksAutomatically(true).setAdmMessagingRegistrationEnabled(true);
    }
}
