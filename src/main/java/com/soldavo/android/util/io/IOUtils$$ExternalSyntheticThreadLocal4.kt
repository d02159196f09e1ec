package com.soldavo.android.util.io

import java.util.function.Supplier

class `IOUtils$$ExternalSyntheticThreadLocal4`(@JvmField val initialValueSupplier: Supplier<Any>, @JvmField val `$r8$classId`: Int) : ThreadLocal<Any>() {

    /**
     * Builds the buffer directly instead of calling the supplier. Id 0 gives bytes, other ids give
     * chars, 8192 each per thread.
     */
    override fun initialValue(): Any {
        // The supplier's buffer creation is done here directly
        if (this.`$r8$classId` != 0) {
            initialValueSupplier as `IOUtils$$ExternalSyntheticLambda2`
            return CharArray(8192)
        }
        initialValueSupplier as `IOUtils$$ExternalSyntheticLambda2`
        return ByteArray(8192)
    }
}
