/*
 * Shows the kids mode setting fragment as the activity's whole content view.
 */
package com.soldavo.android.ui.activity.leanback;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.soldavo.android.ui.fragment.leanback.LeanbackKidsModeFragment;

public class LeanbackKidsModeSettingActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle bundle) {
        FragmentTransaction transaction;

        super.onCreate(bundle);

        transaction = getSupportFragmentManager().beginTransaction();
        // This runs on every create, so a restored fragment is replaced by a new one.
        transaction.replace(android.R.id.content, new LeanbackKidsModeFragment());
        transaction.commit();
    }

}
