package com.soldavo.android.controller;

import android.os.Bundle;

public interface BrowseMoreTrendingTitlesController extends Controller {

    void initialize(Bundle bundle);

    void refine(int page);
}
