/*
 * Adds one command, loadData, to the base Controller members.
 */
package com.soldavo.android.controller;

public interface FavoritesTabController extends Controller {

    void loadData();
}
