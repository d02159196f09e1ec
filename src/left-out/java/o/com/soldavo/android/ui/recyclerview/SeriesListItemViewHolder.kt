/*
 * Caches the four child views of one series list row, found once by resource id when the holder is
 * built, so binding code can fill them without repeated lookups.
 */
package o.com.soldavo.android.ui.recyclerview

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R

class SeriesListItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val kindIcon: ImageView = itemView.findViewById<ImageView>(R.id.kind_icon)
    val kindLabel: TextView = itemView.findViewById<TextView>(R.id.kind_label)
    val imageView: ImageView = itemView.findViewById<ImageView>(R.id.thumbnail)
    val label: TextView = itemView.findViewById<TextView>(R.id.title)
}
