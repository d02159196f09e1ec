/*
 * Declares an empty interface; it adds no required methods.
 */
package o.com.soldavo.android.sqlite;

public interface DownloadSQLManager {
}
