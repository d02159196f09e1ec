/*
 * Inflates the video player layout, adds the player fragment to its videoFragment container only
 * on a fresh start, and keeps the screen on from the first resume.
 */
package com.soldavo.android.ui.activity.leanback;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.soldavo.android.R;
import com.soldavo.android.ui.fragment.leanback.LeanbackVideoPlayerFragment;

public class LeanbackVideoPlayerActivity extends FragmentActivity {

    public static final String TAG = "LeanbackVideoPlayerActivity";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.leanback_video_player);

        if (bundle == null) {
            // On recreation the fragment manager restores the tagged fragment, so adding again
            // would stack a second player.
            getSupportFragmentManager().beginTransaction().add(R.id.videoFragment, new LeanbackVideoPlayerFragment(), "LeanbackVideoPlayerFragment").commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every resume, and adding a flag that is already set changes nothing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
