/*
 * Holds an id, a label and a path summary for one subject.
 */
package o.com.soldavo.android.bean.v4

data class SubjectSummary(
    val id: String,
    val label: String,
    val pathSummary: String
)
