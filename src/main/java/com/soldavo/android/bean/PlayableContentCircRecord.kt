/*
 * Holds one record of six required fields: three ids, a license type and two due-date longs.
 * Equals and hashCode both cover all six fields in declaration order, so records built from the
 * same values compare equal and hash alike.
 */
package com.soldavo.android.bean

class PlayableContentCircRecord(val contentId: Long,
                                val patronId: Long,
                                val circId: Long,
                                val licenseType: LicenseType,
                                val circDueDate: Long,
                                val maxDueDate: Long) {

    /**
     * Folds each field into a running Int multiplied by 31, with overflow wrapping silently. With
     * contentId 1 and patronId 2, the first two steps give 1 and then 31*1+2=33.
     */
    override fun hashCode(): Int {
        var result = contentId.hashCode()
        result = 31 * result + patronId.hashCode()
        result = 31 * result + circId.hashCode()
        result = 31 * result + licenseType.hashCode()
        result = 31 * result + circDueDate.hashCode()
        result = 31 * result + maxDueDate.hashCode()
        return result
    }

    override fun toString(): String {
        return "PlayableContentCircRecord(contentId=$contentId, " +
                "patronId=$patronId, " +
                "circId=$circId, " +
                "licenseType=$licenseType, " +
                "circDueDate=$circDueDate, " +
                "maxDueDate=$maxDueDate)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlayableContentCircRecord) return false

        if (contentId != other.contentId) return false
        if (patronId != other.patronId) return false
        if (circId != other.circId) return false
        if (licenseType != other.licenseType) return false
        if (circDueDate != other.circDueDate) return false
        if (maxDueDate != other.maxDueDate) return false

        return true
    }
}
