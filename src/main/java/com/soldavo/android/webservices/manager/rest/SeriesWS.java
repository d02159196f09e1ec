package com.soldavo.android.webservices.manager.rest;

import com.soldavo.android.bean.Series;
import com.soldavo.android.task.v2.WSAsyncTask.ServerResponse;

/**
 * getSeriesIdFromLicenseId maps a licenseId to the series id only.
 */
public interface SeriesWS
{
    ServerResponse<Series> getSeries(Long seriesId);

    ServerResponse<Long> getSeriesIdFromLicenseId(Long licenseId);
}
