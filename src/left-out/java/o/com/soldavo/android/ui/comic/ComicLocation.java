/*
 * Immutable reading position made of a timestamp, a page, a panel and a completion percentage.
 * Equality, hashing and text form are all based on these four values.
 */
package o.com.soldavo.android.ui.comic;

import androidx.compose.animation.Scale$$ExternalSyntheticOutline0;

public final class ComicLocation {
    public final long timestamp;
    public final int page;
    public final int panel;
    public final int percentComplete;

    // Default-arguments constructor: each bit of mask selects the default for one parameter.
    public /* synthetic */ ComicLocation(int page, int percentComplete, int mask, long timestamp, int defaultsMarker) {
        // Each set bit in `mask` replaces one argument with 0. Bit 1 clears the timestamp, bit 2
        // clears the page and bit 8 clears the percentage. The panel is 0 whatever `mask` is, and
        // `defaultsMarker` is ignored. For example, page 5, percent 40, mask 2 and timestamp 100
        // give (100, 0, 0, 40).
        this((mask & 1) == 0 ? timestamp : 0L, (mask & 2) != 0 ? 0 : page, 0, (mask & 8) != 0 ? 0 : percentComplete);
    }

    /**
     * No range checks are made here, so negative pages or percentages above 100 are stored as
     * given.
     */
    public ComicLocation(long timestamp, int page, int panel, int percentComplete) {
        this.timestamp = timestamp;
        this.page = page;
        this.panel = panel;
        this.percentComplete = percentComplete;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ComicLocation)) {
            return false;
        }
        ComicLocation comicLocation = (ComicLocation) obj;
        // Two locations are equal only when all four fields match, so the same page saved at
        // different timestamps counts as a different location.
        return this.timestamp == comicLocation.timestamp && this.page == comicLocation.page && this.panel == comicLocation.panel && this.percentComplete == comicLocation.percentComplete;
    }

    public int hashCode() {
        // All four fields feed the hash, which keeps it consistent with `equals`.
        return Integer.hashCode(this.percentComplete) + Scale$$ExternalSyntheticOutline0.m$2(this.panel, Scale$$ExternalSyntheticOutline0.m$2(this.page, Long.hashCode(this.timestamp) * 31, 31), 31);
    }

    public String toString() {
        return "ComicLocation(timestamp=" + this.timestamp + ", page=" + this.page + ", panel=" + this.panel + ", percentComplete=" + this.percentComplete + ")";
    }
}
