/*
 * Holds the views of one row in the music track list and, for track rows, owns the click listener
 * that plays that row's track.
 */
package o.com.soldavo.android.ui.activity.delegate

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.ui.activity.delegate.MusicTitleDetailsUiDelegate

class MusicTitleDetailsUiDelegateTrackViewHolder(delegate: MusicTitleDetailsUiDelegate, view: View) : RecyclerView.ViewHolder(view) {
    /**
     * All four lookups are nullable because the same holder class also wraps the header and footer
     * views.
     */
    val trackNumber: TextView? = view.findViewById(R.id.track_number)
    val trackName: TextView? = view.findViewById(R.id.track_name)
    val trackLength: TextView? = view.findViewById(R.id.track_length)
    val constraintLayout: ConstraintLayout? = view.findViewById(R.id.LL_track_list_item)
    val listener: MusicTitleDetailsUiDelegateOnTrackClickedListener?

    init {
        // Header and footer views have no track views and get no click listener
        if (trackNumber == null) {
            listener = null
        } else {
            val trackListener = MusicTitleDetailsUiDelegateOnTrackClickedListener(delegate)
            listener = trackListener
            // The listener is set on the constraint layout, not on the whole item view; if that
            // layout is missing, the listener exists but no tap reaches it.
            constraintLayout?.setOnClickListener(trackListener)
        }
    }
}
