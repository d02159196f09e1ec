/*
 * Starts playback of a title's first content item when the bound view is clicked. Before playing,
 * it asks the dialog listener to show a loading dialog built from that same title and item.
 */
package com.soldavo.android.ui.listener;

import android.view.View;

import com.soldavo.android.bean.Title;
import com.soldavo.android.playback.PlaybackManager;
import com.soldavo.android.util.DialogUtilKt;

public final class ResumeTitleListener implements View.OnClickListener {
    private final PlaybackManager playbackManager;
    private final DialogEventListener dialogEventListener;
    private Title title;

    public ResumeTitleListener(PlaybackManager playbackManager, DialogEventListener dialogEventListener) {
        this.playbackManager = playbackManager;
        this.dialogEventListener = dialogEventListener;
    }

    /**
     * This must be called before any click, because onClick reads title without a null check.
     */
    public void setTitle(Title title) {
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        // Both the dialog and the playback use contents index 0, so a title whose contents list is
        // empty cannot be resumed here. The dialog request is made before playback starts.
        dialogEventListener.onStartLoadingDialog(DialogUtilKt.buildLoadingDialogTitle(title, title.getContents().get(0)));
        playbackManager.playContentWithId(title.getContents().get(0).getId(), false);
    }
}
