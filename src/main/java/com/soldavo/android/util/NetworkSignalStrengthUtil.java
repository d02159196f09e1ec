/*
 * Reports whether the current Wi-Fi signal falls in the lowest of ten levels.
 */
package com.soldavo.android.util;

import android.net.wifi.WifiManager;

public final class NetworkSignalStrengthUtil {

    public static boolean isSignalStrengthWeak(WifiManager wifiManager) {
        int numberOfLevels = 10;
        int rssi = wifiManager.getConnectionInfo().getRssi();
        // Levels run 0 to 9, so only level 0 counts as weak.
        int level = WifiManager.calculateSignalLevel(rssi, numberOfLevels);

        return (level <= 0);
    }
}
