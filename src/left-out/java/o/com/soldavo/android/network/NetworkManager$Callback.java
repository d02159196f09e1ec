/*
 * Listener that is told when the network drops or its state changes.
 */
package o.com.soldavo.android.network;

public interface NetworkManager$Callback {
    void onNetworkDisconnected();

    void onNetworkUpdate(NetworkInfo networkInfo);
}
