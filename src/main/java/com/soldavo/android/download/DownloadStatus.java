/*
 * Lists seven statuses of a download and turns stored status text back into a status.
 */
package com.soldavo.android.download;

public enum DownloadStatus {
    NONE,
    QUEUED,
    DOWNLOADING,
    PROCESSING,
    FAILED,
    CANCELLED,
    COMPLETE;

    /**
     * The match is exact and case-sensitive, so null, "NONE", "queued" or any other text returns
     * NONE instead of throwing as valueOf would.
     */
    public static DownloadStatus fromString(String status) {
        if (QUEUED.name().equals(status)) {
            return QUEUED;
        } else if (DOWNLOADING.name().equals(status)) {
            return DOWNLOADING;
        } else if (PROCESSING.name().equals(status)) {
            return PROCESSING;
        } else if (FAILED.name().equals(status)) {
            return FAILED;
        } else if (CANCELLED.name().equals(status)) {
            return CANCELLED;
        } else if (COMPLETE.name().equals(status)) {
            return COMPLETE;
        }
        return NONE;
    }

    /**
     * QUEUED counts as downloading here, together with DOWNLOADING and PROCESSING.
     */
    public boolean isDownloadingState()
    {
        return QUEUED.equals(this) || DOWNLOADING.equals(this) || PROCESSING.equals(this);
    }
}
