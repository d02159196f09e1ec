package com.soldavo.android.download;

/**
 * Stores the metadata of each download (DownloadSqlOpenHelper, and DownloadSQLiteHelper for its
 * databaseId 2 database).
 */
public interface DownloadsDataStore {

    /**
     * Never null: with no stored row the result carries only the content id.
     */
    DownloadMetaData getDownloadMetaData(long contentId);

    /**
     * The first download in the STARTED or PROCESSING state, or null.
     */
    DownloadMetaData getNextIncompleteDownload();

    boolean hasIncompleteDownload();

    void updateDownloadMetaData(DownloadMetaData downloadMetaData);

    /**
     * The directory of a title's downloaded files, "" when none is recorded.
     */
    default String getDownloadLocation(long contentId) {
        return getDownloadMetaData(contentId).getDownloadBaseLocation();
    }
}
