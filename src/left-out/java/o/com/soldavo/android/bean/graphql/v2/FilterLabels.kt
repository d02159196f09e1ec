/*
 * Maps kind and language ids to display strings.
 */
package o.com.soldavo.android.bean.graphql.v2

data class FilterLabels(
        val kinds: Map<Long, String>,
        val languages: Map<Long, String>
) {
    /**
     * Starts with both maps empty.
     */
    constructor() : this(emptyMap(), emptyMap())
}
