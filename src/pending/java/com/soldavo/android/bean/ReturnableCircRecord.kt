package com.soldavo.android.bean

import java.util.Date

/**
 * All arguments but returned pass straight to CircRecord.
 */
class ReturnableCircRecord(
    titleId: Long,
    contentId: Long,
    demo: Boolean,
    licenseType: LicenseType,
    patron: ApiPatron,
    returned: Long
) : CircRecord(titleId, contentId, demo, licenseType, patron) {
    /**
     * Date(long) reads the value as milliseconds since the epoch.
     */
    val returned: Date = Date(returned)
}
