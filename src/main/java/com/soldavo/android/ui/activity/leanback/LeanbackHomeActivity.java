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
        boolean returnValue = super.onKeyUp(keyCode, event);

        // Only a key-up that super did not consume moves the task back. Returning true then marks
        // the key as handled.
        if (!returnValue && keyCode == KeyEvent.KEYCODE_BACK) {
            returnValue = true;
            moveTaskToBack(true);
        }

        return returnValue;
    }
}
