/*
 * Describes one piece of content by ids, art key, issue text, kind, advisory flag, artist and
 * title. All eight fields are compared and hashed, so equal content values match.
 */
package com.soldavo.android.bean


/**
 * Every parameter has a default: ids 0, strings empty, the flag false, and fresh Kind() and
 * Artist() objects. This lets PostPlayContent() be built with no arguments.
 */
class PostPlayContent(
        val contentId: Long = 0L,
        val artKey: String = "",
        val issueNumberDescription: String = "",
        val kind: Kind = Kind(),
        val parentalAdvisory: Boolean = false,
        val primaryArtist: Artist = Artist(),
        val title: String = "",
        val titleId: Long = 0L) {

    override fun hashCode(): Int {
        var result = contentId.hashCode()
        result = 31 * result + artKey.hashCode()
        result = 31 * result + issueNumberDescription.hashCode()
        result = 31 * result + kind.hashCode()
        result = 31 * result + parentalAdvisory.hashCode()
        result = 31 * result + primaryArtist.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + titleId.hashCode()
        return result
    }

    override fun toString(): String {
        return "PostPlayContent(contentId=$contentId, artKey=$artKey, issueNumberDescription=$issueNumberDescription, kind=$kind, parentalAdvisory=$parentalAdvisory, primaryArtist=$primaryArtist, title=$title, titleId=$titleId)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PostPlayContent) return false

        if (contentId != other.contentId) return false
        if (artKey != other.artKey) return false
        if (issueNumberDescription != other.issueNumberDescription) return false
        // Kind and Artist are compared with their own equals, so whether two default instances
        // match depends on those classes.
        if (kind != other.kind) return false
        if (parentalAdvisory != other.parentalAdvisory) return false
        if (primaryArtist != other.primaryArtist) return false
        if (title != other.title) return false
        if (titleId != other.titleId) return false

        return true
    }
}
