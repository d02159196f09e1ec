/*
 * Merges reading positions and bookmarks for a title between a local store and a playback web
 * service, with the local store as the fallback when the network is down or the server answers
 * badly. Each method checks network availability itself at call time, so the same call can take
 * the online path once and the offline path the next. Locations carry a timestamp in whole
 * seconds, and retrieveLatestLocation compares it to choose between the server and local copy.
 * Bookmark calls refresh or patch the local copy after the server answers.
 */
package com.soldavo.android.ebook;

import android.text.TextUtils;

import com.soldavo.android.bean.PlaybackPosition;
import com.soldavo.android.bean.ebook.Location;
import com.soldavo.android.hls.EbookDataService;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;
import com.soldavo.android.webservices.manager.playback.PlaybackWSManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public final class EbookDataManagerImpl implements EbookDataManager
{
    /**
     * Kept whole because the network state is queried on every call; the two services below are
     * fetched once in the constructor.
     */
    private final FrameworkService frameworkService;

    private final EbookDataService ebookDataService;
    private final PlaybackWSManager playbackWSManager;

    public EbookDataManagerImpl(FrameworkService frameworkService)
    {
        super();
        this.frameworkService = frameworkService;
        this.ebookDataService = frameworkService.getEbookDataService();
        this.playbackWSManager = frameworkService.getPlaybackWSManager();
    }

    @Override
    public final Location retrieveLatestLocation(String titleId)
    {
        // The local copy is read first and may be null; it is returned unchanged when the server
        // copy is missing or older.
        Location latestLocation = ebookDataService.getLastLocation(titleId);
        Location wsLocation = null;

        if (frameworkService.getNetworkState().isNetworkAvailable())
        {
            // retrieve latest information from the server as well
            PlaybackPosition playbackPosition;
            ServerResponse<PlaybackPosition> response = playbackWSManager.getPosition(titleId);
            // The server position counts only on HTTP 200 with a body that has a non-empty CFI or
            // a non-null seconds value; otherwise wsLocation stays null and only the local copy is
            // used.
            if (response != null && HttpURLConnection.HTTP_OK == response.getStatusCode() && response.getData() != null
                    && (!TextUtils.isEmpty(response.getData().getCfi()) || response.getData().getSeconds() != null))
            {
                try
                {
                    playbackPosition = response.getData();
                    wsLocation = new Location();
                    wsLocation.setContentId(titleId);
                    // Server timestamps are milliseconds and are cut to whole seconds to match
                    // local ones, e.g. 5,000 ms becomes 5.
                    wsLocation.setTimestamp((int) (playbackPosition.timestamp / 1000));
                    // A positive seconds value marks a fixed-layout position; zero, negative or
                    // null falls back to the CFI, which may then be null when only seconds was
                    // sent.
                    if (playbackPosition.seconds != null && playbackPosition.seconds > 0)
                    {
                        wsLocation.setFixedLayoutPosition(playbackPosition.seconds);
                    }
                    else
                    {
                        wsLocation.setStartCFI(playbackPosition.cfi);
                    }
                }
                catch (Throwable ignore)
                {
                }
            }
        }

        if (wsLocation != null)
        {
            // On a tie the server copy wins and overwrites the local cache.
            if (latestLocation == null || wsLocation.getTimestamp() >= latestLocation.getTimestamp())
            {
                // the server position is at least as recent; cache and return it
                this.ebookDataService.storeLastLocation(titleId, wsLocation);
                return wsLocation;
            }
        }
        else if (latestLocation == null)
        {
            // With no position anywhere the caller still gets a non-null Location carrying only
            // the content id.
            latestLocation = new Location();
            latestLocation.setContentId(titleId);
        }

        return latestLocation;
    }

    @Override
    public final void storeLatestLocation(String titleId, Location location, boolean fixedLayout)
    {
        // Stamped with the current time in seconds before any store, so the comparison in
        // retrieveLatestLocation sees this as the newest local position.
        location.setTimestamp((int) (System.currentTimeMillis() / 1000));
        ebookDataService.storeLastLocation(titleId, location);
        if (frameworkService.getNetworkState().isNetworkAvailable())
        {
            if (fixedLayout)
            {
                // Fixed-layout books send the numeric position and reflowable ones send the start
                // CFI, each with percent complete; the server response is not checked.
                playbackWSManager.setFixedEbookPosition(titleId, location.getFixedLayoutPosition(), location.getPercentComplete());
            }
            else
            {
                playbackWSManager.setReflowableEbookPosition(titleId, location.getStartCFI(), location.getPercentComplete());
            }
        }
        else
        {
            // Without network the position goes to a separate offline store as well as the normal
            // local one written above.
            ebookDataService.storeLastLocationOffline(titleId, location);
        }
    }

    @Override
    public final List<Location> retrieveBookmarks(String titleId)
    {
        List<Location> bookmarks = null;

        if (frameworkService.getNetworkState().isNetworkAvailable())
        {
            ServerResponse<List<Location>> response = playbackWSManager.getEbookBookmarks(titleId);
            if (response != null && HttpURLConnection.HTTP_OK == response.getStatusCode() && response.getData() != null)
            {
                // A successful server list is used as is and, below, replaces the local bookmarks
                // wholesale.
                bookmarks = response.getData();
            }
        }

        if (bookmarks == null)
        {
            bookmarks = ebookDataService.getBookmarks(titleId);
            if (bookmarks != null)
            {
                for (Location b : bookmarks)
                {
                    try
                    {
                        // Spine id is taken from between the first '[' and first ']' of the CFI,
                        // so "/6/4[chap01]!/4" yields "chap01"; a CFI with no ']' throws, is
                        // ignored, and leaves the spine id unset.
                        b.setSpineId(b.getStartCFI().substring(b.getStartCFI().indexOf("[") + 1, b.getStartCFI().indexOf("]")));
                    }
                    catch (Throwable ignore)
                    {
                    }
                }
            }
        }
        else
        {
            // Delete comes before store so bookmarks removed on the server do not survive in the
            // local copy.
            ebookDataService.deleteBookmarks(titleId);
            ebookDataService.storeBookmarks(titleId, bookmarks);
        }

        // Never returns null; callers get an empty list when neither source has data.
        return bookmarks == null ? new ArrayList<Location>(0) : bookmarks;
    }

    @Override
    public final List<Location> updateBookmark(String titleId, Location bookmarkLocation, boolean delete)
    {
        List<Location> bookmarks = null;

        if (delete)
        {
            // The local delete happens first, so on the offline path the list read afterwards
            // already lacks this bookmark.
            ebookDataService.deleteBookmark(titleId, bookmarkLocation);
            if (frameworkService.getNetworkState().isNetworkAvailable())
            {
                // Returns null when the server call fails, and that null is passed on to the
                // caller.
                bookmarks = updateBookmarkOnline(bookmarkLocation, delete);
            }
            else
            {
                bookmarks = updateBookmarkOffline(titleId, bookmarkLocation, delete);
            }
        }
        else
        {
            if (frameworkService.getNetworkState().isNetworkAvailable())
            {
                bookmarks = updateBookmarkOnline(bookmarkLocation, delete);
            }
            else
            {
                bookmarks = updateBookmarkOffline(titleId, bookmarkLocation, delete);
            }

            if (bookmarks != null)
            {
                // if there's a bookmark that exists already with the same start CFI, we need to set the updated information for this bookmark
                for (Location bookmark : bookmarks)
                {
                    // Matching by start CFI swaps in the list's own entry, so the locally stored
                    // bookmark takes the fields the server or local list holds rather than the
                    // caller's object.
                    if (bookmark.getStartCFI().contentEquals(bookmarkLocation.getStartCFI()))
                    {
                        bookmarkLocation = bookmark;
                        break;
                    }
                }
            }

            // Runs for adds even when the online call failed, using the caller's object in that
            // case.
            ebookDataService.storeBookmark(titleId, bookmarkLocation);
        }

        return bookmarks;
    }

    private List<Location> updateBookmarkOnline(Location bookmarkLocation, boolean delete)
    {
        List<Location> bookmarks = null;

        // The delete flag tells the server whether to add or remove; the list it returns is the
        // title's bookmarks after the change.
        ServerResponse<List<Location>> response = playbackWSManager.modifyEbookBookmark(bookmarkLocation, delete);
        if (response != null)
        {
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK && response.getData() != null)
            {
                bookmarks = response.getData();
            }
        }

        return bookmarks;
    }

    private List<Location> updateBookmarkOffline(String titleId, Location bookmarkLocation, boolean delete)
    {
        // Records the change in the offline store before building the result list from local
        // bookmarks.
        ebookDataService.storeOfflineModifiedBookmark(titleId, bookmarkLocation, delete);
        List<Location> bookmarkList = ebookDataService.getBookmarks(titleId);
        if (!delete)
        {
            // An added bookmark is appended here because the local list does not hold it yet.
            bookmarkList.add(bookmarkLocation);
        }

        for (Location bookmark : bookmarkList)
        {
            try
            {
                // Same '['...']' spine id extraction as in retrieveBookmarks, with failures
                // ignored per bookmark.
                bookmark.setSpineId(bookmark.getStartCFI().substring(bookmark.getStartCFI().indexOf("[") + 1, bookmark.getStartCFI().indexOf("]")));
            }
            catch (Throwable ignore)
            {
            }
        }

        return bookmarkList;
    }
}
