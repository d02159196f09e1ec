package com.soldavo.android.crashreporting;

import org.jdom2.output.Format$1;

public abstract class CrashReportingServiceFactory {
    /**
     * One shared instance created at class load; the field is final, so it is never replaced.
     */
    public static final Format$1 instance = new Format$1();
}
