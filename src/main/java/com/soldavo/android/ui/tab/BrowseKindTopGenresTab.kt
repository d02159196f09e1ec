/*
 * Builds a tab that lists top genres as code-built TextView rows in a vertical RecyclerView. Each
 * row shows the genre label, with a right chevron when the genre is a parent. Tapping a parent
 * opens its sub-genres, and tapping any other genre opens that genre, in both cases through
 * fragmentHost. Padding, typeface and clickability are fixed when a row is created, while the
 * label, drawable, style and listener are reapplied on every bind.
 */
package com.soldavo.android.ui.tab

import android.app.Activity
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.ui.Tab
import com.soldavo.android.ui.fragment.FragmentHost

import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.util.OpenSansTypeface

class BrowseKindTopGenresTab(
    private val context: Activity,
    private val fragmentHost: FragmentHost,
    private val topGenres: List<Genre>
) : Tab {

    override fun getTabTitle(): String {
        return context.getString(R.string.genres)
    }

    override fun inflate(): RecyclerView {
        return RecyclerView(context, null).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = TopGenresAdapter()
        }
    }

    private inner class TopGenresAdapter : RecyclerView.Adapter<GenreViewHolder>() {

        /**
         * Vertical padding is 14 passed through getValueAsDP, and side padding is twice that; a
         * result of 42 gives 84 on the left and right.
         */
        private val paddingTB = App.instance.deviceConfiguration.getValueAsDP(14)
        private val paddingRL = (paddingTB * 2)
        /**
         * Loaded once per adapter and shared by every parent row.
         */
        private val chevronRight = context.getDrawable(R.drawable.ic_chevron_right)

        override fun getItemCount() = topGenres.size

        override fun onBindViewHolder(holder: GenreViewHolder, position: Int) {
            val topGenre = topGenres[position]

            val parentDrawable = if (topGenre.parent) chevronRight else null
            // Set on every bind, null included, so a recycled row that showed a parent genre loses
            // its chevron.
            holder.label.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, parentDrawable, null)
            holder.label.text = topGenre.label
            // Replaces the TitleMedium appearance set at creation; the color is set afterwards
            // because the style may override it.
            holder.label.setTextAppearance(R.style.LabelMedium)
            holder.label.setTextColor(holder.itemView.context.getColor(R.color.primary_color))
            holder.label.setOnClickListener {
                when (topGenre.parent) {
                    true -> fragmentHost.addFragment(FragmentFactory.newBrowseSubGenresFragment(topGenre))
                    false -> fragmentHost.addFragment(FragmentFactory.newBrowseGenreFragment(topGenre))
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenreViewHolder {
            return GenreViewHolder(
                TextView(context)
                    .apply {
                        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        // Makes the row take taps and focus; the listener itself is attached in
                        // onBindViewHolder.
                        isClickable = true
                        isFocusable = true
                        setTextAppearance(R.style.TitleMedium)
                        setPadding(paddingRL, paddingTB, paddingRL, paddingTB)
                        typeface = OpenSansTypeface.getInstance(context).semibold
                        setTextColor(context.getColor(R.color.primary_color))
                    }
            )
        }
    }

    /**
     * The TextView is both the row's root view and its label.
     */
    private class GenreViewHolder(val label: TextView) : RecyclerView.ViewHolder(label)
}
