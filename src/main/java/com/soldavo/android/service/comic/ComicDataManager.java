/*
 * Declares reading and saving the latest reading location of a comic by content id.
 */
package com.soldavo.android.service.comic;

import com.soldavo.android.bean.Comic;

public interface ComicDataManager {
    Comic.Location retrieveLatestLocation(String contentId);
    void storeLatestLocation(String contentId, Comic.Location latestLocation);
}
