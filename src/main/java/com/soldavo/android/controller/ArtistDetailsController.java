package com.soldavo.android.controller;

import android.os.Bundle;

import com.soldavo.android.bean.graphql.v2.Filter;
import com.soldavo.android.bean.graphql.v2.FilterType;

import java.util.Map;

public interface ArtistDetailsController extends Controller {

    void initialize(Bundle bundle);

    void updateFavorite(boolean favorited);

    /**
     * With ignoreFilters set, the artist's titles are fetched without the given filters.
     */
    void refine(int page, String query, Map<FilterType, Filter> filters, boolean ignoreFilters);
}
