/*
 * Builds a leanback playback Action with a fixed id and a localized label.
 */
package com.soldavo.android.ui.leanback.glue;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.Action;

import com.soldavo.android.R;

public final class AudioPlayerTransportationControlGlue$Rewind30Action extends Action {

    public AudioPlayerTransportationControlGlue$Rewind30Action(FragmentActivity fragmentActivity) {
        super(2131428177L);
        setLabel1(fragmentActivity.getString(R.string.rewind_30_label));
        // Decodes the drawable resource into a Bitmap and wraps it with the activity's Resources,
        // so the icon is scaled for the screen density.
        setIcon(new BitmapDrawable(fragmentActivity.getResources(), BitmapFactory.decodeResource(fragmentActivity.getResources(), R.drawable.ic_rewind_30_seconds)));
    }
}
