/*
 * Passes each bitmap given to zza, null included, to zzj on the object held in
 * termsAndConditionsPrefsDao, with the fixed second argument 3. That object is cast to zzp on
 * every call. Each constructor sets the field once, and it is never reassigned.
 */
package com.soldavo.android.util

import android.graphics.Bitmap

import com.google.android.gms.cast.framework.media.internal.zza
import com.google.android.gms.cast.framework.media.internal.zzp
import com.soldavo.android.dao.TermsAndConditionsPrefsDao

class TermsDocUtil : zza {
    @JvmField
    val termsAndConditionsPrefsDao: Any
    
    constructor() {
        termsAndConditionsPrefsDao = TermsAndConditionsPrefsDao()
    }
    
    constructor(prefsDao: zzp) {
        termsAndConditionsPrefsDao = prefsDao
    }
    
    override fun zza(bitmap: Bitmap?) {
        val prefs: zzp = termsAndConditionsPrefsDao as zzp
        prefs.zzj(bitmap, 3)
    }
}
