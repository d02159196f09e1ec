/*
 * Lazily builds one shared LocationServiceImpl backed by a Google location delegate. The method is
 * synchronized, so concurrent first calls create only one instance. The context from the first
 * call is kept, and later contexts are ignored.
 */
package com.soldavo.android.service.factory;

import android.content.Context;

import com.soldavo.android.google.GoogleLocationServiceDelegate;
import com.soldavo.android.service.LocationServiceImpl;
import com.soldavo.android.service.LocationService;

public final class LocationServiceFactory {
    private static LocationService instance;

    public static synchronized LocationService getInstance(Context context) {
        if (instance == null) {
            instance = new LocationServiceImpl(context, new GoogleLocationServiceDelegate(context));
        }
        return instance;
    }
}
