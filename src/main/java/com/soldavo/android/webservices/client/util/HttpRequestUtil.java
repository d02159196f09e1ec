/*
 * Adds device and environment details to a request parameter map. Fixed app and build values are
 * added first, then carrier name, free storage and free memory. Each of those last three sits in
 * its own try block, so a failure leaves only its key out.
 */
package com.soldavo.android.webservices.client.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.soldavo.android.service.factory.v4.FrameworkServiceFactory;
import com.soldavo.android.ws.client.WSPlatformConstants;

import java.io.File;
import java.util.Map;

public class HttpRequestUtil {

    public static void addDeviceMetricsTo(final Map<String, String> params) {
        final Context context = FrameworkServiceFactory.getInstance().getContext();
        params.put("os", WSPlatformConstants.getAppName());
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("hooplaVersion", "4.68");
        params.put("deviceModel", Build.MODEL);
        params.put("deviceVersion", Build.DEVICE);
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM operator name wins; the network operator name is used only when the SIM name
            // is empty, and no key is added when both are empty.
            if (!TextUtils.isEmpty(manager.getSimOperatorName())) {
                params.put("serviceProvider", manager.getSimOperatorName());
            } else if (!TextUtils.isEmpty(manager.getNetworkOperatorName())) {
                params.put("serviceProvider", manager.getNetworkOperatorName());
            }
        } catch (Throwable t) {

        }
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            // The block values are held as long, so the product does not overflow int; e.g.
            // 2,000,000 blocks of 4096 bytes give "7812 MB".
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            params.put("freeStorage", String.valueOf(availableBlocks * blockSize / 1048576) + " MB");
        } catch (Throwable t) {
        }
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo miActivityManager = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(miActivityManager);
            // availMem is in bytes; dividing by 1048576 truncates to whole MB, e.g. 3,221,225,472
            // bytes gives "3072 MB".
            params.put("freeMemory", String.valueOf(miActivityManager.availMem / 1048576) + " MB");
        } catch (Throwable t) {
        }
    }

}
