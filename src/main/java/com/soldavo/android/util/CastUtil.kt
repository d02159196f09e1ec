/*
 * Fetches the shared Cast context for this Context, returning null instead of throwing when lookup
 * fails.
 */
package com.soldavo.android.util

import android.content.Context

import com.google.android.gms.cast.framework.CastContext

fun Context.getSafeCastContext(): CastContext? {
    var castContext: CastContext? = null
    // Catching Throwable also swallows Errors, so every failure becomes a null callers must
    // handle.
    try {
        castContext = CastContext.getSharedInstance(this)
    } catch (e: Throwable) {
        // ignore
    }
    return castContext
}
