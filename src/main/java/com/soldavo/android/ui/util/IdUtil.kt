package com.soldavo.android.ui.util

/**
 * Ids handed between screens are positive; -1 (what the bundle readers give for a missing id) and
 * 0 name nothing.
 */
fun Long.isInvalidId(): Boolean = this <= 0L
