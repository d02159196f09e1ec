package com.soldavo.android.hls;

/**
 * Declares no methods; it serves only as a shared type.
 */
public interface PlaybackPositionDataService {
}
