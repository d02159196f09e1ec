/*
 * Adapts a ClickListener<DialogFragment> to a plain View.OnClickListener, forwarding each click's
 * view together with the dialog fragment fixed at construction.
 */
package com.soldavo.android.ui.listener.leanback;

import android.view.View;

import androidx.fragment.app.DialogFragment;

public class ClickListenerWrapper implements View.OnClickListener {

    public final ClickListener<DialogFragment> clickListener;
    public final DialogFragment fragment;

    public ClickListenerWrapper(ClickListener<DialogFragment> clickListener, DialogFragment fragment) {
        this.clickListener = clickListener;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A null listener makes every click a no-op.
        if (clickListener != null) {
            clickListener.onClick(v, fragment);
        }
    }

}
