/*
 * Creates one of three fixed header rows, chosen by type, and reports the given span size. The
 * rows carry no data, so binding and selection do nothing.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R
import com.soldavo.android.ui.recyclerview.ObjectAdapter

// type selects the header: 0 filter/sort bar spacer, 1 empty result state,
// anything else the "no favorite search results" text.
class HeaderPresenter(
  private val spanSize: Int,
  private val type: Int,
  private val viewHolderFactory: (View) -> RecyclerView.ViewHolder
) : ObjectAdapter.Presenter {

  override
  fun getItemSpanSize(): Int = spanSize

  override
  fun onCreateViewHolder(context: Context, inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
    return when (type) {
      0 -> viewHolderFactory(inflater.inflate(R.layout.filter_sort_bar_height_header, parent, false))
      1 -> viewHolderFactory(inflater.inflate(R.layout.empty_result_state, parent, false))
      else -> {
        // The layout's root must be a TextView for this cast to succeed.
        val textView = inflater.inflate(R.layout.no_filter_search_results, parent, false) as TextView
        textView.setText(R.string.no_favorite_search_results)
        viewHolderFactory(textView)
      }
    }
  }
  override
  /**
   * Empty because each header's content is set when its view is created.
   */
  fun onBindViewHolder(holder: RecyclerView.ViewHolder, data: Any, position: Int) {
  }

  override
  fun onItemSelected(data: Any) {
  }
}
