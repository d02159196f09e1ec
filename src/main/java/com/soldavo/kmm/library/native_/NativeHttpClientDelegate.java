/*
 * Declares a public interface with no methods, so implementing it requires nothing.
 */
package com.soldavo.kmm.library.native_;

public interface NativeHttpClientDelegate {
}
