/*
 * Adds to Controller an empty Callback interface with nothing to implement.
 */
package com.soldavo.android.controller;

public interface BrowseFavoriteTitlesController extends Controller {

    interface Callback {
    }

}
