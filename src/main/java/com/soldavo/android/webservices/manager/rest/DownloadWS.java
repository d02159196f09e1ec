/*
 * Declares calls to get a download URL for a circ ID and to count a download.
 */
package com.soldavo.android.webservices.manager.rest;

import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;

public interface DownloadWS
{
    ServerResponse<String> getDownloadUrl(Long circId);

    ServerResponse<Void> incrementDownload(Long circId);
}
