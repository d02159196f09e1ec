package com.soldavo.android.sqlite;

import com.soldavo.android.download.DownloadStatus;
import com.soldavo.android.download.RenewStatus;

/**
 * Per-title download state of the queued download flow: the DownloadManager ids, location, status,
 * progress and renew status tables of DownloadSQLiteHelper (databaseId 0). Each table keeps one row
 * per content id, except DownloadData, which keeps one row per DownloadManager id.
 */
public interface DownloadSQLManager {

    /**
     * NONE when no status is stored.
     */
    DownloadStatus getDownloadStatus(long contentId);

    void updateDownloadStatus(long contentId, DownloadStatus status);

    /**
     * NONE when no status is stored.
     */
    RenewStatus getRenewStatus(long contentId);

    void updateRenewStatus(long contentId, RenewStatus renewStatus);

    /**
     * 0 when none is stored.
     */
    int getProcessingProgress(long contentId);

    void updateProcessingProgress(long contentId, int percent);

    void updateMusicDownloadProgress(long contentId, int percent);

    /**
     * "" when none is stored.
     */
    String getDownloadLocation(long contentId);

    void setDownloadLocation(long contentId, String location);

    /**
     * Empty when none is stored.
     */
    long[] getDownloadIds(long contentId);

    void addDownloadId(long contentId, long downloadId);

    void removeDownloadIdsFor(long contentId);

    /**
     * -1 when the download id belongs to no title.
     */
    Long getContentIdFromDownloadId(long downloadId);
}
