/*
 * Declares what a fragment needs from its host: adding fragments, popping the back stack, and
 * reaching the activity and toolbars.
 */
package com.soldavo.android.ui.fragment;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;

import com.soldavo.android.ui.widget.HeaderToolbar;

public interface FragmentHost {

    boolean addFragment(BaseFragment fragment);

    void popBackStack();

    Activity getHostActivity();

    ActionBar getHostToolbar();

    HeaderToolbar getHeaderToolbar();

}
