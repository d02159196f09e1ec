/*
 * Callback told when the network is lost or when its NetworkInfo changes.
 */
package com.soldavo.android.network;

public interface NetworkManager$Callback {
    void onNetworkDisconnected();

    void onNetworkUpdate(NetworkInfo networkInfo);
}
