package com.soldavo.android.analytics;

/**
 * Declares no members, so implementers owe nothing beyond the type.
 */
public interface BusinessAnalyticsDataStore {
}
