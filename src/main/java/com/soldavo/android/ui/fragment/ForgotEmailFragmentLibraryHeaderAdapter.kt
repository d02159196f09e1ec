/*
 * Single-row header adapter for the library search. It creates one header view holder wired to the
 * given text watcher and editor action listener. Binding shows or hides the no-libraries message
 * from showNoLibraryFoundMessage and pushes searchText back into the search box. Callers set the
 * two fields and then notify the item; a "vis" payload refreshes only the message.
 */
package com.soldavo.android.ui.fragment

import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R

class ForgotEmailFragmentLibraryHeaderAdapter(val inflater: LayoutInflater, val textWatcher: TextWatcher?, val searchEditorActionListener: TextView.OnEditorActionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var showNoLibraryFoundMessage = false
    /**
     * The view holder writes this on each edit, so a rebound or recycled header restores what was
     * typed.
     */
    var searchText = ""

    /**
     * There is exactly one item, so position is 0 on every bind.
     */
    override fun getItemCount(): Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ForgotEmailFragmentLibraryHeaderAdapterHeaderViewHolder(
            this,
            inflater.inflate(R.layout.forgot_email_inner_land_header, parent, false),
            textWatcher, searchEditorActionListener
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ForgotEmailFragmentLibraryHeaderAdapterHeaderViewHolder).apply {
            if (showNoLibraryFoundMessage) {
                libraryNotFoundMessage.text = itemView.context.getString(R.string.registration_no_libraries_found)
                libraryNotFoundMessage.visibility = View.VISIBLE
            } else {
                libraryNotFoundMessage.visibility = View.GONE
            }

            setSearchBoxText(searchText)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        (holder as ForgotEmailFragmentLibraryHeaderAdapterHeaderViewHolder).apply {
            // A partial update carrying "vis" skips setSearchBoxText, so the text and cursor stay
            // as they are. Any other payload, or none, does the same full bind as the two-argument
            // overload.
            if (payloads.isNotEmpty() && payloads.contains("vis")) {
                if (showNoLibraryFoundMessage) {
                    libraryNotFoundMessage.text = itemView.context.getString(R.string.registration_no_libraries_found)
                    libraryNotFoundMessage.visibility = View.VISIBLE
                } else {
                    libraryNotFoundMessage.visibility = View.GONE
                }
            } else {
                if (showNoLibraryFoundMessage) {
                    libraryNotFoundMessage.text = itemView.context.getString(R.string.registration_no_libraries_found)
                    libraryNotFoundMessage.visibility = View.VISIBLE
                } else {
                    libraryNotFoundMessage.visibility = View.GONE
                }

                setSearchBoxText(searchText)
            }
        }
    }
}
