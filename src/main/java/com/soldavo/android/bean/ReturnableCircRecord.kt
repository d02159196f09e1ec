/*
 * Circulation record for an item that has been returned, adding the return time to the base record
 * fields.
 */
package com.soldavo.android.bean

import java.util.Date

class ReturnableCircRecord(
    circId: Long,
    dueMillis: Long,
    maxDueMillis: Long,
    renewable: Boolean,
    downloadable: Boolean,
    licenseType: LicenseType,
    patronId: Long,
    returned: Long
) : CircRecord(circId, dueMillis, maxDueMillis, renewable, downloadable, licenseType, patronId) {
    /**
     * The constructor's returned value is read as epoch milliseconds and wrapped in a Date once,
     * at construction.
     */
    val returned: Date = Date(returned)
}
