package com.soldavo.android.ui

import android.content.Context
import com.soldavo.android.bean.ArtistSummary
import com.soldavo.android.bean.v4.SeriesListItem
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost

/**
 * Opens the screen for an item tapped in a horizontal carousel: title details, a series or an
 * artist. Other items and a null host do nothing.
 */
class HorizontalRower {

    fun onClick(context: Context, fragmentHost: FragmentHost?, item: Any?) {
        when (item) {
            is TitleListItem -> fragmentHost?.addFragment(FragmentFactory.newTitleDetailsFragment(item.id, ""))
            is SeriesListItem -> fragmentHost?.addFragment(FragmentFactory.newBrowseSeriesFragment(item.seriesId))
            is ArtistSummary -> fragmentHost?.addFragment(FragmentFactory.newArtistDetailFragment(item.id))
        }
    }

    companion object {
        @JvmStatic
        val instance = HorizontalRower()
    }
}
