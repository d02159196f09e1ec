/*
 * A dialog that shows a message with a resume button and a dismiss button. newInstance puts the
 * message into the fragment arguments but stores the two listeners only in fields. onCreate reads
 * the message back from the arguments, and onCreateDialog inflates the layout and wires each
 * button to its own listener.
 */
package com.soldavo.android.ui.fragment.leanback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.soldavo.android.R;

import com.soldavo.android.ui.listener.leanback.ClickListener;
import com.soldavo.android.ui.listener.leanback.ClickListenerWrapper;

public class LeanbackMultipleDeviceWarningFragment extends DialogFragment {
    public static final String MESSAGE;
    public static final String TAG = LeanbackMultipleDeviceWarningFragment.class.getName();
    public View dismissButton;
    public ClickListener<DialogFragment> dismissClickListener;
    public String message;
    public View resumeButton;
    public ClickListener<DialogFragment> resumeClickListener;

    static {
        // The key is the class name plus ":MESSAGE", so it cannot clash with argument keys from
        // other classes.
        MESSAGE = LeanbackMultipleDeviceWarningFragment.class.getName() + ":MESSAGE";
    }

    public static LeanbackMultipleDeviceWarningFragment newInstance(String message, ClickListener<DialogFragment> resumeClickListener, ClickListener<DialogFragment> dismissClickListener) {
        LeanbackMultipleDeviceWarningFragment fragment = new LeanbackMultipleDeviceWarningFragment();
        Bundle arguments = new Bundle();
        arguments.putString(MESSAGE, message);
        fragment.setArguments(arguments);
        fragment.resumeClickListener = resumeClickListener;
        fragment.dismissClickListener = dismissClickListener;
        return fragment;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // onCreate runs before onCreateDialog, so the message is already set when the text view is
        // filled.
        this.message = getArguments().getString(MESSAGE);
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.leanback_multiple_device_warning_fragment, null);
        ((TextView) inflate.findViewById(R.id.message)).setText(this.message);
        this.resumeButton = inflate.findViewById(R.id.resume_button);
        // Each button gets a wrapper that pairs its listener with this fragment.
        this.resumeButton.setOnClickListener(new ClickListenerWrapper(this.resumeClickListener, this));
        this.dismissButton = inflate.findViewById(R.id.dismiss_button);
        this.dismissButton.setOnClickListener(new ClickListenerWrapper(this.dismissClickListener, this));
        // The inflated view is the dialog's whole content, so the dialog has no built-in buttons
        // of its own.
        return new AlertDialog.Builder(getActivity()).setView(inflate).create();
    }
}
