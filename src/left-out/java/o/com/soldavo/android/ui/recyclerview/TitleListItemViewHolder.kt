/*
 * Caches the child views of one list row so that a RecyclerView adapter can fill them without
 * searching the row's view tree on each bind. Every lookup runs once, in the init block, when a
 * holder is built for an inflated row; code that binds the row then reads the fields directly.
 */
package o.com.soldavo.android.ui.recyclerview

import android.view.View
import com.soldavo.android.R
import com.soldavo.android.view.ThumbnailImageView

class TitleListItemViewHolder constructor(itemView: android.view.View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

    /**
     * Each field is nullable because a row layout may lack an id; findViewById then returns null,
     * so callers must null-check before use.
     */
    val licenseIcon: android.widget.ImageView?
    val availabilityLabel: android.widget.TextView?
    val availabilityGroup: androidx.constraintlayout.widget.Group?
    val seriesLabel: android.widget.TextView?
    val thumbnail: ThumbnailImageView?
    val kindIcon: android.widget.ImageView?
    val kindLabel: android.widget.TextView?
    val pa: android.widget.TextView? // parental advisory
    val title: android.widget.TextView?
    val releaseDate: android.widget.TextView?
    val overlayLabel: android.widget.TextView?
    val subTitle: android.widget.TextView?
    var percentComplete: android.widget.ProgressBar? = null

    /**
     * percentComplete is not looked up here and stays null until other code assigns it.
     */
    init {
        // The nullable cast lets a null result through, but a view found under this id with
        // another type throws ClassCastException when the holder is built.
        licenseIcon = itemView.findViewById<View>(R.id.license_icon) as android.widget.ImageView?
        availabilityLabel = itemView.findViewById<View>(R.id.availability_label) as android.widget.TextView?
        availabilityGroup = (itemView.findViewById<View>(R.id.availability_group)) as androidx.constraintlayout.widget.Group?
        seriesLabel = itemView.findViewById<View>(R.id.series_label) as android.widget.TextView?
        thumbnail = itemView.findViewById<View>(R.id.thumbnail) as ThumbnailImageView?
        kindIcon = itemView.findViewById<View>(R.id.kind_icon) as android.widget.ImageView?
        kindLabel = itemView.findViewById<View>(R.id.kind_label) as android.widget.TextView?
        pa = itemView.findViewById<View>(R.id.parental_advisory) as android.widget.TextView?
        title = itemView.findViewById<View>(R.id.title) as android.widget.TextView?
        subTitle = itemView.findViewById<View>(R.id.subtitle) as android.widget.TextView?
        releaseDate = itemView.findViewById<View>(R.id.release_date) as android.widget.TextView?
        overlayLabel = itemView.findViewById<View>(R.id.overlay_label) as android.widget.TextView?
    }
}
