/*
 * Pushes audiobook bookmarks to the server. First every stored bookmark is sent as an update, then
 * each bookmark deleted while offline is sent as a deletion. Both lists must be non-null, since
 * size() is called on them directly.
 */
package com.soldavo.android.service.sync;

import com.soldavo.android.bean.Bookmark;
import com.soldavo.android.hls.BookmarkDataService;
import com.soldavo.android.service.DefaultFrameworkService;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.service.factory.FrameworkServiceFactory;
import com.soldavo.android.webservices.manager.playback.PlaybackWSManager;

import java.util.List;

public final class AudiobookBookmarksSyncable implements OfflineSyncable
{
    @Override
    public final void sync()
    {
        new FrameworkServiceFactory();
        FrameworkService frameworkService = new DefaultFrameworkService();
        BookmarkDataService bookmarkDataService = frameworkService.getBookmarkDataService();
        PlaybackWSManager playbackWSManager = frameworkService.getPlaybackWSManager();

        // update all
        List<Bookmark> bookmarks = bookmarkDataService.fetchAll();
        if (bookmarks.size() > 0)
        {
            for (Bookmark bookmark : bookmarks)
            {
                // Sends the numeric content id as a string, with false as the last argument for an
                // update.
                playbackWSManager.modifyAudioBookmark(String.valueOf(bookmark.getContentId()), bookmark.getPosition(), false);
            }
        }

        // delete offline deleted
        List<Bookmark> offlineDeletedBookmarks = bookmarkDataService.fetchAllOfflineDeletedBookmarks(true);
        if (offlineDeletedBookmarks.size() > 0)
        {
            for (Bookmark bookmark : offlineDeletedBookmarks)
            {
                // Same call with true as the last argument, made only after all updates have been
                // sent.
                playbackWSManager.modifyAudioBookmark(String.valueOf(bookmark.getContentId()), bookmark.getPosition(), true);
            }
        }
    }
}
