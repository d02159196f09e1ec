/*
 * Builds a leanback playback Action with a fixed id, an icon loaded through ContextCompat and a
 * localized label; it keeps no other state.
 */
package com.soldavo.android.ui.leanback.glue;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.Action;

import com.soldavo.android.R;

public final class AudioPlayerTransportationControlGlue$PlaybackSpeedAction extends Action {

    public AudioPlayerTransportationControlGlue$PlaybackSpeedAction(FragmentActivity fragmentActivity) {
        super(2131428176L);
        setIcon(ContextCompat.getDrawable(fragmentActivity, R.drawable.ic_speed));
        setLabel1(fragmentActivity.getString(R.string.playback_speed));
    }
}
