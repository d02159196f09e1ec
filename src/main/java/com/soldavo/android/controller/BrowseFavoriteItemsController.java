package com.soldavo.android.controller;

public interface BrowseFavoriteItemsController extends Controller {

    /**
     * Results go to the fragment behind this callback, so it declares no members of its own.
     */
    interface Callback {
    }
}
