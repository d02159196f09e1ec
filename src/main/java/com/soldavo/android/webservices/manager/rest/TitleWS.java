/*
 * Declares title calls: fetching a title, its rating summary, the circ record for a title circ ID,
 * titles also borrowed, and a suggestion by content ID.
 */
package com.soldavo.android.webservices.manager.rest;

import com.soldavo.android.bean.ReturnableCircRecord;
import com.soldavo.android.bean.Suggestion;
import com.soldavo.android.bean.Title;
import com.soldavo.android.bean.UserRatingSummary;
import com.soldavo.android.bean.v4.TitleListItem;
import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;

import java.util.List;

public interface TitleWS
{
    ServerResponse<Title> getTitle(Long titleId);

    ServerResponse<UserRatingSummary> getTitleRating(Long titleId);

    ServerResponse<ReturnableCircRecord> getCircRecord(Long titleCircId);

    ServerResponse<List<TitleListItem>> getAlsoBorrowed(Long titleId);

    /**
     * Returns the same UserRatingSummary type that getTitleRating yields.
     */
    ServerResponse<UserRatingSummary> rateTitle(Long titleId, Integer rating);

    ServerResponse<Suggestion> getSuggestion(Long contentId);
}
