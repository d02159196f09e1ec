package com.soldavo.android.ui.leanback.glue;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.PlaybackControlsRow;

import com.soldavo.android.R;

/**
 * Secondary audiobook action for the sleep timer: index 0 shows the timer off, index 1 shows it
 * set (the same icon in the playback highlight color).
 */
public final class AudioPlayerTransportationControlGlue$SleepTimerAction extends PlaybackControlsRow.MultiAction {

    public AudioPlayerTransportationControlGlue$SleepTimerAction(FragmentActivity fragmentActivity) {
        super(R.id.sleep_timer);
        Drawable off = ContextCompat.getDrawable(fragmentActivity, R.drawable.clock);
        Drawable on = ContextCompat.getDrawable(fragmentActivity, R.drawable.clock).mutate();
        on.setTint(ContextCompat.getColor(fragmentActivity, androidx.leanback.R.color.lb_playback_icon_highlight_no_theme));
        setDrawables(new Drawable[]{off, on});
    }
}
