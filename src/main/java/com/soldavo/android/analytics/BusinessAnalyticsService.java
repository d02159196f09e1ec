package com.soldavo.android.analytics;

/**
 * Declares no members, so implementing it adds no contract.
 */
public interface BusinessAnalyticsService {

}
