/*
 * Interface for a token data service that callers can close.
 */
package o.com.soldavo.android.sqlite;

public interface LeanbackRendezvousTokenDataService {

    void close();
}
