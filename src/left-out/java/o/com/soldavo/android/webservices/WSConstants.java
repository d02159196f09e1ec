/*
 * Builds the User-Agent string once at class load, picking the TV or non-TV prefix by platform.
 */
package o.com.soldavo.android.webservices;

import com.soldavo.android.util.PlatformUtil;

public abstract class WSConstants {
    public static final String USER_AGENT = ((!PlatformUtil.isTVPlatform() ? "Hoopla Android/" : "Hoopla Android TV/") + "4.86");
}
