/*
 * Shows a playlist as a vertical list of rows, each with a one-based track number, title, duration
 * and, in the shuffle-all-albums mode, the album title. A caller sets a Callback with setListener,
 * then calls update with the playlist, the playing index and the shuffle mode, which installs a
 * fresh adapter and records the index. The adapter reads currentTrack from the outer list each
 * time a row is bound, so moving the highlight only needs updateSelectedTrack, which stores the
 * index and asks for a redraw. Rows are recycled by keeping a holder of their text views in each
 * view's tag.
 */
package com.soldavo.android.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.bean.AudioPlaybackData
import com.soldavo.android.bean.ShuffleMode
import com.soldavo.android.util.formatTimeForAccessibility
import com.soldavo.android.util.setAccessibilityRoleButtonCollectionItemInfo
import com.soldavo.android.ui.MusicPlayerView.Callback
import com.soldavo.android.util.OpenSansTypeface

class TrackList : ListView {

    private var listener: Callback? = null

    /**
     * Playlist index of the row drawn in the bold typeface; getView compares it with each row's
     * position, so an index outside the playlist leaves every row regular.
     */
    internal var currentTrack: Int = 0

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        // Removes the separator lines ListView draws between rows.
        setDivider(null)
    }

    fun setListener(listener: Callback) {
        this.listener = listener
        // The tapped row's position is passed on unchanged, so it indexes the same playlist order
        // the adapter displays.
        setOnItemClickListener { _: AdapterView<*>, _: View, position: Int, _: Long ->
            listener.onTrackClicked(position)
        }
    }

    fun update(playlist: List<AudioPlaybackData>, index: Int, shuffleMode: ShuffleMode) {
        // Variant 1 selects the layout with an album column; every other shuffle mode gets variant
        // 0. Each call builds a new adapter, so switching modes also switches the row layout.
        adapter = if (ShuffleMode.ALL_ALBUMS == shuffleMode) {
            TrackListAdapter(this, playlist, 1)
        } else {
            TrackListAdapter(this, playlist, 0)
        }

        // Passes null data when index falls outside playlist, and always on an
        // empty playlist.
        updateSelectedTrack(index, playlist.getOrNull(index))
    }

    fun updateSelectedTrack(currentTrack: Int, data: AudioPlaybackData?) {
        this.currentTrack = currentTrack

        val adapter = adapter
        // Before the first update no adapter is set, so only the index is kept and is read once an
        // adapter binds rows.
        if (adapter != null) {
            (adapter as TrackListAdapter).notifyDataSetChanged()
        }
    }

    fun updateSlide(slide: Boolean) {
        // no-op
    }

    inner class TrackListAdapter(list: TrackList, val items: List<AudioPlaybackData>, val variant: Int) : BaseAdapter() {
        val context: Context = list.context
        /**
         * The layout must match the holder type that getView builds for the same variant.
         */
        val layout: Int = if (variant == 1) R.layout.playlist_item_shuffle_all else R.layout.playlist_item
        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        /**
         * Bold marks the current track and regular marks every other row; both are reapplied on
         * every bind, because a recycled row may carry the other typeface.
         */
        var selected: Typeface = OpenSansTypeface.getInstance(context).bold
        var unselected: Typeface = OpenSansTypeface.getInstance(context).regular
        // BaseListAdapter reads the variant and the owning list as trackList.
        val trackList: TrackList = list

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            // Ids are just positions, so they are not stable across playlist changes.
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val data = items[position]
            var holder: TrackViewHolder
            // A null convertView means a new row must be inflated; otherwise the holder stored in
            // its tag is reused, skipping the findViewById lookups.
            val view: View = if (convertView == null) {
                val root = inflater.inflate(layout, parent, false)
                when (variant) {
                    0 -> {
                        holder = TrackViewHolder(root).apply {
                            trackNumber = root.findViewById(R.id.track_number)
                            trackName = root.findViewById(R.id.track_name)
                            trackLength = root.findViewById(R.id.track_length)
                        }
                    }
                    else -> {
                        holder = ShuffleAllTrackViewHolder(root).apply {
                            trackNumber = root.findViewById(R.id.track_number)
                            trackName = root.findViewById(R.id.track_name)
                            trackAlbum = root.findViewById(R.id.track_album)
                            trackLength = root.findViewById(R.id.track_length)
                        }
                    }
                }
                root.tag = holder
                root
            } else {
                holder = convertView.tag as TrackViewHolder
                convertView
            }

            when (variant) {
                0 -> with(holder) {
                    // Positions start at zero but shown numbers start at one: position 2 is shown
                    // as "3".
                    trackNumber.text = (position + 1).toString()
                    trackName.text = data.trackTitle
                    trackLength.text = data.formattedDuration
                    // The spoken form of the duration replaces the visible text for screen
                    // readers, and the same string is reused in the row description.
                    val formattedDuration = context.formatTimeForAccessibility(data.duration)
                    trackLength.contentDescription = formattedDuration

                    // With currentTrack 2, only the third row is drawn bold.
                    if (position == currentTrack) {
                        trackNumber.typeface = selected
                        trackName.typeface = selected
                        trackLength.typeface = selected
                    } else {
                        trackNumber.typeface = unselected
                        trackName.typeface = unselected
                        trackLength.typeface = unselected
                    }

                    // The arguments are the one-based number, the total count, the title and the
                    // spoken duration, in the order the string resource expects.
                    view.contentDescription = context.getString(R.string.track_item_accessibility_description, position + 1,
                            items.size, data.trackTitle, formattedDuration)
                    setAccessibilityRoleButtonCollectionItemInfo(position, view)
                }
                else -> with(holder as ShuffleAllTrackViewHolder) {
                    // This branch casts the holder to the album-aware type, which getView creates
                    // for any variant other than 0.
                    trackNumber.text = (position + 1).toString()
                    trackName.text = data.trackTitle
                    trackAlbum.text = data.albumTitle
                    trackLength.text = data.formattedDuration
                    val formattedDuration = context.formatTimeForAccessibility(data.duration)
                    trackLength.contentDescription = formattedDuration

                    if (position == currentTrack) {
                        trackNumber.typeface = selected
                        trackName.typeface = selected
                        trackAlbum.typeface = selected
                        trackLength.typeface = selected
                    } else {
                        trackNumber.typeface = unselected
                        trackName.typeface = unselected
                        trackAlbum.typeface = unselected
                        trackLength.typeface = unselected
                    }

                    view.contentDescription = context.getString(R.string.track_item_with_album_accessibility_description,
                            position + 1, items.size, data.trackTitle, data.albumTitle, formattedDuration)
                    setAccessibilityRoleButtonCollectionItemInfo(position, view)
                }
            }

            return view
        }
    }

    /**
     * Used only as a container for a row's views; its lateinit fields are filled right after
     * inflation in getView, and reading one before that throws.
     */
    open class TrackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var trackNumber: TextView
        lateinit var trackName: TextView
        lateinit var trackLength: TextView
    }

    /**
     * Adds the album view needed by the shuffle-all layout.
     */
    class ShuffleAllTrackViewHolder(view: View) : TrackViewHolder(view) {
        lateinit var trackAlbum: TextView
    }

}
