/*
 * An error dialog with a title, a message and one dismiss button. newInstance puts the title and
 * message into the fragment arguments, and onCreate reads them back with fallback text taken from
 * resources. The dismiss listener is held in a field. It is given both to the button's wrapper and
 * to onDismiss, which calls it directly when the dialog closes.
 */
package com.soldavo.android.ui.fragment.leanback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.soldavo.android.R;

import com.soldavo.android.ui.listener.leanback.ClickListener;
import com.soldavo.android.ui.listener.leanback.ClickListenerWrapper;

public class LeanbackNewErrorFragment extends DialogFragment {
    public static final String EXTRA_ERROR_MESSAGE;
    public static final String EXTRA_ERROR_MESSAGE_TITLE;
    public static final String TAG = LeanbackNewErrorFragment.class.getName();
    public String message;
    public String messageTitle;
    public ClickListener<DialogFragment> onDismissListener;

    static {
        EXTRA_ERROR_MESSAGE = LeanbackNewErrorFragment.class.getName() + ":EXTRA_ERROR_MESSAGE";
        EXTRA_ERROR_MESSAGE_TITLE = LeanbackNewErrorFragment.class.getName() + ":EXTRA_ERROR_MESSAGE_TITLE";
    }

    /**
     * A null title or message leaves the generic text in place; the listener runs on the dismiss
     * button and on any other dismissal.
     */
    public static LeanbackNewErrorFragment newInstance(String messageTitle, String message, ClickListener<DialogFragment> onDismissListener) {
        LeanbackNewErrorFragment fragment = new LeanbackNewErrorFragment();
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_ERROR_MESSAGE_TITLE, messageTitle);
        arguments.putString(EXTRA_ERROR_MESSAGE, message);
        fragment.setArguments(arguments);
        fragment.onDismissListener = onDismissListener;
        return fragment;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The fallback strings come from resources, so this can only run once the fragment is
        // attached.
        this.message = getArguments().getString(EXTRA_ERROR_MESSAGE, getResources().getString(R.string.generic_error));
        this.messageTitle = getArguments().getString(EXTRA_ERROR_MESSAGE_TITLE, getResources().getString(R.string.error_fragment_message_title));
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.leanback_new_error_fragment, null);
        ((TextView) inflate.findViewById(R.id.message)).setText(this.message);
        ((TextView) inflate.findViewById(R.id.messageTitle)).setText(this.messageTitle);
        // This wrapper gets the same listener that onDismiss calls.
        inflate.findViewById(R.id.dismiss_button).setOnClickListener(new ClickListenerWrapper(this.onDismissListener, this));
        return new AlertDialog.Builder(getActivity()).setView(inflate).create();
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // A null listener is allowed and simply means nothing is called on dismiss.
        if (this.onDismissListener != null) {
            // No view caused this dismissal, so the listener receives null as the view and must
            // handle that.
            this.onDismissListener.onClick(null, this);
        }
    }
}
