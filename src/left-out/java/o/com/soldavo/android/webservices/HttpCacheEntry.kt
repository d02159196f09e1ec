/*
 * Holds one cache row's expiry time in milliseconds and its response text, with equality, hash and
 * string form all built from both fields.
 */
package o.com.soldavo.android.webservices

class HttpCacheEntry(
        val expires: Long,
        val response: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is HttpCacheEntry) return false

        if (expires != other.expires) return false
        if (response != other.response) return false

        return true
    }

    override fun hashCode(): Int {
        var result = expires.hashCode()
        // Combines both fields with the usual 31 multiplier, so entries that are equal hash alike.
        result = 31 * result + response.hashCode()
        return result
    }

    override fun toString(): String {
        return "Entry(expires=$expires, response=$response)"
    }
}
