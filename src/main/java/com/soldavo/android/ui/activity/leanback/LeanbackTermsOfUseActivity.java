/*
 * Shows the terms of use fragment and blocks every route by which back could leave it. These are a
 * registered back callback, an overridden onBackPressed, and key handlers that consume the back
 * key.
 */
package com.soldavo.android.ui.activity.leanback;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.soldavo.android.ui.fragment.leanback.LeanbackTermsOfUseFragment;

public final class LeanbackTermsOfUseActivity extends FragmentActivity {

    /**
     * It is enabled from construction and tied to this activity's lifecycle by addCallback, so the
     * dispatcher drops it when the activity is destroyed.
     */
    private final LeanbackTermsOfUseBackPressedCallback onBackPressedCallback =
            new LeanbackTermsOfUseBackPressedCallback();

    @Override
    public void onCreate(Bundle bundle) {
        FragmentTransaction transaction;

        super.onCreate(bundle);

        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, new LeanbackTermsOfUseFragment());
        transaction.commit();

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    @Deprecated
    @Override
    public void onBackPressed() {
        // Back is ignored on this screen
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming back on key-down keeps super from starting to track it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consuming back on key-up too keeps super from finishing a tracked back press, so back
        // never leaves this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}
