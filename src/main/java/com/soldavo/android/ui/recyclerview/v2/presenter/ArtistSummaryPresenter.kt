/*
 * Presents artist summaries in a recycler list. It inflates an artist row, forces the row's
 * thumbnail to a fixed square size, loads the artist image with Picasso and shows the name.
 * Selecting an item hands it to the callback given at construction, and each artist takes one
 * span.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.bean.ArtistSummary
import com.soldavo.android.ui.recyclerview.ArtistSummaryViewHolder
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import com.squareup.picasso.Picasso

class ArtistSummaryPresenter(
        private val thumbnailWidthHeight: Int,
        private val onArtistClickedCallback: (ArtistSummary) -> Unit
) : ObjectAdapter.Presenter {

    /**
     * One Picasso instance is shared by every bind of this presenter.
     */
    private val picasso = Picasso.get()

    override fun onCreateViewHolder(context: Context,
                                    layoutInflater: LayoutInflater,
                                    parent: ViewGroup
    ): RecyclerView.ViewHolder {
        return ArtistSummaryViewHolder(layoutInflater.inflate(R.layout.artist_list_item, parent, false))
                .apply { thumbnail.apply {
                    // Assigning the edited params back makes the view pick up the new size, so a
                    // value of 200 gives a 200 by 200 thumbnail.
                    layoutParams = layoutParams.apply {
                        height = thumbnailWidthHeight
                        width = thumbnailWidthHeight
                    }
                } }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any, position: Int) {
        (holder as ArtistSummaryViewHolder).apply holder@{
            (item as ArtistSummary).apply {
                // A blank thumbnail, including one made only of whitespace, loads the bundled
                // account icon instead of a URL.
                if (thumbnail.isBlank()) {
                    picasso
                            .load(R.drawable.ic_account_v4)
                            .into(this@holder.thumbnail, null)
                } else {
                    picasso
                            .load(thumbnail)
                            .into(this@holder.thumbnail, null)
                }
                // The name is skipped when the holder has no title view.
                title?.text = name
            }
        }
    }

    override fun onItemSelected(item: Any) {
        onArtistClickedCallback(item as ArtistSummary)
    }

    override fun getItemSpanSize() = 1
}
