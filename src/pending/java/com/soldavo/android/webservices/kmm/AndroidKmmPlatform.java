package com.soldavo.android.webservices.kmm;

import com.soldavo.android.crashreporting.bugsnag.DebugLogger;
import com.bugsnag.android.NoopLogger;
import com.soldavo.android.app.App;
import com.soldavo.android.bean.Environment;
import com.soldavo.android.service.Framework;
import com.soldavo.kmm.library.model.KMMEnvironment;

import kotlin.UNINITIALIZED_VALUE;

import kotlinx.coroutines.Job;

import okio.AsyncTimeout$Companion;
import okio.Options$Companion;
import okio.Utf8;

public final class AndroidKmmPlatform {
    public final AndroidKmmDatabaseDelegate dbDelegate;
    public final UNINITIALIZED_VALUE dateTimeDelegate;
    public final DebugLogger featureFlagDelegate;
    public final AndroidKmmHttpClientDelegate httpClientDelegate;
    public final NoopLogger loggerDelegate;
    public final Job.Key platformInfoDelegate;
    public final AsyncTimeout$Companion stringUtilsDelegate;
    public final Options$Companion userDatabaseDelegate;

    /**
     * Builds every delegate at construction, including opening KMM_DB, so constructing this does
     * disk work.
     */
    public AndroidKmmPlatform() {
        App applicationContext = Framework.getApplicationContext();
        dbDelegate = new AndroidKmmDatabaseDelegate(applicationContext);
        dateTimeDelegate = new UNINITIALIZED_VALUE();
        featureFlagDelegate = new DebugLogger();
        httpClientDelegate = new AndroidKmmHttpClientDelegate();
        loggerDelegate = new NoopLogger();
        platformInfoDelegate = new Job.Key();
        stringUtilsDelegate = new AsyncTimeout$Companion();
        userDatabaseDelegate = new Options$Companion();
    }

    /**
     * Maps the app environment one to one onto KMMEnvironment.
     */
    public static KMMEnvironment getEnvironment() {
        Object value = Framework.instance.appEnvironment$delegate.getValue();
        Utf8.checkNotNullExpressionValue("<get-appEnvironment>(...)", value);
        switch ((Environment) value) {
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
            // Any unlisted value falls back to STAGING, not PROD.
            default:
                return KMMEnvironment.STAGING;
        }
    }
}
