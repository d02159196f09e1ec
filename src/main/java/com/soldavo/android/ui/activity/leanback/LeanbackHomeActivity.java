package com.soldavo.android.ui.activity.leanback;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.soldavo.android.ui.fragment.leanback.LeanbackHomeFragment;

/**
 * Root browse screen. Back leaves the app in the background rather than finishing it.
 */
public class LeanbackHomeActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FragmentTransaction transaction;

        super.onCreate(savedInstanceState);

        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, new LeanbackHomeFragment());
        transaction.commit();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean returnValue;

        // A completed back key-up with no back stack entry to pop (the rows returning to the headers) moves the task
        // back before super can finish the activity. Returning true then marks the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()
                && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            returnValue = true;
            moveTaskToBack(true);
        } else {
            returnValue = super.onKeyUp(keyCode, event);
        }

        return returnValue;
    }
}
