package com.soldavo.android.service;

import com.soldavo.android.bean.KindName;

/**
 * Marketing events: a successful borrow and a stream played to its end.
 */
public interface MarketingAnalyticsService {

    void logContentBorrowed();

    void logCompleteStream(long contentId, KindName kindName);
}
