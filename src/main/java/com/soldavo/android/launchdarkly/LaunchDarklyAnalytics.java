/*
 * Sends a named custom event through a LaunchDarkly client; with no client, or when tracking
 * throws, the event is dropped without error.
 */
package com.soldavo.android.launchdarkly;

import com.launchdarkly.sdk.android.LDClient;

public final class LaunchDarklyAnalytics {
    public LDClient client;

    public LaunchDarklyAnalytics(LDClient client) {
        this.client = client;
    }

    public final void logGenericCustomWithEventName(String eventName) {
        try {
            LDClient ldClient = this.client;
            if (ldClient != null) {
                ldClient.track(eventName);
            }
        } catch (Throwable ignored) {
        }
    }
}
