/*
 * Declares an empty interface with no members to implement.
 */
package o.com.soldavo.android.sqlite;

public interface UserDataStore {
}
