/*
 * Holds one dictionary sense, an optional part of speech and its text, and compares, hashes and
 * prints it by both fields, so equal senses match in sets and map keys.
 */
package o.com.soldavo.android.dictionary

class Definition(
    val partOfSpeech: String?,
    val definition: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is Definition) {
            return false
        }

        if (partOfSpeech != other.partOfSpeech) {
            return false
        }

        if (definition != other.definition) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        // partOfSpeech may be null; the nullable hashCode extension yields 0 for it
        var result = partOfSpeech.hashCode()
        // Mixes in the text with factor 31, so equal instances always get equal hashes.
        result = 31 * result + definition.hashCode()
        return result
    }

    override fun toString(): String {
        return "Definition(partOfSpeech=$partOfSpeech, definition=$definition)"
    }
}
