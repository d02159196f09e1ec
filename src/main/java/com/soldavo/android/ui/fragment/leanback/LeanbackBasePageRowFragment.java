/*
 * Base class for row fragments that show a loading spinner and a "no titles" message laid over the
 * scale_frame view found from the root view. When the view is created it wraps scale_frame in a
 * WaitingProgressBar, hides the empty text and shows the spinner; subclasses then call hideSpinner
 * and setNoTitleTextVisibility as their data arrives. Both overlays are inflated into scale_frame
 * on first use and reused after that, and any exception while finding or inflating them is
 * swallowed, leaving the screen unchanged.
 */
package com.soldavo.android.ui.fragment.leanback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.leanback.app.RowsSupportFragment;

import com.soldavo.android.R;
import com.soldavo.android.view.leanback.WaitingProgressBar;

public abstract class LeanbackBasePageRowFragment extends RowsSupportFragment {
    /**
     * Set through setHomeFragment and available to subclasses.
     */
    protected LeanbackHomeFragment homeFragment;
    /**
     * Stays null if wrapping scale_frame failed; hideSpinner and showSpinner then do nothing.
     */
    private WaitingProgressBar waitingProgressBar;

    public abstract String getNoTitlesText();

    public void hideSpinner() {
        WaitingProgressBar waitingProgressBar = this.waitingProgressBar;
        if (waitingProgressBar != null) {
            waitingProgressBar.hideSpinner();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        setNoTitleTextVisibility(false);
        hideSpinner();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // A missing view or missing scale_frame throws here, and the catch leaves
            // waitingProgressBar null.
            this.waitingProgressBar = new WaitingProgressBar((ViewGroup) getView().getRootView().findViewById(R.id.scale_frame));
        } catch (Throwable unused) {
        }
        setNoTitleTextVisibility(false);
        showSpinner();
    }

    public void setHomeFragment(LeanbackHomeFragment frag) {
        this.homeFragment = frag;
    }

    public void setNoTitleTextVisibility(boolean show) {
        try {
            // Before the view exists, getView() is null and the exception is caught, so the call
            // does nothing.
            FrameLayout scaleFrame = (FrameLayout) getView().getRootView().findViewById(R.id.scale_frame);
            TextView emptyTextView = (TextView) scaleFrame.findViewById(R.id.empty_text_view);
            if (emptyTextView == null) {
                // Attached to scale_frame, so later calls find the existing empty_text_view
                // instead of inflating again.
                LayoutInflater.from(scaleFrame.getContext()).inflate(R.layout.leanback_no_titles_view, scaleFrame, true);
                emptyTextView = (TextView) scaleFrame.findViewById(R.id.empty_text_view);
            }
            if (show) {
                // The text comes from the subclass each time the message is shown.
                emptyTextView.setText(getNoTitlesText());
                emptyTextView.setVisibility(View.VISIBLE);
                return;
            }
            emptyTextView.setVisibility(View.GONE);
        } catch (Throwable unused) {
        }
    }

    public void showSpinner() {
        WaitingProgressBar waitingProgressBar = this.waitingProgressBar;
        if (waitingProgressBar != null) {
            try {
                ViewGroup scaleFrame = waitingProgressBar.parentView;
                View loadingTitleProgress = scaleFrame.findViewById(R.id.loading_title_progress);
                // Inflated on first use and reused afterwards.
                if (loadingTitleProgress == null) {
                    // Attached to the spinner's parent view, scale_frame.
                    LayoutInflater.from(scaleFrame.getContext()).inflate(R.layout.leanback_loading_titles_view, scaleFrame, true);
                    loadingTitleProgress = scaleFrame.findViewById(R.id.loading_title_progress);
                }
                // Hiding is left to WaitingProgressBar.hideSpinner; showing sets this view visible
                // directly.
                loadingTitleProgress.setVisibility(View.VISIBLE);
            } catch (Throwable unused) {
            }
        }
    }
}
