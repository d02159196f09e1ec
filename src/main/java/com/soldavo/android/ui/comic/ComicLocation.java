/*
 * Immutable value holding a reading position: page, panel, percent complete and a timestamp.
 * Equality, hashing and text form cover all four fields. A five-argument constructor lets callers
 * zero selected fields by bitmask, and it always sets panel to zero.
 */
package com.soldavo.android.ui.comic;

public final class ComicLocation {
    public final int page;
    public final int panel;
    public final int percentComplete;
    public final long timestamp;

    // Each set bit in defaultsMask replaces the matching argument with zero; panel is always zero.
    public ComicLocation(long timestamp, int page, int percentComplete, int defaultsMask, int marker) {
        // For example, defaultsMask 10 (bits 2 and 8) with page 7, percent 40 and timestamp 500
        // yields page 0, percent 0, timestamp 500. Bit 1 zeroes the timestamp, and the marker
        // argument is not read.
        this((defaultsMask & 2) != 0 ? 0 : page, 0, (defaultsMask & 8) != 0 ? 0 : percentComplete, (defaultsMask & 1) != 0 ? 0L : timestamp);
    }

    public ComicLocation(int page, int panel, int percentComplete, long timestamp) {
        this.timestamp = timestamp;
        this.page = page;
        this.panel = panel;
        this.percentComplete = percentComplete;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ComicLocation)) {
            return false;
        }
        ComicLocation comicLocation = (ComicLocation) obj;
        // All four fields must match. Two locations that differ only in timestamp are not equal.
        return this.timestamp == comicLocation.timestamp && this.page == comicLocation.page && this.panel == comicLocation.panel && this.percentComplete == comicLocation.percentComplete;
    }

    public final int hashCode() {
        // Equals ((timestamp hash * 31 + page) * 31 + panel) * 31 + percent. For example,
        // timestamp 0, page 1, panel 0, percent 2 gives 963.
        return Integer.hashCode(this.percentComplete) + ((Integer.hashCode(this.panel) + ((Integer.hashCode(this.page) + (Long.hashCode(this.timestamp) * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "ComicLocation(timestamp=" + this.timestamp + ", page=" + this.page + ", panel=" + this.panel + ", percentComplete=" + this.percentComplete + ')';
    }
}
