/*
 * Callback interface in which one method receives a Location and three take no arguments, so those
 * outcomes carry no data.
 */
package o.com.soldavo.android.controller.registration;

import android.location.Location;

public interface LocationAdapter$Callback
{
    public void onLocationFound(Location location);

    public void onLocationPermissionAlreadyDenied();

    public void onLocationPermissionDenied();

    public void onGPSUnavailable();
}
