/*
 * Lists connection states, each fixed at construction with whether a network can be used; the
 * three ONLINE states report true from isNetworkAvailable and OFFLINE alone reports false.
 */
package com.soldavo.android.bean;

public enum NetworkState
{
    ONLINE_WIFI(true),
    ONLINE_MOBILE(true),
    ONLINE_OTHER(true),
    OFFLINE(false);

    private final boolean networkAvailable;

    private NetworkState(boolean networkAvailable)
    {
        this.networkAvailable = networkAvailable;
    }

    public final boolean isNetworkAvailable()
    {
        return this.networkAvailable;
    }
}
