/*
 * Static helpers that open the leanback authentication and app-version error activities and show
 * the error, multiple-device and no-internet dialogs. Each helper does nothing when it is given a
 * null context or activity. Each dialog helper first looks for an existing fragment under its tag,
 * so repeated calls while a dialog is up still leave only one copy on screen.
 */
package com.soldavo.android.util;

import android.app.Activity;
import androidx.fragment.app.DialogFragment;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.soldavo.android.ui.activity.leanback.LeanbackAppVersionErrorActivity;
import com.soldavo.android.ui.activity.leanback.LeanbackAuthenticationActivity;
import com.soldavo.android.ui.fragment.leanback.LeanbackMultipleDeviceWarningFragment;
import com.soldavo.android.ui.fragment.leanback.LeanbackNewErrorFragment;
import com.soldavo.android.ui.fragment.leanback.LeanbackNoInternetFragment;
import com.soldavo.android.ui.listener.leanback.ClickListener;

public final class LeanbackActivityRouterUtil
{

    public static void startAuthenticationActivity(Context context)
    {
        // Zero means "no extra flags", so this overload starts the activity with the intent's
        // default launch behavior.
        startAuthenticationActivity(context, 0);
    }

    public static void startAuthenticationActivity(Context context, int flags)
    {
        if (context != null)
        {
            Intent intent = new Intent(context, LeanbackAuthenticationActivity.class);
            // Skips addFlags for zero; any nonzero value, such as a combination of clear-task
            // flags, is added to the intent as given.
            if (flags != 0)
            {
                intent.addFlags(flags);
            }
            context.startActivity(intent);
        }
    }

    public static void startAppVersionErrorActivity(Context context)
    {
        if (context != null)
        {
            Intent intent = new Intent(context, LeanbackAppVersionErrorActivity.class);
            context.startActivity(intent);
        }
    }

    public static void startErrorFragment(@NonNull FragmentActivity activity, String title, String message, ClickListener<DialogFragment> listener)
    {
        // The tag lookup keeps a second error dialog from stacking on one that is already shown; a
        // call made in that case drops its title, message and listener.
        if (activity != null && activity.getSupportFragmentManager().findFragmentByTag(LeanbackNewErrorFragment.TAG) == null)
        {
            LeanbackNewErrorFragment.newInstance(title, message, listener).show(activity.getSupportFragmentManager(), LeanbackNewErrorFragment.TAG);
        }
    }

    public static void startMultipleDeviceFragment(@NonNull FragmentActivity activity, String message, ClickListener<DialogFragment> firstListener, ClickListener<DialogFragment> secondListener)
    {
        // Same duplicate check as the error dialog; a second call while the warning is showing is
        // ignored, listeners included.
        if (activity != null && activity.getSupportFragmentManager().findFragmentByTag(LeanbackMultipleDeviceWarningFragment.TAG) == null)
        {
            LeanbackMultipleDeviceWarningFragment fragment = LeanbackMultipleDeviceWarningFragment.newInstance(message, firstListener, secondListener);
            // Not cancelable, so back press or an outside touch won't dismiss it; it closes only
            // through its own controls.
            fragment.setCancelable(false);
            fragment.show(activity.getSupportFragmentManager(), LeanbackMultipleDeviceWarningFragment.TAG);
        }

    }

    public static void startNoInternetFragment(FragmentActivity activity)
    {
        // As with the error dialog, a no-internet dialog that is already shown is not added again.
        if (activity != null && activity.getSupportFragmentManager().findFragmentByTag(LeanbackNoInternetFragment.class.getName()) == null)
        {
            // The class name serves as the tag both here and in the lookup above, so the two must
            // stay equal for the duplicate check to work.
            new LeanbackNoInternetFragment().show(activity.getSupportFragmentManager(), LeanbackNoInternetFragment.class.getName());
        }
    }
}
