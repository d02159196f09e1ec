package com.soldavo.android.analytics;

/**
 * The events that callers holding only this type send: page loads and the terms-of-use steps.
 */
public interface BusinessAnalyticsService {
    void onPageLoaded(PageLoadEvent page);

    void onTermsOfUseAccepted();

    void onTermsOfUseDeclined();

    void onTermsOfUseAdultModalClicked();

    void onTermsOfUseReviewClicked();

    void onTermsOfUseLoaded();
}
