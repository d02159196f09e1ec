/*
 * Hosts the app version error fragment as the whole content view and keeps back from closing the
 * screen. Pressing back sends the whole task to the background and marks the key as handled.
 */
package com.soldavo.android.ui.activity.leanback;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.soldavo.android.ui.fragment.leanback.LeanbackAppVersionErrorFragment;

public class LeanbackAppVersionErrorActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FragmentTransaction transaction;

        super.onCreate(savedInstanceState);

        transaction = getSupportFragmentManager().beginTransaction();
        // This runs on every create, recreation included, so any restored fragment is replaced by
        // a new instance.
        transaction.replace(android.R.id.content, new LeanbackAppVersionErrorFragment());
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed after the task is moved, so this screen stays in place.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
