/*
 * Pairs requestLocation, which takes a callback, a permission string and a long request code, with
 * unregisterLocationCallback.
 */
package o.com.soldavo.android.controller.registration;

public interface LocationAdapter
{
    public void requestLocation(LocationAdapter$Callback callback, String permission, long requestCode);

    public void unregisterLocationCallback();
}
