/*
 * Holds one dictionary definition with an optional part of speech, with equality and hashing
 * written out by hand over both fields.
 */
package com.soldavo.android.dictionary

data class Definition(
        val partOfSpeech: String?,
        val definition: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true

        if (javaClass != other?.javaClass)
            return false

        other as Definition

        if (partOfSpeech != other.partOfSpeech)
            return false

        if (definition != other.definition)
            return false

        return true
    }

    override fun hashCode(): Int {
        // A null partOfSpeech hashes as 0, so equal definitions with no part of speech still share
        // a hash.
        var result = partOfSpeech?.hashCode() ?: 0
        result = 31 * result + definition.hashCode()
        return result
    }
}
