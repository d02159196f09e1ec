/*
 * Declares calls to submit an error report and to report a failed play with segment, circ and
 * player details.
 */
package com.soldavo.android.webservices.manager.rest;

import com.soldavo.android.bean.ErrorReport;
import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;

public interface ErrorWS
{
    ServerResponse<Void> submitErrorReport(ErrorReport errorReport);

    ServerResponse<Void> sendPlayFailure(Long segmentId, Long circId, boolean isMF3U8, String playerName);
}
