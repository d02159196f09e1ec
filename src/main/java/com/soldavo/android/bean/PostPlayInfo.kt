/*
 * Holds post-play state in two parts: eight constructor values that are fixed once built, and a
 * set of mutable suggestion fields to be filled in afterwards. Equals, hashCode and toString all
 * cover both parts, so their results change as soon as any suggestion field is assigned. Nothing
 * in the class keeps hasSuggestion in step with the suggestion fields; callers set each one
 * themselves.
 */
package com.soldavo.android.bean

class PostPlayInfo(val titleId: Long = 0,
                   val contentId: Long = 0,
                   val circId: Long = 0,
                   val currentRating: Int = 0,
                   val message: String = "",
                   val titleName: String = "",
                   val suggestEarlyReturn: Boolean = false,
                   val hasRatedAppRecently: Boolean = false) {

    /**
     * Starts false and is not derived from the fields below; it reflects only what the last writer
     * stored.
     */
    var hasSuggestion: Boolean = false

    /**
     * Suggestion fields start at zero, empty text or a fixed default, so an instance with no
     * suggestion still has non-null values everywhere except the cover art URL.
     */
    var suggestionTitleId: Long = 0L
    var suggestionContentId: Long = 0L
    var suggestionTitle: String = ""
    var suggestionSubtitle: String = ""
    var suggestionArtist: String = ""
    var suggestionIssueNumberDescription: String = ""
    var suggestionCoverArtUrl: String? = null
    /**
     * Until overwritten, the suggestion reads as AUDIOBOOK, PPU and NONE. Only hasSuggestion
     * separates this from a real suggestion that carries the same values.
     */
    var suggestionKindName: KindName = KindName.AUDIOBOOK
    var suggestionPA: String = ""
    var suggestionLicenseType: LicenseType = LicenseType.PPU
    var suggestionLendingStatus: LendingStatus = LendingStatus.NONE
    var suggestionLendingMessage: String = ""
    var libraryCardUrl: String = ""
    var suggestionPlayText: String = ""


    /**
     * Typed as List<*>, so any element type is accepted; equality and hashing follow the list's
     * own element-wise rules.
     */
    var suggestedTitles: List<*> = listOf<Any?>()

    /**
     * Mixes in the mutable vars. If one changes after the object is placed in a hash-based set or
     * used as a map key, its hash changes, and later lookups by an equal value can miss it.
     */
    override fun hashCode(): Int {
        var result = titleId.hashCode()
        result = 31 * result + contentId.hashCode()
        result = 31 * result + circId.hashCode()
        result = 31 * result + currentRating
        result = 31 * result + message.hashCode()
        result = 31 * result + titleName.hashCode()
        result = 31 * result + suggestEarlyReturn.hashCode()
        result = 31 * result + hasRatedAppRecently.hashCode()
        result = 31 * result + hasSuggestion.hashCode()
        result = 31 * result + suggestionTitleId.hashCode()
        result = 31 * result + suggestionContentId.hashCode()
        result = 31 * result + suggestionTitle.hashCode()
        result = 31 * result + suggestionSubtitle.hashCode()
        result = 31 * result + suggestionArtist.hashCode()
        result = 31 * result + suggestionIssueNumberDescription.hashCode()
        // A null cover art URL adds 0, matching the null-safe comparison in equals.
        result = 31 * result + (suggestionCoverArtUrl?.hashCode() ?: 0)
        result = 31 * result + suggestionKindName.hashCode()
        result = 31 * result + suggestionPA.hashCode()
        result = 31 * result + suggestionLicenseType.hashCode()
        result = 31 * result + suggestionLendingStatus.hashCode()
        result = 31 * result + suggestionLendingMessage.hashCode()
        result = 31 * result + libraryCardUrl.hashCode()
        result = 31 * result + suggestionPlayText.hashCode()
        result = 31 * result + suggestedTitles.hashCode()
        return result
    }

    override fun toString(): String {
        return "PostPlayInfo(titleId=$titleId, contentId=$contentId, circId=$circId, currentRating=$currentRating, message=$message, titleName=$titleName, suggestEarlyReturn=$suggestEarlyReturn, hasRatedAppRecently=$hasRatedAppRecently, hasSuggestion=$hasSuggestion, suggestionTitleId=$suggestionTitleId, suggestionContentId=$suggestionContentId, suggestionTitle=$suggestionTitle, suggestionSubtitle=$suggestionSubtitle, suggestionArtist=$suggestionArtist, suggestionIssueNumberDescription=$suggestionIssueNumberDescription, suggestionCoverArtUrl=$suggestionCoverArtUrl, suggestionKindName=$suggestionKindName, suggestionPA=$suggestionPA, suggestionLicenseType=$suggestionLicenseType, suggestionLendingStatus=$suggestionLendingStatus, suggestionLendingMessage=$suggestionLendingMessage, libraryCardUrl=$libraryCardUrl, suggestionPlayText=$suggestionPlayText, suggestedTitles=$suggestedTitles)"
    }

    /**
     * Compares all twenty-four properties, constructor values first and then every var. Two
     * instances built alike stay equal only while their suggestion fields have been set the same
     * way.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PostPlayInfo) return false

        if (titleId != other.titleId) return false
        if (contentId != other.contentId) return false
        if (circId != other.circId) return false
        if (currentRating != other.currentRating) return false
        if (message != other.message) return false
        if (titleName != other.titleName) return false
        if (suggestEarlyReturn != other.suggestEarlyReturn) return false
        if (hasRatedAppRecently != other.hasRatedAppRecently) return false
        if (hasSuggestion != other.hasSuggestion) return false
        if (suggestionTitleId != other.suggestionTitleId) return false
        if (suggestionContentId != other.suggestionContentId) return false
        if (suggestionTitle != other.suggestionTitle) return false
        if (suggestionSubtitle != other.suggestionSubtitle) return false
        if (suggestionArtist != other.suggestionArtist) return false
        if (suggestionIssueNumberDescription != other.suggestionIssueNumberDescription) return false
        if (suggestionCoverArtUrl != other.suggestionCoverArtUrl) return false
        if (suggestionKindName != other.suggestionKindName) return false
        if (suggestionPA != other.suggestionPA) return false
        if (suggestionLicenseType != other.suggestionLicenseType) return false
        if (suggestionLendingStatus != other.suggestionLendingStatus) return false
        if (suggestionLendingMessage != other.suggestionLendingMessage) return false
        if (libraryCardUrl != other.libraryCardUrl) return false
        if (suggestionPlayText != other.suggestionPlayText) return false
        if (suggestedTitles != other.suggestedTitles) return false

        return true
    }
}
