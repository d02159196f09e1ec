/*
 * Declares storage for bookmarks keyed by content id and second offset, plus a separate list of
 * bookmarks recorded as deleted while offline.
 */
package com.soldavo.android.hls;

import com.soldavo.android.bean.Bookmark;

import java.util.List;

public interface BookmarkDataService extends DataService
{
    void store(String contentId, int seconds);
    List<Bookmark> fetchAll();
    void delete(String contentId, int seconds);
    void delete(String contentId);

    void storeOfflineDeletedBookmark(String contentId, int seconds);
    List<Bookmark> fetchAllOfflineDeletedBookmarks(boolean obfuscated);
}
