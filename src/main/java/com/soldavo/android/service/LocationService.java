/*
 * Declares how callers start periodic location updates sent to a callback, and later stop them.
 */
package com.soldavo.android.service;

import com.soldavo.android.controller.registration.LocationAdapter;

public interface LocationService {

    /**
     * The interface sets no bound on the interval and says nothing about repeated calls.
     */
    void requestLocationUpdates(LocationAdapter.Callback callback, long intervalMillis);

    /**
     * Ends the updates begun by requestLocationUpdates.
     */
    void stopLocationUpdates();
}
