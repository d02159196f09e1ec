/*
 * Shows a list of genres as a tab whose inflate builds a vertical RecyclerView backed by
 * TopGenresAdapter. The adapter's init works out the row padding and loads the chevron once,
 * onCreateViewHolder builds each row as a bare styled TextView, and onBindViewHolder fills that
 * row with a genre's label, chevron, colour and click listener. The adapter reads topGenres from
 * the enclosing tab on each call rather than keeping a copy.
 */
package o.com.soldavo.android.ui.tab

import android.app.Activity
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.ui.Tab
import com.soldavo.android.service.FrameworkService
import com.soldavo.android.di.koin.instance.ResolutionContext
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

class BrowseKindTopGenresTab(
    val context: Activity,
    val fragmentHost: FragmentHost,
    val topGenres: List<Genre?>
) : Tab {
    override val tabTitle: String
        get() = context.getString(R.string.genres)

    override fun inflate(): RecyclerView {
        return RecyclerView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The view is sized by its MATCH_PARENT params, so a change in rows never needs to
            // resize the RecyclerView itself.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = TopGenresAdapter()
        }
    }

    /**
     * Each row is the TextView itself, so the label is the holder's itemView with no lookup.
     */
    class GenreViewHolder(view: TextView) : RecyclerView.ViewHolder(view) {
        val label = view
    }

    inner class TopGenresAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * These are assigned once in init, which runs when the adapter is built and so before any
         * row is created.
         */
        private val paddingRL: Int
        private val paddingTB: Int
        private val chevronRight: Drawable?
        override fun getItemCount(): Int {
            return topGenres.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever creates GenreViewHolder.
            val viewHolder = holder as GenreViewHolder
            val genre = topGenres[position]
            // A null genre throws here. Only parent genres get a right chevron, and passing null
            // clears one left over from a recycled row.
            val chevron = if (genre!!.isParent) chevronRight else null
            viewHolder.label.let { view ->
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, chevron, null)
                view.text = genre.label
                view.setTextAppearance(R.style.LabelMedium)
                // Set after the text appearance so the style's colour doesn't replace the primary
                // colour.
                view.setTextColor(ContextCompat.getColor(view.context, R.color.primary_color))
                view.setOnClickListener(Browse.Listeners.Genre(fragmentHost, genre))
            }
        }

        /**
         * viewType is ignored because every row has the same shape.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return GenreViewHolder(
                TextView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Makes the plain TextView take clicks and focus like a list row.
                    isClickable = true
                    isFocusable = true
                    // Each bind replaces this TitleMedium appearance with LabelMedium.
                    setTextAppearance(R.style.TitleMedium)
                    val paddingRightAndLeft = paddingRL
                    val paddingTopAndBottom = paddingTB
                    setPadding(paddingRightAndLeft, paddingTopAndBottom, paddingRightAndLeft, paddingTopAndBottom)
                    // The cast throws if the resolved scope is not a Typeface.
                    setTypeface(ResolutionContext.getInstance(context).scope as Typeface)
                    setTextColor(ContextCompat.getColor(context, R.color.primary_color))
                }
            )
        }

        /**
         * Computed once per adapter. Vertical padding is 14 dp and horizontal padding is double
         * that, 28 dp, both converted by getValueAsDP.
         */
        init {
            paddingTB = (FrameworkServiceFactory.getInstance() as FrameworkService).deviceConfiguration.getValueAsDP(14)
            // For example, if getValueAsDP(14) returned 42 pixels, the left and right padding
            // would be 84 and the top and bottom padding 42.
            paddingRL = paddingTB * 2
            chevronRight = ContextCompat.getDrawable(context, R.drawable.ic_chevron_right)
        }
    }
}
