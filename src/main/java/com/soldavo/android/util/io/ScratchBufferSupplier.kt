/*
 * Supplies a new 8192-element scratch buffer on each call: bytes when bufferKind is 0, chars
 * otherwise.
 */
package com.soldavo.android.util.io

import java.util.function.Supplier

class ScratchBufferSupplier(@JvmField val bufferKind: Int) : Supplier<Any> {

    override fun get(): Any {
        return when (this.bufferKind) {
            0 -> ByteArray(8192)
            else -> CharArray(8192)
        }
    }
}
