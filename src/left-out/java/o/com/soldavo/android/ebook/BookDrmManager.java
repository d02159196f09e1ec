/*
 * Declares one method that takes a byte array and returns a byte array.
 */
package o.com.soldavo.android.ebook;

public interface BookDrmManager {
    byte[] decrypt(byte[] data);
}
