/*
 * Reconciles a comic's reading location between local storage and the playback web service. Reads
 * take the local copy and, when online, the server position; the newer one wins and is saved
 * locally. Writes stamp the current time, save locally, then either send the page to the server or
 * queue it in offline storage.
 */
package com.soldavo.android.service.comic;

import com.soldavo.android.bean.Comic;
import com.soldavo.android.bean.PlaybackPosition;
import com.soldavo.android.hls.ComicDataService;
import com.soldavo.android.service.FrameworkService;
import com.soldavo.android.task.v2.WSAsyncTask;
import com.soldavo.android.webservices.manager.playback.PlaybackWSManager;

import java.net.HttpURLConnection;

public final class ComicDataManagerImpl implements ComicDataManager {
    private final FrameworkService frameworkService;
    private final ComicDataService comicDataService;
    private final PlaybackWSManager playbackWSManager;

    public ComicDataManagerImpl(FrameworkService frameworkService) {
        this.frameworkService = frameworkService;
        this.comicDataService = frameworkService.getComicDataService();
        this.playbackWSManager = frameworkService.getPlaybackWSManager();
    }

    @Override
    public final Comic.Location retrieveLatestLocation(String contentId) {
        // The local copy is read first, so it is still returned when the network is down or the
        // server call fails.
        Comic.Location localLocation = comicDataService.getLastLocation(contentId);
        Comic.Location remoteLocation = null;

        if (frameworkService.isNetworkAvailable()) {
            WSAsyncTask.ServerResponse<PlaybackPosition> serverResponse = playbackWSManager.getPosition(contentId);

            // A server position counts only with HTTP 200, non-null data and seconds above zero,
            // so a stored position of 0 is treated as none.
            if (serverResponse != null && HttpURLConnection.HTTP_OK == serverResponse.getStatusCode() && serverResponse.getData() != null &&
                serverResponse.getData().seconds > 0) {
                try {
                    PlaybackPosition position = serverResponse.getData();

                    remoteLocation = new Comic.Location();
                    remoteLocation.setContentId(contentId);
                    // The page comes from the position's seconds field, and the millisecond
                    // timestamp is cut to seconds: 5000 ms becomes 5.
                    remoteLocation.setPage(position.seconds);
                    remoteLocation.setTimestamp((int)(position.timestamp / 1000));
                } catch (Throwable t) {}
            }
        }

        if (remoteLocation != null) {
            // The remote copy wins ties and replaces the local one in storage, so the next read
            // sees it even when offline.
            if (localLocation == null || remoteLocation.getTimestamp() >= localLocation.getTimestamp()) {
                comicDataService.storeLastLocation(contentId, remoteLocation);
                localLocation = remoteLocation;
            }
        } else if (localLocation == null) {
            // With neither copy, the default is page 0 and the timestamp is left unset.
            localLocation = new Comic.Location();
            localLocation.setContentId(contentId);
            localLocation.setPage(0);
        }

        return localLocation;
    }

    @Override
    public final void storeLatestLocation(String contentId, Comic.Location latestLocation) {
        // Stamped in seconds, the same unit as remote timestamps, so the comparison in
        // retrieveLatestLocation works.
        latestLocation.setTimestamp((int)(System.currentTimeMillis() / 1000));
        comicDataService.storeLastLocation(contentId, latestLocation);

        // Online, only the page number goes to the server; offline, the full location is kept for
        // later.
        if (frameworkService.isNetworkAvailable()) {
            playbackWSManager.setPosition(contentId, latestLocation.getPage());
        } else {
            comicDataService.storeLastLocationOffline(contentId, latestLocation);
        }
    }
}
