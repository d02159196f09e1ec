/*
 * Holds a public limit of three license-request retries and one private preferences-file name.
 */
package com.soldavo.android.dash;

public final class DashLicenseManagerKt {

  public static final int LICENSE_REQUEST_MAX_RETRIES = 3;

  private static final String LEGACY_PREFS_NAME = "castlabs.offline.keys";

}
