/*
 * Adapts a mutable list of arbitrary objects to a RecyclerView by delegating view creation,
 * binding and clicks to presenters chosen by a PresenterSelector. Binding writes each row's
 * position into its view tag, and onClick reads that tag back to find the item to hand to its
 * presenter. Binding at or past the midpoint asks the optional DataSource for more items once.
 * setItems or addItems must then run to clear the loading flag and move the midpoint.
 */
package com.soldavo.android.ui.recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class ObjectAdapter(
    private val context: Context,
    private val items: ArrayList<Any>,
    private val selector: PresenterSelector,
    private val dataSource: DataSource?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    constructor(
        context: Context,
        items: ArrayList<Any>,
        presenter: Presenter,
        dataSource: DataSource?
    ) : this(context, items, PresenterSelectorImpl(presenter), dataSource)

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Midpoint threshold: with 20 items it is 10, so binding position 10 or later starts a load;
     * setItems and addItems recompute it for the new size.
     */
    private var triggerIndex: Int = items.size / 2
    /**
     * Stays true from the load request until setItems or addItems runs, so at most one request is
     * outstanding at a time.
     */
    private var loading: Boolean = false

    private var selectedItemPosition: Int = -1

    interface PresenterSelector {
        fun getPresenter(position: Int): Presenter
        fun getPresenter(item: Any): Presenter
        fun getViewType(item: Any): Int
    }

    private class PresenterSelectorImpl(private val presenter: Presenter) : PresenterSelector {
        override fun getPresenter(position: Int): Presenter = presenter
        override fun getPresenter(item: Any): Presenter = presenter
        /**
         * Every item gets view type 0, so all rows share one kind of ViewHolder.
         */
        override fun getViewType(item: Any): Int = 0
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = selector.getViewType(items[position])

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.tag = position
        val presenter = selector.getPresenter(item)
        presenter.onBindViewHolder(holder, item, position)
        if (position >= triggerIndex && !loading) {
            loading = true
            dataSource?.getMoreItems()
        }
    }

    override fun onClick(view: View?) {
        // A null view or a tag that is not an Int yields -1, which skips selection.
        val index: Int = view?.tag as? Int ?: -1
        selectedItemPosition = index
        if (selectedItemPosition > -1) {
            items[index].let { item ->
                selector.getPresenter(item).onItemSelected(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type from getItemViewType is what reaches getPresenter(Int) here; the
        // single-presenter selector ignores it.
        val presenter = selector.getPresenter(viewType)
        val viewHolder = presenter.onCreateViewHolder(context, layoutInflater, parent)
        viewHolder.itemView.setOnClickListener(this)
        return viewHolder
    }

    fun setItems(items: List<Any>) {
        loading = false
        this.items.clear()
        this.items.addAll(items)
        triggerIndex = this.items.size / 2
        notifyDataSetChanged()
    }

    fun addItems(items: List<Any>) {
        loading = false
        val firstNewPosition = this.items.size
        this.items.addAll(items)
        triggerIndex = this.items.size / 2
        notifyItemRangeInserted(firstNewPosition, items.size)
    }

    fun replaceMatchingItem(item: Any, check: (Any) -> Boolean) {
        try {
            // With no match indexOfFirst gives -1 and the assignment throws, so neither the list
            // nor the view changes.
            val index = items.indexOfFirst(check)
            items[index] = item
            notifyItemChanged(index)
        } catch (t: Throwable) {
            // No matching item or the check failed
        }
    }

    interface DataSource {
        fun getMoreItems()
    }

    interface Presenter {
        fun getItemSpanSize(): Int
        fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder
        fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, item: Any, position: Int)
        fun onItemSelected(item: Any)
    }
}
