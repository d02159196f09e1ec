/*
 * On click, starts the authentication activity from the dialog's host activity, then lets the
 * parent listener finish that host activity, so the authentication screen takes its place.
 */
package com.soldavo.android.ui.listener.leanback;

import androidx.fragment.app.DialogFragment;
import android.view.View;

import androidx.annotation.NonNull;

import com.soldavo.android.util.LeanbackActivityRouterUtil;

public final class StartAuthenticationActivityOnClickListener extends FinishActivityOnClickListener {

  @Override
  public final void onClick(View view, @NonNull DialogFragment fragment) {
    LeanbackActivityRouterUtil.startAuthenticationActivity(fragment.getActivity(), 0);
    // Finishing runs only after the launch call, while the fragment still reports its activity.
    super.onClick(view, fragment);
  }
}
