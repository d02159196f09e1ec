/*
 * onPageLoaded takes the screen arguments. refine pages titles under a filter map, and moreSeries
 * requests a further page of series.
 */
package com.soldavo.android.controller;

import android.os.Bundle;

import com.soldavo.android.bean.graphql.v2.Filter;
import com.soldavo.android.bean.graphql.v2.FilterType;

import java.util.Map;

public interface BrowsePublisherController extends Controller {

    void onPageLoaded(Bundle args);

    void refine(int page, Map<FilterType, Filter> params);

    void moreSeries(int page);
}
