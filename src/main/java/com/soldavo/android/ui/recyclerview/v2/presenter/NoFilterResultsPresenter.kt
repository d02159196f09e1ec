/*
 * Shows a fixed message row when filtering leaves nothing to display. The layout is inflated as a
 * TextView, given the string resource passed in and wrapped by the caller's view holder factory.
 * The text is set once at creation, so binding and selection do nothing.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.ui.recyclerview.ObjectAdapter

class NoFilterResultsPresenter<T : RecyclerView.ViewHolder>(
    private val viewHolderFactory: (View) -> T,
    private val spanSize: Int,
    @StringRes private val stringResourceId: Int
) : ObjectAdapter.Presenter {

    /**
     * An empty nested class with no state, so its instances carry no data.
     */
    class NoFilterResults

    override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): T {
        // The cast requires the layout's root view to be a TextView, otherwise creation throws
        // ClassCastException.
        val view = (layoutInflater.inflate(R.layout.no_filter_search_results, parent, false) as TextView).apply {
            setText(stringResourceId)
        }
        return viewHolderFactory(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any, position: Int) { }

    override fun onItemSelected(item: Any) { }

    override fun getItemSpanSize(): Int = spanSize
}
