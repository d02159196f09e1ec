/*
 * Runs a two-page leanback onboarding: page 0 welcomes the user, and page 1 shows a rendezvous
 * token fetched in the background, acting as the callback target of an authentication controller.
 * onCreateView passes this fragment to the controller, then starts a LeanbackFetchKindsTask on the
 * controller's rendezvous handler and stores the task on the controller. The token reaches the
 * screen through onRendezvousToken, which stores it and refreshes page 1 when that page is
 * showing. The other callbacks leave this screen: success opens the home activity and finishes
 * this one, and errors open the version-error, error or no-internet screens.
 */
package com.soldavo.android.ui.fragment.leanback;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.app.OnboardingSupportFragment;

import com.soldavo.android.R;
import com.soldavo.android.controller.leanback.LeanbackAuthenticationController;
import com.soldavo.android.controller.leanback.LeanbackAuthenticationControllerImpl;
import com.soldavo.android.ui.activity.leanback.LeanbackHomeActivity;
import com.soldavo.android.ui.activity.leanback.LeanbackNoKindsSupportedActivity;
import com.soldavo.android.ui.listener.leanback.StartAuthenticationActivityOnClickListener;
import com.soldavo.android.util.LeanbackActivityRouterUtil;

import java.util.ArrayList;

import com.soldavo.android.task.v2.LeanbackFetchKindsTask;
import com.soldavo.android.controller.leanback.LeanbackApplicationControllerFactory;

public class LeanbackAuthenticationFragment extends OnboardingSupportFragment implements LeanbackAuthenticationController.Callback {
    private static final long ANIMATION_DURATION = 500;
    private static final int PAGE_COUNT = 2;
    /**
     * Always built as LeanbackAuthenticationControllerImpl in the constructor, which the casts in
     * onCreateView and onPause depend on.
     */
    private LeanbackAuthenticationController controller;
    private Animator mContentAnimator;
    private ImageView mContentView;
    /**
     * Captured in onCreateView once the superclass has built the layout; hidden when page 1 is
     * shown.
     */
    private View startButton;
    /**
     * Null until onRendezvousToken runs; while null or empty, page 1 shows the generic error title
     * and no description.
     */
    private String token;

    public LeanbackAuthenticationFragment() {
        // The returned instance is not used.
        LeanbackApplicationControllerFactory.getInstance();
        this.controller = new LeanbackAuthenticationControllerImpl();
    }

    public static LeanbackAuthenticationFragment newInstance() {
        return new LeanbackAuthenticationFragment();
    }

    @Override
    public void onAppVersionError() {
        // Each callback checks that the fragment is still attached, since a result can arrive
        // after it has left its activity.
        if (!isDetached() && getActivity() != null) {
            LeanbackActivityRouterUtil.startAppVersionErrorActivity(getActivity());
        }
    }

    @Override
    public void onAuthenticated() {
        if (!isDetached() && getActivity() != null) {
            startActivity(new Intent(getActivity(), LeanbackHomeActivity.class));
            // Finishing removes the authentication screen, so Back from home does not return to
            // it.
            getActivity().finish();
        }
    }

    @Override
    public void onAuthenticationError(String message) {
        if (!isDetached() && getActivity() != null) {
            // The message argument is not passed on; the error screen gets null for both of its
            // middle arguments.
            LeanbackActivityRouterUtil.startErrorFragment(getActivity(), null, null, new StartAuthenticationActivityOnClickListener());
        }
    }

    @Override
    public void onFetchRendezvousTokenFailed(String message) {
        if (!isDetached() && getActivity() != null) {
            // Handled the same way as onAuthenticationError.
            LeanbackActivityRouterUtil.startErrorFragment(getActivity(), null, null, new StartAuthenticationActivityOnClickListener());
        }
    }

    /**
     * Logout needs no action on this screen.
     */
    @Override
    public void onLogoutComplete() {
    }

    @Override
    public void onNetworkError() {
        if (!isDetached() && getActivity() != null) {
            LeanbackActivityRouterUtil.startNoInternetFragment(getActivity());
        }
    }

