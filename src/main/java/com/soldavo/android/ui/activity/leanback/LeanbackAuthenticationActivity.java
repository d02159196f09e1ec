/*
 * Routes a leanback launch once the sign-in state is known. The result can be home, the sign-in
 * fragment, the no-supported-kinds screen, the no-internet screen or the app version error screen.
 * Each resume adds the overlay, hands this activity to the controller's onInitialize, clears the
 * checked flag and registers for network reports. The first report, whether connected or
 * disconnected, starts one LogoutTask, and the controller then calls back into this activity.
 * onPause unregisters and pauses the controller, so a later resume runs the whole check again.
 */
package com.soldavo.android.ui.activity.leanback;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.soldavo.android.R;
import com.soldavo.android.network.NetworkInfo;
import com.soldavo.android.network.NetworkManager;
import com.soldavo.android.service.Framework;
import com.soldavo.android.controller.leanback.LeanbackAuthenticationController;
import com.soldavo.android.controller.leanback.LeanbackAuthenticationControllerImpl;
import com.soldavo.android.ui.fragment.leanback.LeanbackAuthenticationFragment;
import com.soldavo.android.util.LeanbackActivityRouterUtil;

import com.soldavo.android.task.v2.LogoutTask;
import com.soldavo.android.controller.leanback.LeanbackApplicationControllerFactory;

/**
 * Shows a loading overlay while the controller runs. Each callback removes the overlay, then opens
 * home, the sign-in fragment or an error screen. The user check waits for the network manager's
 * first report after each resume, as the check reads the network state that report sets.
 */
public class LeanbackAuthenticationActivity extends FragmentActivity implements LeanbackAuthenticationController.Callback, NetworkManager.Callback {

    /**
     * It is cast to LeanbackAuthenticationControllerImpl in the lifecycle methods and in
     * checkUser, so it must always be created as that type.
     */
    private LeanbackAuthenticationController controller;
    /**
     * This is the window's content frame: the overlay is added to it, and the sign-in fragment is
     * placed in the same id.
     */
    private ViewGroup baseFrameLayout;
    /**
     * It is inflated once with attachToRoot false, so the same view can be added and removed on
     * every resume.
     */
    private View loadingView;
    /**
     * This is the shared framework instance, and it is registered only between onResume and
     * onPause.
     */
    private NetworkManager networkManager;
    /**
     * It keeps several network reports after one resume from starting more than one task.
     */
    private boolean userChecked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseFrameLayout = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        loadingView = getLayoutInflater().inflate(R.layout.leanback_loading_titles_view, baseFrameLayout, false);
        // It is called only for its side effect, because the returned factory is not kept.
        LeanbackApplicationControllerFactory.getInstance();
        controller = new LeanbackAuthenticationControllerImpl();
        networkManager = Framework.instance.networkManager;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The overlay can still be attached if no callback removed it before the last pause.
        // Detaching it first avoids addView throwing on a child that already has a parent.
        if (loadingView.getParent() != null) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
        baseFrameLayout.addView(loadingView);

        ((LeanbackAuthenticationControllerImpl) controller).onInitialize(this);
        // The flag is reset before registering, so the first report after this resume runs the
        // check.
        userChecked = false;
        networkManager.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering before pausing the controller stops new reports from reaching checkUser
        // while it is paused.
        networkManager.unregister(this);
        ((LeanbackAuthenticationControllerImpl) controller).onPause();
    }

    @Override
    public void onNetworkUpdate(NetworkInfo networkInfo) {
        // Hopping to the UI thread keeps checkUser and its flag on one thread, whatever thread
        // sent the report.
        runOnUiThread(this::checkUser);
    }

    @Override
    public void onNetworkDisconnected() {
        // A disconnect starts the same check as an update, so the check does not wait for the
        // device to be online.
        runOnUiThread(this::checkUser);
    }

    private void checkUser() {
        // Returns early when a check already ran since the last resume, or when the activity is
        // finishing and could not show a result.
        if (userChecked || isFinishing()) {
            return;
        }
        userChecked = true;
        // This starts once on every resume, after onInitialize(this). Its result goes to the
        // controller's handler.
        new LogoutTask(((LeanbackAuthenticationControllerImpl) controller).synchronizeUserCallbackHandler).execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the task to the background, and the key still goes on to super.
            moveTaskToBack(true);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onAuthenticated() {
        baseFrameLayout.removeView(loadingView);
        startActivity(new Intent(this, LeanbackHomeActivity.class));
        // Finishing takes this screen out of the back stack, so back from home does not return
        // here.
        finish();
    }

    @Override
    public void onAuthenticationError(String errorMessage) {
        baseFrameLayout.removeView(loadingView);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, LeanbackAuthenticationFragment.newInstance()).commit();
    }

    @Override
    public void onNoKindsSupportedError() {
        baseFrameLayout.removeView(loadingView);
        // Unlike onAuthenticated, this activity is not finished before the new screen starts.
        startActivity(new Intent(this, LeanbackNoKindsSupportedActivity.class));
    }

    @Override
    public void onFetchRendezvousTokenFailed(String errorMessage) {

    }

    @Override
    public void onLogoutComplete() {
        // A finished logout is handled like an authentication error with no message, so the
        // sign-in fragment is shown.
        this.onAuthenticationError(null);
    }

    @Override
    public void onNetworkError() {
        baseFrameLayout.removeView(loadingView);
        LeanbackActivityRouterUtil.startNoInternetFragment(this);
    }

    @Override
    public void onAppVersionError() {
        baseFrameLayout.removeView(loadingView);
        LeanbackActivityRouterUtil.startAppVersionErrorActivity(this);
    }

    @Override
    public void onRendezvousToken(String tokenFromApi) {

    }
}
