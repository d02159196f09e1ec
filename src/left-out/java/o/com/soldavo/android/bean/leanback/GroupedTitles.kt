/*
 * Holds a label and a nullable list whose element type is unchecked.
 */
package o.com.soldavo.android.bean.leanback

data class GroupedTitles(
        val label: String,
        val titles: ArrayList<*>?
)
