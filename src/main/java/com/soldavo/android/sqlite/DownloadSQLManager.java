package com.soldavo.android.sqlite;

/**
 * Declares no methods; it is only a type.
 */
public interface DownloadSQLManager {
}
