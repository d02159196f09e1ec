/*
 * Initializes from a Bundle and refines results by page number alone.
 */
package com.soldavo.android.controller;

import android.os.Bundle;

public interface BrowseMoreAIMLTitlesController extends Controller {

    void initialize(Bundle bundle);

    void refine(int page);
}
