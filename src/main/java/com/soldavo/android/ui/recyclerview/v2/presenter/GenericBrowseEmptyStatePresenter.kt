/*
 * Supplies a static empty-result row. It inflates the empty state layout, wraps it with the
 * caller's view holder factory and spans itemsPerRow columns, so it can fill a whole grid row. The
 * row carries no data, so binding and selection do nothing.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.ui.recyclerview.ObjectAdapter

class GenericBrowseEmptyStatePresenter<T : RecyclerView.ViewHolder>(
    private val viewHolderFactory: (View) -> T,
    private val itemsPerRow: Int
) : ObjectAdapter.Presenter {

    override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): T {
        val emptyState = layoutInflater.inflate(R.layout.empty_result_state, parent, false)
        return viewHolderFactory(emptyState)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any, position: Int) { }

    override fun onItemSelected(item: Any) { }

    override fun getItemSpanSize(): Int = itemsPerRow
}
