package com.soldavo.android.controller;

import android.os.Bundle;

import java.util.Map;

public interface BrowsePublisherController extends Controller {

    void onPageLoaded(Bundle args);

    void refine(int page, Map<String, Object> params);

    void moreSeries(int page);
}
