/*
 * Data service for rendezvous tokens whose one operation is close.
 */
package com.soldavo.android.sqlite;

public interface LeanbackRendezvousTokenDataService {
    void close();
}
