package com.soldavo.android.analytics;

/**
 * The events that callers holding only this type send: page loads and the terms-of-use steps.
 */
public interface BusinessAnalyticsService {
    enum Screen { CURATED_SEARCH_RESULTS }

    void onPageLoaded(PageLoadEvent page);

    void onTermsOfUseAccepted();

    void onTermsOfUseDeclined();

    void onTermsOfUseAdultModalClicked();

    void onTermsOfUseReviewClicked();

    void onTermsOfUseLoaded();
}
