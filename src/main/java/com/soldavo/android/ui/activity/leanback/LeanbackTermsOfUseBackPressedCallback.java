/*
 * Defines a back callback, enabled from construction, whose handler does nothing, so a dispatcher
 * that reaches it treats back as handled.
 */
package com.soldavo.android.ui.activity.leanback;

import androidx.activity.OnBackPressedCallback;

public final class LeanbackTermsOfUseBackPressedCallback extends OnBackPressedCallback {
    public LeanbackTermsOfUseBackPressedCallback() {
        super(true);
    }

    @Override
    public void handleOnBackPressed() {
        // Back is ignored on this screen
    }
}
