/*
 * Pairs a content description with its license type, lending status and content type. All four are
 * required, and equals and hashCode cover each of them.
 */
package com.soldavo.android.bean

class PostPlaySuggestion(val content: PostPlayContent,
                         val licenseType: LicenseType,
                         val lendingStatus: LendingStatus,
                         val contentType: ContentType) {

    override fun hashCode(): Int {
        var result = content.hashCode()
        result = 31 * result + licenseType.hashCode()
        result = 31 * result + lendingStatus.hashCode()
        result = 31 * result + contentType.hashCode()
        return result
    }

    override fun toString(): String {
        return "PostPlaySuggestion(content=$content, licenseType=$licenseType, lendingStatus=$lendingStatus, contentType=$contentType)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PostPlaySuggestion) return false

        // Delegates to PostPlayContent.equals, so two suggestions match only when all eight
        // content fields match as well.
        if (content != other.content) return false
        if (licenseType != other.licenseType) return false
        if (lendingStatus != other.lendingStatus) return false
        if (contentType != other.contentType) return false

        return true
    }
}
