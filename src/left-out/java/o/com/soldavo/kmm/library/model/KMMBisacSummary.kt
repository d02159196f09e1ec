/*
 * Plain data holder for an id, a name and a parent flag.
 */
package o.com.soldavo.kmm.library.model

data class KMMBisacSummary(
    val id: String,
    val name: String,
    val parent: Boolean
)
