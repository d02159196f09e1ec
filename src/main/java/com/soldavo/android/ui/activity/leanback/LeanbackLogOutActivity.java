/*
 * Shows the log-out fragment as the activity's whole content view and adds nothing else.
 */
package com.soldavo.android.ui.activity.leanback;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.soldavo.android.ui.fragment.leanback.LeanbackLogOutFragment;

public class LeanbackLogOutActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FragmentTransaction transaction;

        super.onCreate(savedInstanceState);

        transaction = getSupportFragmentManager().beginTransaction();
        // This runs on every create, so a restored fragment is replaced by a new instance.
        transaction.replace(android.R.id.content, new LeanbackLogOutFragment());
        transaction.commit();
    }

}
