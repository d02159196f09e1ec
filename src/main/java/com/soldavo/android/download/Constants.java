package com.soldavo.android.download;

/**
 * Intent actions and extras of the queued download flow (QueueDownloadService, DownloadPostProcessor,
 * DownloadCompleteBroadcastReceiver and the readers that listen to it). The content id key is the one
 * QueueDownloadService reads.
 */
public final class Constants {
    public static final String ACTION_STATUS = "com.soldavo.android:ACTION_STATUS";
    public static final String ACTION_CANCEL_ALL_DOWNLOADS = "com.soldavo.android:ACTION_CANCEL_ALL_DOWNLOADS";
    public static final String EXTRA_CONTENT_ID = "com.soldavo.android:EXTRA_CONTENT_ID";
    public static final String EXTRA_DOWNLOAD_ID = "com.soldavo.android:EXTRA_DOWNLOAD_ID";
    public static final String EXTRA_DOWNLOAD_STATUS = "com.soldavo.android:EXTRA_DOWNLOAD_STATUS";
    public static final String EXTRA_MESSAGE = "com.soldavo.android:EXTRA_MESSAGE";

    private Constants() {
    }
}
