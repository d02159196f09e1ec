/*
 * Renders track-list rows for a ListView from a list of AudioPlaybackData items. getView inflates
 * the row layout only when no recycled view is given, caches its TextViews in a holder stored as
 * the view's tag, then fills in the number, title, album (for the shuffle-all variant) and
 * duration. The row whose position equals the track list's current track gets the selected
 * typeface. The variant, both typefaces and the track list are read from TrackListAdapter, so
 * every instance must also be a TrackListAdapter or getView fails on the cast.
 */
package com.soldavo.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.soldavo.android.R
import com.soldavo.android.bean.AudioPlaybackData
import com.soldavo.android.view.TrackList
import com.soldavo.android.view.TrackList.TrackListAdapter

abstract class BaseListAdapter<T : Any>(
    val context: Context,
    val layout: Int,
    items: ArrayList<T>
) : BaseAdapter() {

    /**
     * Holds the same ArrayList the caller passed in, exposed read-only, so later changes to that
     * list show up here by position.
     */
    val items: List<T> = items

    val inflater: LayoutInflater

    init {
        // Looked up once at construction and reused for every inflated row.
        this.inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * A recycled convertView must carry, in its tag, the holder type that matches variant, since
     * the tag is cast without a check.
     */
    final override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = items[position]
        var returnView: View
        var holder: Any?
        if (convertView == null) {
            // attachToRoot is false because the ListView attaches the returned row itself; the
            // parent only supplies layout params.
            returnView = inflater.inflate(layout, parent, false)
            // Variant 0 is the plain track list, anything else the shuffle-all list
            when ((this as TrackListAdapter).variant) {
                0    -> {
                    val h = TrackList.TrackViewHolder(returnView)
                    h.trackNumber = returnView.findViewById(R.id.track_number) as TextView
                    h.trackName = returnView.findViewById(R.id.track_name) as TextView
                    h.trackLength = returnView.findViewById(R.id.track_length) as TextView

                    holder = h
                }
                else -> {
                    val h = TrackList.ShuffleAllTrackViewHolder(returnView)
                    h.trackNumber = returnView.findViewById(R.id.track_number) as TextView
                    h.trackName = returnView.findViewById(R.id.track_name) as TextView
                    h.trackAlbum = returnView.findViewById(R.id.track_album) as TextView
                    h.trackLength = returnView.findViewById(R.id.track_length) as TextView

                    holder = h
                }
            }

            // Storing the holder in the tag lets later calls with this recycled view skip the
            // findViewById lookups.
            returnView.tag = holder
        } else {
            returnView = convertView
            holder = convertView.tag
        }

        // Variant, typefaces and current track are read again on each call, so a change to any of
        // them shows when rows are redrawn.
        val adapter = this as TrackListAdapter
        val variant = adapter.variant
        val selected = adapter.selected
        val unselected = adapter.unselected
        val trackList = adapter.trackList

        when (variant) {
            0    -> {
                holder as TrackList.TrackViewHolder
                item as AudioPlaybackData
                // Numbers start at 1: position 0 shows "1".
                holder.trackNumber.text = (position + 1).toString()
                holder.trackName.text = item.trackTitle
                holder.trackLength.text = item.formattedDuration

                // If currentTrack is 2, only the third row gets the selected typeface. Both
                // branches set every field, because a recycled row keeps the typeface from its
                // previous position.
                if (position == trackList.currentTrack) {
                    holder.trackNumber.typeface = selected
                    holder.trackName.typeface = selected
                    holder.trackLength.typeface = selected
                } else {
                    holder.trackNumber.typeface = unselected
                    holder.trackName.typeface = unselected
                    holder.trackLength.typeface = unselected
                }
            }
            else -> {
                // Same as variant 0, plus the album title field.
                holder as TrackList.ShuffleAllTrackViewHolder
                item as AudioPlaybackData
                holder.trackNumber.text = (position + 1).toString()
                holder.trackName.text = item.trackTitle
                holder.trackAlbum.text = item.albumTitle
                holder.trackLength.text = item.formattedDuration

                if (position == trackList.currentTrack) {
                    holder.trackNumber.typeface = selected
                    holder.trackName.typeface = selected
                    holder.trackAlbum.typeface = selected
                    holder.trackLength.typeface = selected
                } else {
                    holder.trackNumber.typeface = unselected
                    holder.trackName.typeface = unselected
                    holder.trackAlbum.typeface = unselected
                    holder.trackLength.typeface = unselected
                }
            }
        }

        return returnView
    }

    final override fun getCount(): Int {
        return items.size
    }

    final override fun getItem(position: Int): Any {
        return items[position]
    }

    final override fun getItemId(position: Int): Long {
        // The id is just the position, so an id does not stay with an item when the list is
        // reordered.
        return position.toLong()
    }
}
