/*
 * An interface with no members; it serves only as a type.
 */
package com.soldavo.android.network;

public interface NetworkManager {
}
