/*
 * Handles the user-rating fetch for a title-details presenter. Version and authentication errors
 * open the matching screen from the presenter's context. A successful positive average paints the
 * rating bar gold and shows that rating. Failures are ignored.
 */
package com.soldavo.android.controller.leanback;


import com.soldavo.android.R;
import com.soldavo.android.bean.UserRatingSummary;
import com.soldavo.android.task.v2.CallbackHandler;
import com.soldavo.android.ui.leanback.presenter.TitleDetailsDescriptionPresenter;
import com.soldavo.android.ui.widget.SimpleRatingBar;
import com.soldavo.android.util.LeanbackActivityRouterUtil;

public class LeanbackTitleDetailsDescriptionControllerImpl implements LeanbackTitleDetailsDescriptionController, CallbackHandler {

    /**
     * Must be a TitleDetailsDescriptionPresenter, since every handler casts it.
     */
    public LeanbackTitleDetailsDescriptionController.Callback callback;

    @Override
    public void onAppVersionError(String message) {
        // Without a context no screen can be started, so the error is dropped.
        if (callback != null && ((TitleDetailsDescriptionPresenter) callback).getCallbackContext() != null) {
            LeanbackActivityRouterUtil.startAppVersionErrorActivity(((TitleDetailsDescriptionPresenter) callback).getCallbackContext());
        }
    }

    @Override
    public void onAuthenticationError() {
        if (callback != null && ((TitleDetailsDescriptionPresenter) callback).getCallbackContext() != null) {
            LeanbackActivityRouterUtil.startAuthenticationActivity(((TitleDetailsDescriptionPresenter) callback).getCallbackContext());
        }
    }

    @Override
    public void onFailure(String message) {}

    @Override
    public void onSuccess(Object value) {
        UserRatingSummary userRatingSummary = (UserRatingSummary) value;
        if (callback != null && userRatingSummary != null) {
            float averageRating = userRatingSummary.averageRating;
            // Only averages above zero fill the bar; zero or negative averages leave it untouched.
            if (!(averageRating <= 0.0f)) {
                TitleDetailsDescriptionPresenter presenter = (TitleDetailsDescriptionPresenter) callback;
                SimpleRatingBar simpleRatingBar = presenter.simpleRatingBar;
                // The bar may not be bound yet, in which case the rating is skipped.
                if (simpleRatingBar != null) {
                    simpleRatingBar.setFillColor(simpleRatingBar.getResources().getColor(R.color.gold));
                    presenter.simpleRatingBar.setRating(averageRating);
                }
            }
        }
    }
}
