package com.soldavo.android.ui.comic;

/**
 * Local store of comic reading positions, keyed by content id.
 */
public interface ComicDataStore {
    ComicLocation getLastLocation(long contentId);

    /**
     * modifiedOffline marks the location as not yet sent to the server.
     */
    void setLastLocation(long contentId, ComicLocation location, boolean modifiedOffline);
}
