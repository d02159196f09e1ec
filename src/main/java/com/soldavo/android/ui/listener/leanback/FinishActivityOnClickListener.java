/*
 * Dialog click listener that finishes the dialog fragment's host activity. It does nothing once
 * the fragment is no longer attached to an activity.
 */
package com.soldavo.android.ui.listener.leanback;

import androidx.fragment.app.DialogFragment;
import android.view.View;

import androidx.annotation.NonNull;

public class FinishActivityOnClickListener implements ClickListener<DialogFragment> {

  @Override
  public void onClick(View view, @NonNull DialogFragment fragment) {
    if (fragment.getActivity() != null) {
      fragment.getActivity().finish();
    }
  }
}
