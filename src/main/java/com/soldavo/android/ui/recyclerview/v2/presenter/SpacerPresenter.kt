/*
 * Supplies filler rows for an ObjectAdapter grid. Kind VIEW gives a blank full-width view whose
 * height is height passed through getValueAsDP. Any other kind, such as TEXT_VIEW, inflates a
 * TextView showing the string resource passed in height. Rows take spanSize grid columns, and
 * binding changes nothing.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.soldavo.android.R
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.ObjectAdapter

class SpacerPresenter(
        private val viewHolderFactory: (View) -> ViewHolder,
        private val spanSize: Int,
        private val height: Int,
        private val kind: Int
) : ObjectAdapter.Presenter {

    /**
     * Values for kind. Only VIEW is matched; every other value takes the text branch.
     */
    companion object {
        const val VIEW = 0
        const val TEXT_VIEW = 1
    }

    override fun onCreateViewHolder(context: Context, inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        return when (kind) {
            VIEW -> {
                val view = View(context)
                view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Framework.deviceConfiguration.getValueAsDP(height))
                viewHolderFactory(view)
            }
            else -> {
                // height holds a string resource for the text variant
                val view = inflater.inflate(R.layout.no_filter_search_results, parent, false) as TextView
                view.setText(height)
                viewHolderFactory(view)
            }
        }
    }

    /**
     * Nothing depends on the item, so a holder shows the same content for any bound object.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any, position: Int) {}

    override fun onItemSelected(`object`: Any) {}

    override fun getItemSpanSize(): Int {
        return spanSize
    }

}
