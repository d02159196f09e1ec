/*
 * Shows a one-page leanback onboarding screen telling the user the app version is not supported,
 * with title and message from string resources, a primary-color background and an OK start button.
 * Pressing the button finishes the onboarding and opens this app's store listing, first through
 * the market: scheme and, if no activity handles that, through the https store page.
 */
package com.soldavo.android.ui.fragment.leanback;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.leanback.app.OnboardingSupportFragment;

import com.soldavo.android.R;

import java.util.ArrayList;

public class LeanbackAppVersionErrorFragment extends OnboardingSupportFragment {
    /**
     * The fade set currently running; it is ended before a new one is built so two sets never
     * animate the same alpha at once.
     */
    public AnimatorSet mContentAnimator;
    public ImageView mContentView;

    @Override
    public final CharSequence getPageTitle(int pageIndex) {
        return getString(R.string.app_version_header);
    }

    @Override
    public final CharSequence getPageDescription(int pageIndex) {
        return getString(R.string.version_error_message);
    }

    @Override
    public final int getPageCount() {
        return 1;
    }

    @Override
    public final View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container) {
        View view = new View(getActivity());
        view.setBackgroundColor(getResources().getColor(R.color.primary_color));
        return view;
    }

    @Override
    public final void onFinishFragment() {
        super.onFinishFragment();
        Context context;
        // Nothing is opened when the fragment has no activity, for example after it has been
        // detached.
        if (getActivity() != null && (context = getActivity()) != null) {
            String packageName = context.getPackageName();
            try {
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException unused) {
                // The fallback web URL carries the same id; an exception thrown by this second
                // start is not caught here.
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    @Override
    public final View onCreateForegroundView(LayoutInflater inflater, ViewGroup container) {
        // Returning null leaves the onboarding with no foreground layer.
        return null;
    }

    @Override
    public final View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        this.mContentView = new ImageView(getActivity());
        this.mContentView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // setPadding takes pixels, so this is 32 px above and below the image, not density-scaled.
        this.mContentView.setPadding(0, 32, 0, 32);
        // The start button label is set while the content view is built, before the page is shown.
        setStartButtonText(getString(R.string.ok_button_label));
        return this.mContentView;
    }

    @Override
    public final void onPageChanged(int newPage, int previousPage) {
        Animator animator = this.mContentAnimator;
        if (animator != null) {
            // end() jumps the old fade to its final alpha instead of leaving the view half-faded.
            animator.end();
        }
        ArrayList<Animator> animators = new ArrayList<>();
        // Fade out over 500 ms, then fade in over 500 ms, played one after the other for 1000 ms
        // in total.
        animators.add(ObjectAnimator.ofFloat(this.mContentView, View.ALPHA, new float[]{1.0f, 0.0f}).setDuration(500));
        animators.add(ObjectAnimator.ofFloat(this.mContentView, View.ALPHA, new float[]{0.0f, 1.0f}).setDuration(500));
        this.mContentAnimator = new AnimatorSet();
        AnimatorSet animatorSet = this.mContentAnimator;
        animatorSet.playSequentially(animators);
        animatorSet.start();
    }
}
