/*
 * Supplies fixed header rows for an ObjectAdapter list: classId picks which layout is inflated,
 * and the caller's viewHolderFactory wraps the view. Binding and selection do nothing, so each
 * header's content is set at creation, and every header spans spanSize columns.
 */
package o.com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import o.com.soldavo.android.ui.recyclerview.ObjectAdapter

class HeaderPresenter(val spanSize: Int, val classId: Int, val viewHolderFactory: (View) -> RecyclerView.ViewHolder) : ObjectAdapter.Presenter {
    override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        // classId 0 gives the filter/sort bar header, 1 the empty-result view, and any other
        // value, including negatives, the no-results text view.
        return when(classId) {
        0 -> {
                val view = layoutInflater.inflate(R.layout.filter_sort_bar_height_header, parent, false)
                viewHolderFactory(view)
            }
        1 ->{
            val view = layoutInflater.inflate(R.layout.empty_result_state, parent, false)
            viewHolderFactory(view)
        }
        else -> {
            // The cast needs the layout root to be a TextView, and the message is set here because
            // onBindViewHolder never touches the view.
            val view = layoutInflater.inflate(R.layout.no_filter_search_results, parent, false) as TextView
            view.setText(com.soldavo.android.R.string.no_favorite_search_results)
            viewHolderFactory(view)
        }
    }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any, main: Int, sub: Int) {
    }

    override fun onItemSelected(item: Any) {
    }

    /**
     * Every branch returns spanSize, so classId does not change width; e.g. spanSize 3 makes each
     * header fill a three-column row.
     */
    override val itemSpanSize: Int
        get() = when(classId) {
            0 -> spanSize
            1 -> spanSize
            else -> spanSize
        }
}
