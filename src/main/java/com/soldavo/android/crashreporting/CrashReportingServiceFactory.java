/*
 * Holds the one crash reporting service, a BugsnagCrashReportingService built when the class
 * loads.
 */
package com.soldavo.android.crashreporting;

public abstract class CrashReportingServiceFactory {
    public static final CrashReportingService instance = new BugsnagCrashReportingService();
}
