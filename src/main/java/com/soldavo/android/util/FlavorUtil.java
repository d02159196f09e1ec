/*
 * Builds a market: URI that points at this app's own store listing, keyed by its package name.
 */
package com.soldavo.android.util;

import android.content.Context;
import android.net.Uri;

public final class FlavorUtil {

  public static Uri getAppStoreUri(Context context) {

    return Uri.parse("market://details?id=" + context.getPackageName());
  }
}
