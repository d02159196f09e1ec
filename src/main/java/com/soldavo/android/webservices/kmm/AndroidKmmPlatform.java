/*
 * Builds the platform delegates used by the KMM library (database, HTTP client and logger) and
 * translates the app's Environment into KMMEnvironment.
 */
package com.soldavo.android.webservices.kmm;

import com.soldavo.android.app.App;
import com.soldavo.android.bean.Environment;
import com.soldavo.android.service.Framework;
import com.soldavo.kmm.library.model.KMMEnvironment;

public final class AndroidKmmPlatform {
    public final AndroidKmmDatabaseDelegate dbDelegate;
    public final AndroidKmmHttpClientDelegate httpClientDelegate;
    public final AndroidKmmLoggerDelegate loggerDelegate;

    public AndroidKmmPlatform() {
        App applicationContext = Framework.getApplicationContext();
        // Building the platform opens or creates the KMM_DB database on the application context
        // straight away.
        dbDelegate = new AndroidKmmDatabaseDelegate(applicationContext);
        httpClientDelegate = new AndroidKmmHttpClientDelegate();
        loggerDelegate = new AndroidKmmLoggerDelegate();
    }

    /**
     * Reads Framework.instance.appEnvironment on every call. Each of the five known values maps to
     * the KMMEnvironment of the same name, and any other value falls back to STAGING. A null
     * environment throws NullPointerException from the switch.
     */
    public static KMMEnvironment getEnvironment() {
        switch (Framework.instance.appEnvironment) {
            case DEV:
                return KMMEnvironment.DEV;
            case STAGING:
                return KMMEnvironment.STAGING;
            case PROD:
                return KMMEnvironment.PROD;
            case MEDIA_DEV:
                return KMMEnvironment.MEDIA_DEV;
            case MEDIA_TEST:
                return KMMEnvironment.MEDIA_TEST;
            default:
                return KMMEnvironment.STAGING;
        }
    }
}
