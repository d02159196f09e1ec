/*
 * Holds one static ByteString$Companion instance, created when the class initialises.
 */
package o.com.soldavo.android.crashreporting;

import okio.ByteString$Companion;

public abstract class CrashReportingServiceFactory
{
    public static final ByteString$Companion instance;
    
    static {
        instance = new ByteString$Companion();
    }
}
