/*
 * A guided-step screen that shows a success title, a message and the kids-mode icon, with a single
 * OK action. Clicking OK pops the host activity's entire fragment back stack in one immediate
 * step, returning to the state before the first entry was added. If the fragment has no activity,
 * nothing happens.
 */
package com.soldavo.android.ui.fragment.leanback;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.soldavo.android.R;

import java.util.List;

public final class LeanbackKidsModeForgotPinEmailConfirmationFragment extends GuidedStepSupportFragment {
    @Override
    public final void onCreateActions(List list, Bundle bundle) {
        // The label comes from the platform's own OK string, not from an app resource.
        String okLabel = getString(android.R.string.ok);
        // The id 0 is never checked, because the click handler treats every action the same way.
        GuidedAction okAction = new GuidedAction.Builder(getActivity())
                .id(0L)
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
                .subActions(null).build();
        list.add(okAction);
    }

    @Override
    public final GuidanceStylist.Guidance onCreateGuidance(Bundle bundle) {
        return new GuidanceStylist.Guidance(getString(R.string.success_title_label), getString(R.string.kids_mode_pin_reset_success), null, getResources().getDrawable(R.drawable.ic_kids_mode));
    }

    @Override
    public final void onGuidedActionClicked(GuidedAction guidedAction) {
        try {
            FragmentActivity activity = getActivity();
            // A detached fragment has no activity, so the click does nothing in that case.
            if (activity != null) {
                FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                if (supportFragmentManager != null) {
                    // Pops back to the first back-stack entry, inclusive, so the stack
                    // ends up empty. With an empty stack getBackStackEntryAt(0) throws, and the
                    // catch turns the click into a no-op.
                    supportFragmentManager.popBackStackImmediate(supportFragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        } catch (Throwable th) {
        }
    }
}
