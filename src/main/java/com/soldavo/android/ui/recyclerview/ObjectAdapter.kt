/*
 * Binds a shared mutable list of objects to a RecyclerView through presenters, and asks for more
 * data once binding reaches the middle of the list. A PresenterSelector maps each item to a view
 * type and a presenter. onCreateViewHolder picks the presenter by view type and registers the
 * adapter as click listener, while onBindViewHolder tags the row with its position and delegates
 * binding along with the current item count. Only setItems or addItems clear the loading flag to
 * allow the next DataSource call.
 */
package com.soldavo.android.ui.recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * items and selector are JvmField fields other code can reach directly, and items is the very list
 * the caller passed in, not a copy.
 */
class ObjectAdapter(private val context: Context, @JvmField internal val items: MutableList<Any>, @JvmField internal val selector: PresenterSelector, private val dataSource: DataSource? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {
    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    private var loading = false
    /**
     * Half the list size, rounded down: with 15 items, binding position 7 or later requests more.
     */
    private var triggerIndex = items.size / 2
    /**
     * Last clicked position, or -1 when the clicked view had no Int tag.
     */
    var selectedItemPosition = -1

    // Wraps a single presenter in a selector
    constructor(
            context: Context,
            items: ArrayList<Any>,
            presenter: Presenter,
            dataSource: DataSource? = null) : this(context, items, PresenterSelectorImpl(presenter), dataSource)

    fun setItems(items: List<Any>) {
        loading = false
        this.items.clear()
        this.items.addAll(items)
        triggerIndex = this.items.size / 2
        notifyDataSetChanged()
    }

    fun addItems(items: List<Any>) {
        loading = false
        this.items.addAll(items)
        triggerIndex = this.items.size / 2
        // Start of the new range: with 10 old and 5 new items the list now holds 15, so positions
        // 10 through 14 are announced.
        notifyItemRangeInserted(this.items.size - items.size, items.size)
    }

    fun replaceMatchingItem(item: Any, predicate: (Any) -> Boolean) {
        try {
            // indexOfFirst returns -1 when nothing matches, so items[-1] throws and the catch
            // leaves the list and the view unchanged.
            val index = items.indexOfFirst(predicate)
            items[index] = item
            notifyItemChanged(index)
        } catch (e: Throwable) {
            // No matching item: nothing to replace
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return selector.getViewType(items[position])
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.tag = position
        val presenter = selector.getPresenter(item)
        // Passes the live item count so a presenter can tell where the row sits in the list;
        // presenters that override only the three-argument form still receive the call through the
        // default.
        presenter.onBindViewHolder(holder, item, position, items.size)
        if (position >= triggerIndex && loading.not()) {
            loading = true
            dataSource?.getMoreItems()
        }
    }

    override fun onClick(v: View?) {
        selectedItemPosition = v?.tag as? Int ?: -1
        if (selectedItemPosition > -1) {
            val item = items[selectedItemPosition]
            selector.getPresenter(item).onItemSelected(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val presenter = selector.getPresenter(viewType)
        val viewHolder = presenter.onCreateViewHolder(context, layoutInflater, parent)
        viewHolder.itemView.setOnClickListener(this)
        return viewHolder
    }

    /**
     * A presenter binds in one of two forms: with the item's position only, or also with the
     * adapter's item count. The adapter calls the second, which defaults to the first.
     */
    interface Presenter {
        fun getItemSpanSize(): Int
        fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, item: Any, position: Int) {}
        fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, item: Any, position: Int, itemCount: Int) =
            onBindViewHolder(viewHolder, item, position)
        fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder
        fun onItemSelected(item: Any)
    }

    private class PresenterSelectorImpl(private val presenter: Presenter) : PresenterSelector {
        override fun getPresenter(viewType: Int): Presenter = presenter
        override fun getPresenter(item: Any): Presenter = presenter
        override fun getViewType(item: Any): Int = 0
    }

    fun interface DataSource {
        fun getMoreItems()
    }

    interface PresenterSelector {
        fun getPresenter(item: Any): Presenter
        fun getPresenter(viewType: Int): Presenter
        fun getViewType(item: Any): Int
    }
}
