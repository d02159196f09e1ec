/*
 * Turns encrypted book bytes back into plain bytes in one call.
 */
package com.soldavo.android.ebook;

public interface BookDrmManager {
    byte[] decrypt(byte[] encryptedData);
}
