// Stand-in for LaunchDarkly's Android client (com.launchdarkly:launchdarkly-android-client-sdk),
// which no registry serves: written from the app's calls only. It talks to no server: a flag takes its
// value from the system property soldavo.flags (flag=value pairs split by commas, e.g.
// -Dsoldavo.flags=release-android-tv-rewrite=true), any other flag answers the default value that the
// caller passes, and tracked events go nowhere.
package com.launchdarkly.sdk.android;

import android.app.Application;

import com.launchdarkly.sdk.LDContext;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class LDClient {
    private static volatile LDClient instance;

    private LDClient() {
    }

    /**
     * Creates the shared client on the first call; later calls return it unchanged.
     */
    public static synchronized LDClient init(Application application, LDContext context) {
        if (instance == null) {
            instance = new LDClient();
        }
        return instance;
    }

    /**
     * Throws until init has run, as the real client does.
     */
    public static LDClient get() {
        LDClient client = instance;
        if (client == null) {
            throw new IllegalStateException("LDClient.get() was called before init()");
        }
        return client;
    }

    public boolean boolVariation(String flagKey, boolean defaultValue) {
        for (String pair : System.getProperty("soldavo.flags", "").split(",")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2 && keyValue[0].trim().equals(flagKey)) {
                return Boolean.parseBoolean(keyValue[1].trim());
            }
        }
        return defaultValue;
    }

    public Future<Void> identify(LDContext context) {
        return CompletableFuture.completedFuture(null);
    }

    public void track(String eventName) {
    }
}
