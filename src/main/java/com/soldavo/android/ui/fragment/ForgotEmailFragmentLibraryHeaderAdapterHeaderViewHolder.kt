/*
 * Header row holding the library search box and the no-libraries message. Each edit is copied into
 * adapter.searchText and, unless it came from setSearchBoxText, forwarded to the outer watcher.
 * setSearchBoxText raises suppress around its own setText, so that write is not reported back as
 * user input. The search box also gets the shared editor action listener and a hint accessibility
 * delegate.
 */
package com.soldavo.android.ui.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R
import com.soldavo.android.util.SearchHintAccessibilityDelegate

class ForgotEmailFragmentLibraryHeaderAdapterHeaderViewHolder(adapter: ForgotEmailFragmentLibraryHeaderAdapter, view: View, watcher: TextWatcher?, searchEditorActionListener: TextView.OnEditorActionListener) : RecyclerView.ViewHolder(view) {
    val searchBox: EditText = view.findViewById(R.id.search)
    val libraryNotFoundMessage: TextView = view.findViewById(R.id.no_library_found_message)
    var suppress = false

    init {
        searchBox.setOnEditorActionListener(searchEditorActionListener)
        searchBox.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                adapter.searchText = editable?.toString() ?: ""

                // Skip changes made by setSearchBoxText itself.
                if (!suppress) {
                    setSearchBoxText(editable?.toString() ?: "")
                    watcher?.afterTextChanged(editable)
                }
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        ViewCompat.setAccessibilityDelegate(searchBox, SearchHintAccessibilityDelegate(view, 1))
    }

    fun setSearchBoxText(text: String) {
        // The box is only rewritten when the text differs, so rebinding with unchanged text keeps
        // the cursor where the user left it; otherwise the cursor goes to the end.
        if (searchBox.text.toString() != text) {
            suppress = true
            searchBox.setText(text)
            searchBox.setSelection(text.length)
            suppress = false
        }
    }
}
