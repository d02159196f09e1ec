package com.soldavo.android.ws.client;

/**
 * Platform name sent in the "os" (and "app") request headers. The code names no platform value
 * other than "ANDROID".
 */
public final class WSPlatformConstants {
    private WSPlatformConstants() {
    }

    public static String getAppName() {
        return "ANDROID";
    }
}
