/*
 * Immutable pair of flags for network state, connected and cellular, with equality, hashing and
 * text form based on both values.
 */
package o.com.soldavo.android.network;

public final class NetworkInfo {
    public final boolean connected;
    public final boolean cellular;

    // Default-argument constructor: bit 0 of the mask means "connected" was not supplied.
    public NetworkInfo(boolean connected, int defaultsMask) {
        // Example: mask 1 gives connected=false whatever was passed, and mask 0 keeps the
        // argument; cellular is always false here.
        this((defaultsMask & 1) != 0 ? false : connected, false);
    }

    public NetworkInfo(boolean connected, boolean cellular) {
        this.connected = connected;
        this.cellular = cellular;
    }

    @Override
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

    @Override
    public final int hashCode() {
        // Computes 31 * hash(connected) + hash(cellular), so objects that are equal have equal
        // hashes.
        return Boolean.hashCode(this.cellular) + (Boolean.hashCode(this.connected) * 31);
    }

    @Override
    public final String toString() {
        return "NetworkInfo(connected=" + this.connected + ", cellular=" + this.cellular + ")";
    }
}
