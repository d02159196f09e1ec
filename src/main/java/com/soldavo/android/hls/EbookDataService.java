/*
 * Storage contract for ebook data kept per content key: the book itself, chapter pagination, the
 * last reading location and bookmarks. Alongside these, it keeps offline records of positions and
 * of bookmark creations and deletions, which EbookDataSyncable later reads back and uploads.
 */
package com.soldavo.android.hls;

import com.soldavo.android.bean.ebook.Chapter;
import com.soldavo.android.bean.ebook.Ebook;
import com.soldavo.android.bean.ebook.Location;

import java.util.List;

public interface EbookDataService extends DataService
{
    void storeBook(Ebook ebook, String contentKey);

    Ebook getBook(String contentKey, boolean stripContent);

    void storePagination(List<Chapter> chapters, String contentKey, boolean allowOverwrite);

    void clearPagination();

    Location getLastLocation(String contentKey);

    /**
     * EbookDataSyncable passes true here and in the two offline bookmark lookups below, and treats
     * a null result as nothing to upload.
     */
    List<Location> getAllOfflineLastLocations(boolean federated);

    void storeLastLocation(String contentKey, Location lastLocation);

    void storeLastLocationOffline(String contentKey, Location lastLocation);

    List<Location> getBookmarks(String contentKey);

    List<Location> getAllOfflineCreatedBookmarks(boolean federated);

    List<Location> getAllOfflineDeletedBookmarks(boolean federated);

    void storeBookmark(String contentKey, Location location);

    void storeBookmarks(String contentKey, List<Location> bookmarks);

    void deleteBookmark(String contentKey, Location location);

    void deleteBookmarks(String contentKey);

    void storeOfflineModifiedBookmark(String contentKey, Location location, boolean toDelete);
}
