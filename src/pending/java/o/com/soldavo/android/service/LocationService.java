package o.com.soldavo.android.service;

import o.com.soldavo.android.controller.registration.LocationAdapter$Callback;

public interface LocationService {

    void requestLocationUpdates(LocationAdapter$Callback callback, long intervalMillis);

    /**
     * Ends the updates begun by requestLocationUpdates.
     */
    void stopLocationUpdates();
}
