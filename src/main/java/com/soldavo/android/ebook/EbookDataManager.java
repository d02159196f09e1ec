/*
 * Contract for reading and storing a title's latest reading position and its list of bookmark
 * locations.
 */
package com.soldavo.android.ebook;

import com.soldavo.android.bean.ebook.Location;

import java.util.List;

public interface EbookDataManager
{
    Location retrieveLatestLocation(String titleId);
    void storeLatestLocation(String titleId, Location location, boolean fixedLayout);
    List<Location> retrieveBookmarks(String titleId);
    List<Location> updateBookmark(String titleId, Location bookmarkLocation, boolean delete);
}
