/*
 * Declares how a comic's last reading location is read and saved for each content id, with a
 * separate save path for when the device is offline.
 */
package com.soldavo.android.hls;

import com.soldavo.android.bean.Comic;

public interface ComicDataService extends DataService {
    Comic.Location getLastLocation(String contentId);
    void storeLastLocation(String contentId, Comic.Location location);
    void storeLastLocationOffline(String contentId, Comic.Location location);
}
