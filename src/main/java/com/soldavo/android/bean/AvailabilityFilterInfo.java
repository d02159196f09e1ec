/*
 * Immutable value holding three flags for which lending models a filter allows, with equality,
 * hashing and text built from all three.
 */
package com.soldavo.android.bean;

public final class AvailabilityFilterInfo {
    public final boolean estEnabled;
    public final boolean ppuEnabled;
    public final boolean requestsEnabled;

    /**
     * Arguments come as ppu, est, requests, which is not the field declaration order, so callers
     * must follow this order.
     */
    public AvailabilityFilterInfo(boolean ppuEnabled, boolean estEnabled, boolean requestsEnabled) {
        this.ppuEnabled = ppuEnabled;
        this.estEnabled = estEnabled;
        this.requestsEnabled = requestsEnabled;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AvailabilityFilterInfo)) {
            return false;
        }
        AvailabilityFilterInfo availabilityFilterInfo = (AvailabilityFilterInfo) other;
        // Equality compares exactly the three flags that hashCode mixes, so equal values always
        // hash alike.
        return this.ppuEnabled == availabilityFilterInfo.ppuEnabled && this.estEnabled == availabilityFilterInfo.estEnabled && this.requestsEnabled == availabilityFilterInfo.requestsEnabled;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Mixes the flags in constructor order with multiplier 31; with all three true:
        // (1231*31+1231)*31+1231 = 1,222,383.
        int result = (Boolean.hashCode(this.ppuEnabled) * 31 + Boolean.hashCode(this.estEnabled)) * 31;
        return Boolean.hashCode(this.requestsEnabled) + result;
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("AvailabilityFilterInfo(ppuEnabled=");
        sb.append(this.ppuEnabled);
        sb.append(", estEnabled=");
        sb.append(this.estEnabled);
        sb.append(", requestsEnabled=");
        return sb.append(this.requestsEnabled).append(")").toString();
    }
}
