/*
 * Two no-argument callbacks, onPause and onResume, for an implementer.
 */
package com.soldavo.android.ui.activity.delegate;

public interface TitleDetailsUiDelegate {
    void onPause();

    void onResume();
}
