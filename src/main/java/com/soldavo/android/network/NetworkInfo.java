/*
 * Immutable network state with two flags, connected and cellular; each constructor funnels into
 * the two-flag one, and all the others leave cellular false.
 */
package com.soldavo.android.network;

public final class NetworkInfo {
    public final boolean cellular;
    public final boolean connected;

    /**
     * Bit 1 of the mask forces connected to false: mask 1 with true gives false, while mask 0 with
     * true keeps true.
     */
    public NetworkInfo(int defaultsMask, boolean connected) {
        this((defaultsMask & 1) != 0 ? false : connected, false);
    }

    /**
     * Not connected, not cellular.
     */
    public NetworkInfo() {
        this(false, false);
    }

    public NetworkInfo(boolean connected) {
        this(connected, false);
    }

    public NetworkInfo(boolean connected, boolean cellular) {
        this.connected = connected;
        this.cellular = cellular;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NetworkInfo)) {
            return false;
        }
        NetworkInfo networkInfo = (NetworkInfo) obj;
        return this.connected == networkInfo.connected && this.cellular == networkInfo.cellular;
    }

    public final int hashCode() {
        // Connected and not cellular gives 1231*31 + 1237 = 39398.
        return Boolean.hashCode(this.cellular) + (Boolean.hashCode(this.connected) * 31);
    }

    public final String toString() {
        return "NetworkInfo(connected=" + this.connected + ", cellular=" + this.cellular + ")";
    }
}
