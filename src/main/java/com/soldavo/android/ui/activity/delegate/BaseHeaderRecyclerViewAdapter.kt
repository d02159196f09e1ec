package com.soldavo.android.ui.activity.delegate

import androidx.recyclerview.widget.RecyclerView

/** Adapter whose first position is a header and whose last position is a footer; rows lie between. */
abstract class BaseHeaderRecyclerViewAdapter<T : RecyclerView.ViewHolder?> : RecyclerView.Adapter<T>() {
    abstract fun getItem(position: Int): Any?
    /** Header plus rows; the footer is added on top of this. */
    abstract fun getListCount(): Int
    abstract fun onBindHeaderViewHolder(viewHolder: RecyclerView.ViewHolder)
    abstract fun onBindRowViewHolder(vh: T, position: Int)
    abstract fun onBindFooterViewHolder(viewHolder: RecyclerView.ViewHolder)

    override fun getItemCount(): Int = getListCount() + 1

    override fun onBindViewHolder(holder: T & Any, position: Int) = when (position) {
        HEADER -> onBindHeaderViewHolder(holder)
        itemCount - 1 -> onBindFooterViewHolder(holder)
        else -> onBindRowViewHolder(holder, position)
    }

    companion object {
        const val HEADER = 0
        const val FOOTER = -1
    }
}
