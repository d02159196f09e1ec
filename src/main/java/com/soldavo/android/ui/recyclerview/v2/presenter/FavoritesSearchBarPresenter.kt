/*
 * Builds a search bar row for a recycler list and forwards what the user types to onSearchQuery.
 * The flag is true for an explicit search action and false for each text edit. All wiring happens
 * once in onCreateViewHolder and the row carries no item data, so binding and selection do
 * nothing. A positive top padding wraps the bar in a FrameLayout, and the row spans the configured
 * number of columns.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.ui.recyclerview.ObjectAdapter

class FavoritesSearchBarPresenter<T: RecyclerView.ViewHolder>(
        private val viewHolderFactory: (View) -> T,
        private val searchHintStringResourceId: Int,
        private val onSearchQuery: (String, Boolean) -> Unit,
        private val spanSize: Int,
        private val topPadding: Int
) : ObjectAdapter.Presenter {

    override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): T {
        val searchField = layoutInflater.inflate(R.layout.browse_favorites_search_header, parent, false)
        val editText = searchField.findViewById<EditText>(R.id.search)
        editText.setHint(searchHintStringResourceId)
        // Every editor action is reported as handled by returning true. Only IME_ACTION_SEARCH
        // with non-blank text triggers a search, so submitting only spaces does nothing.
        editText.setOnEditorActionListener { _: TextView, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                editText.text?.toString()?.apply {
                    if (this.isNotBlank()) {
                        onSearchQuery(this, true)
                    }
                }
            }
            true
        }

        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            // Fires on every change, including clearing the field, so the callback then gets an
            // empty string with false. A null sequence also maps to an empty string.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onSearchQuery(s?.toString() ?: "", false)
            }

        })

        return viewHolderFactory(
                if (topPadding > 0) {
                    FrameLayout(context).apply {
                        setPadding(0, topPadding, 0, 0)
                        addView(searchField)
                    }
                } else {
                    searchField
                }
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any, position: Int) { }

    override fun onItemSelected(item: Any) { }

    override fun getItemSpanSize(): Int = spanSize

}
