/*
 * Shows the sub-genres of one Genre as a tappable list and opens the next screen for whichever row
 * is tapped. inflateView reads the Genre from the arguments; onResume makes this fragment the
 * controller's callback and, until a list has been shown, asks the controller to fetch sub-genres;
 * onPause detaches it. onSubGenresLoaded puts a Header before the sub-genres and hands that list
 * to GenreAdapter, which draws the rows and routes clicks through fragmentHost. The initialized
 * flag is cleared with each new view and set once a list is bound, so a fetch runs only while the
 * current view is still empty.
 */
package com.soldavo.android.ui.fragment

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.controller.BrowseSubGenresController
import com.soldavo.android.controller.BrowseSubGenresControllerImpl
import com.soldavo.android.ui.widget.BoldTextView
import com.soldavo.android.ui.widget.SemiboldTextView
import com.soldavo.android.bean.v4.Genre
import com.soldavo.android.webservices.manager.WebService
import com.soldavo.android.ui.toolkit.setToolbarTitle
import com.soldavo.android.ui.toolkit.setupToolbarForNonNavigationFragment
import org.koin.java.KoinJavaComponent.get
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BrowseSubGenreFragment : BaseFragment(), BrowseSubGenresController.Callback {

    private val controller: BrowseSubGenresController = BrowseSubGenresControllerImpl()

    lateinit var genre: Genre
    /**
     * False until onSubGenresLoaded binds a list to the current view; onResume fetches only while
     * it is false.
     */
    var initialized: Boolean = false

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.recycler_view_fragment, container, false)
        // A new view has an empty RecyclerView, so the flag is cleared to make the next onResume
        // fetch again.
        initialized = false

        (arguments?.getSerializable(ARG_GENRE) as? Genre)?.let {
            genre = it
        } ?: onError()

        return view
    }

    override fun onPause() {
        super.onPause()
        // Stop the controller from calling back into this fragment
        (controller as BrowseSubGenresControllerImpl).callback = null
    }

    override fun onResume() {
        super.onResume()

        fragmentHost.setupToolbarForNonNavigationFragment()
        // Throws if genre was never set; the title is then left as it was.
        try {
            fragmentHost.setToolbarTitle(genre.label)
        } catch (e: Throwable) {
        }
        // Let the controller call back into this fragment while it is resumed
        (controller as BrowseSubGenresControllerImpl).callback = this

        try {
            if (!initialized) {
                (controller as BrowseSubGenresControllerImpl).fetchSubGenresForGenre(genre)
            }
        } catch (e: Throwable) {
            onError()
        }

    }

    /**
     * Does nothing while paused; otherwise shows a generic error toast and pops the back stack,
     * ignoring any exception from either step.
     */
    override fun onError() {
        if (isPaused) return
        try {
            Toast.makeText(context, R.string.generic_error, Toast.LENGTH_LONG).show()
            fragmentHost.popBackStack()
        } catch (e: Throwable) {
        }
    }

    /**
     * Builds the rows as one Header followed by the sub-genres, so three sub-genres give four
     * items with the header at position 0. Returns early while paused or without a context, and
     * any exception while binding is swallowed.
     */
    fun onSubGenresLoaded(subGenres: List<Genre>) {
        if (isPaused) return
        context?.let {
            try {
                // Set before binding, so a later resume does not refetch even if binding below
                // fails.
                initialized = true
                val list = ArrayList<Any>()
                list.add(Header(getString(R.string.see_all_genre_titles_label, genre.label)))
                list.addAll(subGenres)
                view!!.findViewById<RecyclerView>(R.id.recycler_view).apply {
                    layoutManager = LinearLayoutManager(it)
                    adapter = GenreAdapter(it, fragmentHost, genre, list)
                }
            } catch (e: Throwable) {
            }
        }
    }

    /**
     * Items are either a Header or a Genre; each row is a single text view whose kind comes from
     * getItemViewType.
     */
    class GenreAdapter(
            val context: Context,
            val fragmentHost: FragmentHost,
            internal val genre: Genre,
            private val items: ArrayList<Any>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Loaded once and shared by every parent-genre row.
         */
        val chevronRight = ContextCompat.getDrawable(context, R.drawable.ic_chevron_right)

        override fun getItemCount(): Int {
            return items.size
        }

        // Header rows use view type 0, genre rows view type 1
        override fun getItemViewType(position: Int): Int {
            return if (items[position] is Header) 0 else 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // onCreateViewHolder returns a GenreViewHolder for both view types, so this cast holds
            // for every row.
            val viewHolder = holder as GenreViewHolder
            val item = items[position]
            val itemIsHeader = item is Header
            viewHolder.label.apply {
                if (itemIsHeader) {
                    text = (item as Header).label
                    // The header row opens the titles of the genre this screen was opened for.
                    setOnClickListener {
                        fragmentHost.addFragment(FragmentFactory.newBrowseGenreFragment(genre))
                    }
                } else {
                    if (item is Genre) {
                        text = item.label

                        // Set on every bind, with null for non-parents, so a recycled row does not
                        // keep the chevron of an earlier parent genre.
                        setCompoundDrawablesRelativeWithIntrinsicBounds(
                                null,
                                null,
                                if (item.parent) chevronRight else null,
                                null
                        )

                        // A parent genre opens its next level of genres. Any other genre opens its
                        // titles.
                        setOnClickListener {
                            fragmentHost.addFragment(if (item.parent) FragmentFactory.newBrowseSubGenresFragment(item) else FragmentFactory.newBrowseGenreFragment(item))
                        }
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Headers get bold text and 50 px padding on all sides; genre rows get semibold text
            // with 25 px top and bottom padding. Both are clickable so the listeners set in
            // onBindViewHolder respond.
            return if (viewType == 0) {
                BoldTextView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    setTextColor(ContextCompat.getColor(context, R.color.primary_color))
                    setTextSize(TypedValue.COMPLEX_UNIT_PT, 7f)
                    setPadding(50, 50, 50, 50)
                    isFocusable = true
                    isClickable = true
                }
            } else {
                SemiboldTextView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    setTextColor(ContextCompat.getColor(context, R.color.primary_color))
                    setTextSize(TypedValue.COMPLEX_UNIT_PT, 7f)
                    setPadding(50, 25, 50, 25)
                    isFocusable = true
                    isClickable = true
                }
            }.let { GenreViewHolder(it) }
        }
    }

    private class GenreViewHolder(val label: AppCompatTextView) : RecyclerView.ViewHolder(label)

    class Header(val label: String)

    companion object {
        /**
         * Argument key under which inflateView reads the Genre.
         */
        const val ARG_GENRE = "EXTRA_GENRE"
    }
}
