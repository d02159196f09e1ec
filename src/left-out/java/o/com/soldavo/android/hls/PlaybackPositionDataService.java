/*
 * Declares an empty interface; implementers need no methods.
 */
package o.com.soldavo.android.hls;

public interface PlaybackPositionDataService {
}
