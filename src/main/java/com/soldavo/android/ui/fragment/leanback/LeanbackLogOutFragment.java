/*
 * A confirmation screen with a log-out action and a cancel action. Cancel finishes the activity.
 * Log out shows a non-cancelable wait dialog, marks the controller's logout as started and runs a
 * LogoutTask with the controller's logout callback. The fragment passes itself to the controller
 * on every resume and pauses the controller on every pause. When onLogoutComplete arrives, it
 * closes the dialog, opens the authentication activity and removes the whole task. Of the callback
 * methods, only onLogoutComplete does any work.
 */
package com.soldavo.android.ui.fragment.leanback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.soldavo.android.R;
import com.soldavo.android.controller.leanback.LeanbackAuthenticationController;
import com.soldavo.android.controller.leanback.LeanbackAuthenticationControllerImpl;
import com.soldavo.android.util.LeanbackActivityRouterUtil;

import java.util.List;

import com.soldavo.android.task.v2.LogoutTask;
import com.soldavo.android.controller.leanback.LeanbackApplicationControllerFactory;

public class LeanbackLogOutFragment extends GuidedStepSupportFragment implements LeanbackAuthenticationController.Callback {
    private static final int ACTION_ID_CANCEL = 0;
    private static final int ACTION_ID_LOG_OUT = 1;
    /**
     * This stays null until log out is clicked, so dismissDialog must check for null.
     */
    private AlertDialog alertDialog;
    /**
     * Other methods cast this to LeanbackAuthenticationControllerImpl, so any other implementation
     * would throw a ClassCastException.
     */
    private LeanbackAuthenticationController controller;

    public LeanbackLogOutFragment() {
        LeanbackApplicationControllerFactory.getInstance();
        this.controller = new LeanbackAuthenticationControllerImpl();
    }

    private void dismissDialog() {
        Dialog dialog = this.alertDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static LeanbackLogOutFragment newInstance() {
        return new LeanbackLogOutFragment();
    }

    @Override
    public void onCreateActions(List<GuidedAction> list, Bundle bundle) {
        String okLabel = getString(R.string.ok_button_label).toUpperCase();
        GuidedAction logOutAction = new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_LOG_OUT)
                .title(okLabel)
                .editTitle(null)
                .description(null)
                .editDescription(null)
                .icon(null)
                .editable(false)
                .inputType(524289)
                .descriptionInputType(524289)
                .editInputType(1)
                .descriptionEditInputType(1)
                .enabled(true).focusable(true).autoSaveRestoreEnabled(true)
                .checkSetId(GuidedAction.NO_CHECK_SET)
                .subActions(null)
                .build();
        // Log out is added before cancel, so it is listed first.
        list.add(logOutAction);
        String cancelLabel = getString(R.string.cancel_button_label).toUpperCase();
        GuidedAction cancelAction = new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_CANCEL)
                .title(cancelLabel)
                .editTitle(null)
                .description(null)
                .editDescription(null)
                .icon(null)
                .editable(false)
                .inputType(524289)
                .descriptionInputType(524289)
                .editInputType(1)
                .descriptionEditInputType(1)
                .enabled(true).focusable(true).autoSaveRestoreEnabled(true)
                .checkSetId(GuidedAction.NO_CHECK_SET)
                .subActions(null)
                .build();
        list.add(cancelAction);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle bundle) {
        return new GuidanceStylist.Guidance(getString(R.string.logout_label), getString(R.string.leanback_logout_confirmation_message), null, getActivity().getDrawable(R.drawable.ic_logout));
    }

    @Override
    public void onGuidedActionClicked(GuidedAction guidedAction) {
        // Any other id, which here can only be ACTION_ID_CANCEL, finishes the activity without
        // logging out.
        if (guidedAction.getId() == ACTION_ID_LOG_OUT) {
            // Because the dialog is not cancelable, back cannot close it while the task runs; only
            // dismissDialog, called from onLogoutComplete or onPause, closes it.
            this.alertDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.logging_out_msg).setMessage(R.string.please_wait_message).setCancelable(false).create();
            this.alertDialog.show();
            LeanbackAuthenticationControllerImpl leanbackAuthenticationControllerImpl = (LeanbackAuthenticationControllerImpl) this.controller;
            // The flag is set on the controller before the task starts, so it is already true when
            // the task reports back through the callback.
            leanbackAuthenticationControllerImpl.logoutStarted = true;
            new LogoutTask(leanbackAuthenticationControllerImpl.logoutCallback).execute();
            return;
        }
        getActivity().finish();
    }

    @Override
    public void onLogoutComplete() {
        // If the fragment is detached or has lost its activity, the dialog and the navigation are
        // both skipped.
        if (!isDetached() && getActivity() != null) {
            dismissDialog();
            // The authentication activity is started with the given intent flags.
            LeanbackActivityRouterUtil.startAuthenticationActivity(getActivity(), 335577088);
            // finishAndRemoveTask also takes the task out of the recent-apps list, not just this
            // activity.
            getActivity().finishAndRemoveTask();
        }
    }

    @Override
    public void onPause() {
        ((LeanbackAuthenticationControllerImpl) this.controller).onPause();
        // The wait dialog is closed on every pause, even if logout is still running.
        dismissDialog();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((LeanbackAuthenticationControllerImpl) this.controller).onInitialize(this);
    }

    /**
     * This and the callbacks below are empty, so these events have no effect on this screen.
     */
    @Override
    public void onAppVersionError() {
    }

    @Override
    public void onAuthenticated() {
    }

    @Override
    public void onAuthenticationError(String errorMessage) {
    }

    @Override
    public void onFetchRendezvousTokenFailed(String errorMessage) {
    }

    @Override
    public void onNetworkError() {
    }

    @Override
    public void onNoKindsSupportedError() {
    }

    @Override
    public void onRendezvousToken(String tokenFromApi) {
    }
}
