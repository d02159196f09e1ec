/*
 * Holds one filter option: its key, label, description text and enabled flag.
 */
package o.com.soldavo.android.bean.graphql.v2

data class FilterValue(
        val key: String,
        val label: String,
        val contentDescription: String,
        val enabled: Boolean
) {
    /**
     * Leaves `contentDescription` empty. When `label` is skipped, `enabled` must be passed by
     * name.
     */
    constructor(key: String, label: String = "", enabled: Boolean) : this(key, label, "", enabled)
}
