package com.soldavo.android.download;

/**
 * Declares no members; it is used only as a type.
 */
public interface DownloadsDataStore {

}
