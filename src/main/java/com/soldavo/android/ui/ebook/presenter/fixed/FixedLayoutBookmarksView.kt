/*
 * Lays a bookmark list over a FrameLayout: a padded, dark panel whose close button removes it from
 * that base view. On first attach it shows a centred spinner and starts a background task. When
 * the task's result reaches the main thread, the spinner goes and a RecyclerView adapter builds
 * one row per location. Each row has a label, a close icon and its own listener object, which is
 * handed the bookmark bound to that row.
 */
package com.soldavo.android.ui.ebook.presenter.fixed

import android.content.Context
import android.graphics.Color
import android.os.AsyncTask
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.bean.Comic
import com.soldavo.android.ui.widget.RegularTextView
import java.util.ArrayList

class FixedLayoutBookmarksView(
        context: Context,
        baseView: FrameLayout,
        private val listener: OnBookmarkListener,
        private val portrait: Boolean
) : RelativeLayout(context) {

    private val recyclerView: RecyclerView
    private var loadingView: View? = null
    private var initialized: Boolean = false

    init {

        // Density is truncated to an Int before the multiply, so at density 2.75 this gives 25 * 2
        // = 50 px.
        val padding = 25 * context.resources.displayMetrics.density.toInt()
        View.inflate(context, R.layout.fixed_layout_bookmarks, this)
        setPadding(padding, padding, padding, padding)
        setBackgroundColor(context.resources.getColor(R.color.black_80))

        val closeButton = findViewById<View>(R.id.close_button)
        closeButton.isClickable = true
        // Removes the view only from baseView, so it has an effect only when this view was added
        // there.
        closeButton.setOnClickListener { baseView.removeView(this@FixedLayoutBookmarksView) }

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)

        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager

        initialized = false
        loadingView = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // initialized is never reset, so detaching and reattaching starts no second load and adds
        // no second spinner.
        if (!initialized) {
            initialized = true
            // 180 is in raw pixels and is not scaled by density.
            val layoutParams = RelativeLayout.LayoutParams(180, 180)
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            loadingView = ProgressBar(context)
            loadingView?.layoutParams = layoutParams
            addView(loadingView)
            // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queuing
            // on the serial default executor.
            FetchFixedLayoutBookmarksTask({
                onBookmarksLoaded(it)
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    private fun onBookmarksLoaded(bookmarks: List<Comic.Location>) {
        // onPostExecute calls this on the main thread, so views can be changed here.
        removeView(loadingView)
        loadingView = null
        recyclerView.adapter = BookmarkAdapter(bookmarks)
    }

    private class FetchFixedLayoutBookmarksTask(
            private val callback: (bookmarks: List<Comic.Location>) -> Unit
    ) : AsyncTask<Void, Void, List<Comic.Location>>() {

        /**
         * Waits 2500 ms, ignoring any interruption, then builds locations for i from 0 to 20
         * inclusive: 21 entries labelled "Bookmark 0" to "Bookmark 20". If building one entry
         * throws, the loop stops and the entries made so far are returned.
         */
        override fun doInBackground(vararg params: Void?): List<Comic.Location> {
            val bookmarks = ArrayList<Comic.Location>()
            try {
                Thread.sleep(2500)
            } catch (ignore: Throwable) {
            }
            for (i in 0..20) {
                try {
                    val position = Comic.Location()
                    position.label = "Bookmark " + i
                    bookmarks.add(position)
                } catch (ignore: Throwable) {
                    break
                }

            }
            return bookmarks
        }

        override fun onPostExecute(result: List<Comic.Location>) {
            callback.invoke(result)
        }

    }

    // ******* InnerClasses ******* //

    private inner class BookmarkAdapter(
            private var bookmarks: List<Comic.Location>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * These layout params are built once and shared by every row the adapter creates.
         */
        private val padding: Int
        private val containerParams: RelativeLayout.LayoutParams
        private val labelParams: LinearLayout.LayoutParams
        private val closeParams: LinearLayout.LayoutParams

        init {
            val density = context.resources.displayMetrics.density.toInt()
            padding = 12 * density
            containerParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            // A width of 0 with weight 1 gives the label all the row width left after the close
            // icon and its margin.
            labelParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
            labelParams.weight = 1f
            // Uses the truncated density, so at density 3 the icon is 90 px square with a 60 px
            // left margin.
            closeParams = LinearLayout.LayoutParams(30 * density, 30 * density)
            closeParams.leftMargin = 20 * density
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever returns BookmarkViewHolder.
            val viewHolder = holder as BookmarkViewHolder
            val bookmark = bookmarks[position]
            viewHolder.label.text = bookmark.label
            // A recycled holder reuses its listener, so each bind replaces the bookmark that
            // listener holds.
            viewHolder.listener.setBookmark(bookmark)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            val context = context

            val container = LinearLayout(context)
            container.layoutParams = containerParams
            container.setPadding(0, padding, 0, padding)
            container.gravity = Gravity.CENTER_VERTICAL

            val label = RegularTextView(context)
            label.setTextColor(Color.WHITE)
            label.layoutParams = labelParams
            label.text = "Bookmark 1"
            container.addView(label)

            val close = ImageView(context)
            close.layoutParams = closeParams
            close.isClickable = true
            close.setImageResource(R.drawable.ic_close_24dp)
            container.addView(close)

            // Each holder gets its own listener instance, so the bookmark held is per row.
            return BookmarkViewHolder(
                    container,
                    label,
                    close,
                    InternalOnBookmarkSelectedListener(portrait))
        }

        override fun getItemCount(): Int {
            return bookmarks.size
        }

    }

    private inner class InternalOnBookmarkSelectedListener(
            private var portrait: Boolean
    ) : View.OnClickListener {

        /**
         * Null until the row is first bound.
         */
        private var bookmark: Comic.Location? = null

        fun setBookmark(bookmark: Comic.Location) {
            this.bookmark = bookmark
        }

        override fun onClick(view: View) {
            // Selecting a bookmark currently has no effect
        }

    }

    /**
     * Keeps the row's label, close icon and listener, so onBindViewHolder needs no view lookups.
     */
    private class BookmarkViewHolder(
            itemView: View,
            val label: TextView,
            val close: View,
            val listener: InternalOnBookmarkSelectedListener
    ) : RecyclerView.ViewHolder(itemView)

}
