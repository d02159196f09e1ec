/*
 * Holds a content id with its license type, lending status and optional circRecord.
 */
package com.soldavo.android.bean

data class ContentRefreshSummary(
        val id: Long,
        val licenseType: LicenseType,
        val lendingStatus: LendingStatus,
        val circRecord: CircRecord?)
