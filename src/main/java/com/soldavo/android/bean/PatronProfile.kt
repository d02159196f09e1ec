/*
 * Serializable profile pairing one patron with its lending info.
 */
package com.soldavo.android.bean

import java.io.Serializable

data class PatronProfile(
    val patron: ApiPatron,
    val lendingInfo: LendingInfo
) : Serializable
