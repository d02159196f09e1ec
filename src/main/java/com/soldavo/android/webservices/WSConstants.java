/*
 * Builds the user-agent string once, when the class first loads, as a platform-dependent prefix
 * followed by a fixed version suffix.
 */
package com.soldavo.android.webservices;

import com.soldavo.android.util.PlatformUtil;

public abstract class WSConstants {
    public static final String USER_AGENT;

    static {
        String platformPrefix;
        if (PlatformUtil.isTVPlatform()) {
            platformPrefix = "Hoopla Fire TV/";
        } else {
            platformPrefix = "Hoopla Amazon/";
        }
        USER_AGENT = platformPrefix + "4.84.3";
    }
}