    @Override
    public void onNoKindsSupportedError() {
        if (!isDetached() && getActivity() != null) {
            getActivity().startActivity(new Intent(getActivity(), LeanbackNoKindsSupportedActivity.class));
        }
    }

    @Override
    public void onRendezvousToken(String token) {
        if (!isDetached() && getActivity() != null) {
            // getPageTitle and getPageDescription read the token when page 1 is shown. If page 1
            // is already showing, its title and description are refreshed here.
            this.token = token;
            View view = getView();
            if (view != null && getCurrentPageIndex() == 1) {
                TextView titleView = (TextView) view.findViewById(R.id.title);
                if (titleView != null) {
                    titleView.setText(getPageTitle(1));
                }
                TextView descriptionView = (TextView) view.findViewById(R.id.description);
                if (descriptionView != null) {
                    descriptionView.setText(getPageDescription(1));
                }
            }
        }
    }

    @Override
    public int getPageCount() {
        return PAGE_COUNT;
    }

    @Override
    public String getPageTitle(int pageIndex) {
        // Page 0 always gives the welcome title; on page 1 the token itself is the title, for
        // example "ABC123", or the generic error string while the token is null or empty.
        return pageIndex == 0 ? getString(R.string.onboarding_welcome_title) : TextUtils.isEmpty(this.token) ? getString(R.string.generic_error) : this.token;
    }

    @Override
    public String getPageDescription(int pageIndex) {
        // Page 1 shows the rendezvous message only once a non-empty token exists, otherwise an
        // empty string.
        return pageIndex == 0 ? getString(R.string.onboarding_welcome_message) : TextUtils.isEmpty(this.token) ? "" : getString(R.string.onboarding_rendezvous_message);
    }

    @Override
    public View onCreateBackgroundView(LayoutInflater inflater, ViewGroup container) {
        View view = new View(getActivity());
        view.setBackgroundColor(getResources().getColor(R.color.primary_color));
        return view;
    }

    @Override
    public View onCreateForegroundView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        this.mContentView = new ImageView(getActivity());
        this.mContentView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.mContentView.setPadding(0, 32, 0, 32);
        return this.mContentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LeanbackAuthenticationControllerImpl controllerImpl = (LeanbackAuthenticationControllerImpl) this.controller;
        controllerImpl.onInitialize(this);
        // Start fetching the rendezvous code shown on the second page
        LeanbackFetchKindsTask fetchRendezvousCodeTask = new LeanbackFetchKindsTask(controllerImpl.fetchRendezvousCallbackHandler, 1);
        controllerImpl.fetchRendezvousCodeTask = fetchRendezvousCodeTask;
        fetchRendezvousCodeTask.execute();
        // Set before super.onCreateView, which builds the logo from this resource id.
        setLogoResourceId(R.drawable.hoopla_logo);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // May be null if the layout has no view with this id; onPageChanged checks for that.
        this.startButton = view.findViewById(R.id.button_start);
        return view;
    }

    @Override
    public void onPageChanged(int newPage, int previousPage) {
        Animator animator = this.mContentAnimator;
        if (animator != null) {
            // Ends the previous fade at its final alpha before starting a new one.
            animator.end();
        }
        // Page 1 has no start button, so moving on from it depends on the
        // controller callbacks, such as onAuthenticated.
        if (newPage == 1) {
            View view = this.startButton;
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
        ArrayList<Animator> animators = new ArrayList<>();
        // Fade out then fade in, 500 ms each, played in sequence.
        animators.add(createFadeOutAnimator(this.mContentView));
        animators.add(createFadeInAnimator(this.mContentView));
        this.mContentAnimator = new AnimatorSet();
        AnimatorSet animatorSet = (AnimatorSet) this.mContentAnimator;
        animatorSet.playSequentially(animators);
        animatorSet.start();
    }

    @Override
    public void onPause() {
        ((LeanbackAuthenticationControllerImpl) this.controller).onPause();
        // The controller is paused before the superclass pause runs.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private Animator createFadeOutAnimator(View view) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, new float[]{1.0f, 0.0f}).setDuration(ANIMATION_DURATION);
    }

    private Animator createFadeInAnimator(View view) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, new float[]{0.0f, 1.0f}).setDuration(ANIMATION_DURATION);
    }
}
