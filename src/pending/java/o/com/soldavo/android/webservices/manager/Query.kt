package o.com.soldavo.android.webservices.manager

import com.squareup.picasso.LruCache
import o.coil.ImageLoaders

class Query {

    class ObjectQueryParameter {
        val keyValues: LinkedHashMap<String?, Any?> = LinkedHashMap()

        /**
         * This is a backslash followed by a quote, so putEscapedString stores x as \"x\" including
         * the backslashes.
         */
        private val escapedQuote = "\\\""

        /**
         * Keys are written unquoted in insertion order, and values are written through toString,
         * so null prints as null. Nested objects recurse. Example: a→1 and b→{c→2} yields
         * {a:1,b:{c:2}}, and an empty map yields {}.
         */
        fun getStringValue(): String {
            val value = StringBuilder("{")

            var first = true

            for (key in keyValues.keys) {
                if (!first) {
                    value.append(",")
                }
                value.append(key).append(":")
                val keyValue = keyValues[key]
                if (keyValue is ObjectQueryParameter) {
                    value.append(keyValue.getStringValue())
                } else {
                    value.append(keyValue)
                }
                first = false
            }

            return value.append("}").toString()
        }

        fun putEscapedString(key: String?, value: String) {
            keyValues[key] = escapedQuote + ImageLoaders.`_access$escapeStringForJson`(value) + escapedQuote
        }

        /**
         * Stored verbatim with no quoting or escaping.
         */
        fun putString(key: String?, value: String) {
            keyValues[key] = value
        }
    }

    data class QueryBlock(
            val name: String,
            val queryParameters: LruCache?,
            val selection: String
    )

}
