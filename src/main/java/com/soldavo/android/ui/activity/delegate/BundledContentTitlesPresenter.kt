package com.soldavo.android.ui.activity.delegate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.di.koin.Koin
import com.soldavo.android.ui.recyclerview.ObjectAdapter

/**
 * The bundled titles row of a binge pass bundle's details: a horizontal carousel of the bundle's
 * titles. The items are picked by the delegate's selector (Koin classId 18): a tap opens the
 * title's info sheet, and a borrowed bundle also offers play.
 */
class BundledContentTitlesPresenter(private val delegate: BingePassTitleDetailsUiDelegate) : ObjectAdapter.Presenter {

    override fun getItemSpanSize(): Int = 1

    override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.header_horizontal_carousel_list_item, parent, false)
        view.findViewById<TextView>(R.id.header).setText(R.string.titles_heading)
        // Every title of the row is in the carousel, so there is no list to open.
        view.findViewById<View>(R.id.more).visibility = View.GONE
        view.findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    /**
     * A new adapter on every bind, so a rebind after a borrow or return picks the presenters for
     * the title's new state.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, item: Any, position: Int) {
        val titles = item as BingePassTitleDetailsUiDelegate.BundledContentTitles
        viewHolder.itemView.findViewById<RecyclerView>(R.id.recycler_view).adapter = ObjectAdapter(
            viewHolder.itemView.context,
            ArrayList<Any>(titles.bundledTitleListItemList),
            Koin(delegate, 18),
            null
        )
    }

    override fun onItemSelected(item: Any) {
    }
}
