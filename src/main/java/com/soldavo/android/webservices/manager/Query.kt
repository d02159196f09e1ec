/*
 * Builds GraphQL query text from a field name, an argument map and a selection string. buildQuery
 * writes the name, then the arguments in parentheses, then the selection in braces. Each argument
 * value is rendered with its toString, except nested ObjectQueryParameter maps, which
 * getStringValue renders recursively as {key:value,...}. Values are inserted raw, so callers must
 * quote strings themselves, as putEscapedString does. QueryBlock reuses buildQuery through its
 * toString.
 */
package com.soldavo.android.webservices.manager


class Query(val name: String?, val queryParameters: ObjectQueryParameter?, val selection: String) {

    /**
     * Example: name "titles", parameters {id=5, kind=true}, selection "title" gives
     * titles(id:5,kind:true) {title}. Null or empty parameters drop the parentheses: titles
     * {title}.
     */
    fun buildQuery(): String {
        val sb = StringBuilder()
        // A null name is written as the text null, since StringBuilder appends a null reference
        // that way.
        sb.append(name)
        val parameterObject = queryParameters
        if (parameterObject != null && parameterObject.keyValues.isNotEmpty()) {
            sb.append("(")
            val parameters = StringBuilder()
            var appended = false
            val experiments = parameterObject.keyValues
            // LinkedHashMap keeps insertion order, so arguments come out in the order they were
            // put; putting a key again replaces its value but keeps its first position.
            for (key in experiments.keys) {
                if (appended) {
                    parameters.append(",")
                }
                parameters.append(key)
                parameters.append(":")
                val value = experiments[key]
                if (value is ObjectQueryParameter) {
                    parameters.append(value.getStringValue())
                } else {
                    // A null value prints as null, which is also GraphQL's null literal; a plain
                    // string prints without quotes unless it was stored already quoted.
                    parameters.append(value)
                }
                appended = true
            }
            sb.append(parameters.toString())
            sb.append(")")
        }
        // The selection is inserted verbatim, so it must already be valid GraphQL selection text.
        sb.append(" {").append(selection).append("}")
        return sb.toString()
    }

    class ObjectQueryParameter {
        val keyValues: LinkedHashMap<String?, Any?> = LinkedHashMap()

        private val escapedQuote = "\\\""

        /**
         * Unlike the argument list in buildQuery, an empty map still renders here, as {}.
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
            // If escapeStringForJson returns ab, the stored value is \"ab\" with the backslashes
            // kept, and it is later printed exactly like that.
            keyValues[key] = escapedQuote + QueryBuilder.escapeStringForJson(value) + escapedQuote
        }

        fun putString(key: String?, value: String) {
            // Stores the text as it is, so it renders unquoted, as GraphQL enums, numbers and
            // booleans are written.
            keyValues[key] = value
        }
    }

    data class QueryBlock(
            val name: String,
            val queryParameters: ObjectQueryParameter?,
            val selection: String
    ) {
        /**
         * Renders the block as GraphQL text, the same way Query.buildQuery does, so a list of
         * blocks joins into one query.
         */
        override fun toString(): String = Query(name, queryParameters, selection).buildQuery()
    }

}
