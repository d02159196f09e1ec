/*
 * Declares an empty interface, so implementers must provide nothing.
 */
package o.com.soldavo.android.sqlite;

public interface PlayableContentDataStore {
}
