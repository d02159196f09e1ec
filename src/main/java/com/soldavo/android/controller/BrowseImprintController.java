/*
 * Initializes from a Bundle and loads results one page number at a time.
 */
package com.soldavo.android.controller;

import android.os.Bundle;

public interface BrowseImprintController extends Controller {

    void initialize(Bundle bundle);

    void load(int page);
}
