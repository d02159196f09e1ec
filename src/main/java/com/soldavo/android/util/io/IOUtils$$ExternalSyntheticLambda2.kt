package com.soldavo.android.util.io

import java.util.function.Supplier

class `IOUtils$$ExternalSyntheticLambda2`(@JvmField val `$r8$classId`: Int) : Supplier<Any> {

    override fun get(): Any {
        return when (this.`$r8$classId`) {
            // Id 0 supplies 8192 bytes. Any other id supplies 8192 chars.
            0 -> ByteArray(8192)
            else -> CharArray(8192)
        }
    }
}
