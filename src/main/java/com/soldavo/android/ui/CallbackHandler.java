/*
 * Single callback delivering an untyped result to its implementer.
 */
package com.soldavo.android.ui;

public interface CallbackHandler {
    void onResult(Object result);
}
