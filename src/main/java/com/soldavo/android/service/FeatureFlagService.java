/*
 * An empty interface that declares no methods or constants.
 */
package com.soldavo.android.service;

public interface FeatureFlagService {}
