package com.soldavo.android.util.gson

import com.google.android.gms.internal.measurement.zzps
import com.google.android.gms.internal.measurement.zzpt
import com.google.android.gms.measurement.internal.zzeh
import com.google.android.gms.measurement.internal.zzek
import com.google.android.gms.measurement.internal.zzel

// Members moved verbatim out of Primitives (src/pending/java/com/soldavo/android/util/gson/Primitives.kt).
// They are play-services-measurement internals the shrinker merged into that object: the final class
// zzeh's zza() supplier. zzeh is final in the library, so Primitives cannot extend it, and nothing in the
// app calls zza().

class PrimitivesLibraryRoles {
    /**
     * The cast throws ClassCastException if the chained zza() result is not a zzpt.
     */
    fun zza(): Any? {
        val holder: zzek = zzel.zza
        return (zzps.zza.zzb.zza() as zzpt).zza()
    }
}
