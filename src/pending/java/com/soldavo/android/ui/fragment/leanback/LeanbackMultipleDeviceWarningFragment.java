package com.soldavo.android.ui.fragment.leanback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.soldavo.android.R;
import com.soldavo.android.video.leanback.ExoPlayerAdapter$$ExternalSyntheticLambda1;

import androidx.compose.ui.tooling.ComposableInvoker$$ExternalSyntheticOutline0;
import com.soldavo.android.ui.listener.OnTitleClickedListener;

/**
 * Dialog with a message from its arguments and resume and dismiss buttons. The caller must set
 * both click listeners before the dialog is created.
 */
public class LeanbackMultipleDeviceWarningFragment extends DialogFragment {
    public static final String MESSAGE;
    public View dismissButton;
    public ExoPlayerAdapter$$ExternalSyntheticLambda1 dismissClickListener;
    public String message;
    public View resumeButton;
    public ExoPlayerAdapter$$ExternalSyntheticLambda1 resumeClickListener;

    static {
        MESSAGE = ComposableInvoker$$ExternalSyntheticOutline0.m(LeanbackMultipleDeviceWarningFragment.class.getName(), ":MESSAGE");
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Arguments must be set, or this throws NullPointerException. A missing MESSAGE key leaves
        // message null and the text view empty.
        this.message = getArguments().getString(MESSAGE);
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.leanback_multiple_device_warning_fragment, null);
        ((TextView) inflate.findViewById(R.id.message)).setText(this.message);
        this.resumeButton = inflate.findViewById(R.id.resume_button);
        // The listeners are read here, when the dialog is built. Assigning them later does not
        // reach these buttons.
        this.resumeButton.setOnClickListener(new OnTitleClickedListener(4, this.resumeClickListener, this));
        this.dismissButton = inflate.findViewById(R.id.dismiss_button);
        this.dismissButton.setOnClickListener(new OnTitleClickedListener(4, this.dismissClickListener, this));
        return new AlertDialog.Builder(getActivity()).setView(inflate).create();
    }
}
