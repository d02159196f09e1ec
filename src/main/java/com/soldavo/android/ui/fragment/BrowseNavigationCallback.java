/*
 * Declares one callback that receives a search value and a numeric selection.
 */
package com.soldavo.android.ui.fragment;

public interface BrowseNavigationCallback {

    void onSearchRequested(String value, long selection);

}
