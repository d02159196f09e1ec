/*
 * Declares the terms-of-use steps a screen drives before playback: reviewTermsOfUse, followed by
 * acceptance or decline. The Callback shows or hides the terms dialog, or reports earlier
 * acceptance, a locked account or a generic error.
 */
package com.soldavo.android.controller;

import com.soldavo.android.bean.WebContent;
import com.soldavo.android.playback.PlaybackManager;

public interface GenericBottomNavigationController extends Controller {

    void setKidsModelEnabled(boolean enabled);

    /**
     * On acceptance the content plays through the given playback manager at the given track.
     */
    void acceptTermsAndPlayContent(WebContent termsDoc, PlaybackManager playbackManager, long contentId, int trackIndex);

    void declineTermsOfUse(WebContent termsDoc);

    void reviewTermsOfUse(boolean kidsModeEnabled, WebContent termsDoc, long contentId, int trackIndex);

    /**
     * The contentId and trackIndex given to reviewTermsOfUse match the parameters of
     * onDisplayTermsOfUse.
     */
    interface Callback {
        void onDisplayTermsOfUse(WebContent termsDoc, long contentId, int trackIndex);

        void hideTermsDialog();

        void onGenericError(boolean removeTermsDialog);

        void onTermsOfUseAlreadyAccepted();

        void onUserAccountLocked();
    }
}
