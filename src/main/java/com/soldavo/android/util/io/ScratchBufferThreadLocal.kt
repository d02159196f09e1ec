/*
 * Gives each thread its own 8192-element buffer on first get: bytes when bufferKind is 0, chars
 * otherwise.
 */
package com.soldavo.android.util.io

import java.util.function.Supplier

class ScratchBufferThreadLocal(@JvmField val initialValueSupplier: Supplier<Any>, @JvmField val bufferKind: Int) : ThreadLocal<Any>() {

    override fun initialValue(): Any {
        // The supplier's buffer creation is done here directly
        if (this.bufferKind != 0) {
            // In both branches this cast throws ClassCastException unless the supplier is a
            // ScratchBufferSupplier.
            initialValueSupplier as ScratchBufferSupplier
            return CharArray(8192)
        }
        initialValueSupplier as ScratchBufferSupplier
        return ByteArray(8192)
    }
}
