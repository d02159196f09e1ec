/*
 * Uploads ebook reading data recorded offline to the server through the playback web-service
 * manager, in three passes: last reading positions, then bookmarks created offline, then bookmarks
 * deleted offline. Each pass reads its list from the ebook data service, skips a null list, and
 * calls the manager once per entry.
 */
package com.soldavo.android.service.sync;

import android.text.TextUtils;

import com.soldavo.android.bean.ebook.Location;
import com.soldavo.android.hls.EbookDataService;
import com.soldavo.android.service.DefaultFrameworkService;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.service.factory.FrameworkServiceFactory;
import com.soldavo.android.webservices.manager.playback.PlaybackWSManager;

import java.util.List;

public final class EbookDataSyncable implements OfflineSyncable
{
    @Override
    public final void sync()
    {
        new FrameworkServiceFactory();
        FrameworkService frameworkService = new DefaultFrameworkService();

        EbookDataService ebookDataService = frameworkService.getEbookDataService();
        PlaybackWSManager playbackWSManager = frameworkService.getPlaybackWSManager();

        // update ebook last positions
        List<Location> ebookLastLocations = ebookDataService.getAllOfflineLastLocations(true);
        if (ebookLastLocations != null)
        {
            for (Location location : ebookLastLocations)
            {
                if (TextUtils.isEmpty(location.getStartCFI()))
                {
                    playbackWSManager.setFixedEbookPosition(location.getContentId(), location.getFixedLayoutPosition(), location.getPercentComplete());
                }
                else
                {
                    playbackWSManager.setReflowableEbookPosition(location.getContentId(), location.getStartCFI(), location.getPercentComplete());
                }
            }
        }

        // update all created
        List<Location> bookmarkLocations = ebookDataService.getAllOfflineCreatedBookmarks(true);
        if (bookmarkLocations != null)
        {
            for (Location bookmarkLocation : bookmarkLocations)
            {
                playbackWSManager.modifyEbookBookmark(bookmarkLocation, false);
            }
        }

        // delete all to delete
        List<Location> bookmarksToDelete = ebookDataService.getAllOfflineDeletedBookmarks(true);
        if (bookmarksToDelete != null)
        {
            for (Location bookmarkLocation : bookmarksToDelete)
            {
                if (!TextUtils.isEmpty(bookmarkLocation.getId()))
                {
                    playbackWSManager.modifyEbookBookmark(bookmarkLocation, true);
                }
            }
        }
    }
}
