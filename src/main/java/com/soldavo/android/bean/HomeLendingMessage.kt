/*
 * Lending message text and lending limit for a single LicenseType.
 */
package com.soldavo.android.bean

data class HomeLendingMessage(
        val licenseType: LicenseType,
        val lendingMessage: String,
        val lendingLimit: Int)
