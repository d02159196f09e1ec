/*
 * Keeps the image view and the header and body text views of one item layout, found once by id
 * when the holder is built, so binding code can reuse them.
 */
package o.com.soldavo.android.ui.recyclerview.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R

class CarouselViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView = itemView.findViewById<ImageView>(R.id.image)
    val headerText = itemView.findViewById<TextView>(R.id.header_text)
    val bodyText = itemView.findViewById<TextView>(R.id.body_text)
}
