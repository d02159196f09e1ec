/*
 * Callbacks for an activity result, pause and resume, to be implemented by a delegate.
 */
package com.soldavo.android.ui.activity.delegate;

import android.content.Intent;

public interface TitleDetailsUiDelegate {
    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onPause();

    void onResume();
}
