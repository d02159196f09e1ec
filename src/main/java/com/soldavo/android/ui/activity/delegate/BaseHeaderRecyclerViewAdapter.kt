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

    /** The header, a row or the footer, so that the header and footer get views of their own. */
    override fun getItemViewType(position: Int): Int = when (position) {
        HEADER -> TYPE_HEADER
        itemCount - 1 -> TYPE_FOOTER
        else -> TYPE_ROW
    }

    override fun onBindViewHolder(holder: T & Any, position: Int) = when (position) {
        HEADER -> onBindHeaderViewHolder(holder)
        itemCount - 1 -> onBindFooterViewHolder(holder)
        else -> onBindRowViewHolder(holder, position)
    }

    companion object {
        const val HEADER = 0
        const val FOOTER = -1
        const val TYPE_HEADER = 0
        const val TYPE_ROW = 1
        const val TYPE_FOOTER = 2
    }
}
