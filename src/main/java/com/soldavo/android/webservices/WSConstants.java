package com.soldavo.android.webservices;

import com.soldavo.android.util.PlatformUtil;

public abstract class WSConstants {
    public static final String USER_AGENT;

    static {
        String str;
        if (PlatformUtil.isTVPlatform()) {
            str = "Hoopla Fire TV/";
        } else {
            str = "Hoopla Amazon/";
        }
        USER_AGENT = str + "4.84.3";
    }
}
