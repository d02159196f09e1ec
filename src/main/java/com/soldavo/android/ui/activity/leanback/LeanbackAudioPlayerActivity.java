/*
 * Shows the audio player fragment as the activity's whole content view and adds no behaviour of
 * its own.
 */
package com.soldavo.android.ui.activity.leanback;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.soldavo.android.ui.fragment.leanback.LeanbackAudioPlayerFragment;

public final class LeanbackAudioPlayerActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle bundle) {
        FragmentTransaction transaction;

        super.onCreate(bundle);

        transaction = getSupportFragmentManager().beginTransaction();
        // Replace runs on every create, so a restored fragment gives way to a new instance.
        transaction.replace(android.R.id.content, new LeanbackAudioPlayerFragment());
        transaction.commit();
    }

}
