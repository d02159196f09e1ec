package com.soldavo.android.network;

import kotlin.coroutines.Continuation;

/**
 * Methods taking a Continuation are suspend-style: their Object return is the result or a
 * suspension marker.
 */
public interface NetworkManager {
    Object checkAndUpdateNetworkConnected(String tag, Continuation continuation);

    Object checkNetworkConnected(String tag, boolean update, Continuation continuation);

    boolean isConnectedToCellular();

    Object isNetworkAvailable(String tag, Continuation continuation);

    void register(NetworkManager$Callback callback);

    void unregister(NetworkManager$Callback callback);
}
