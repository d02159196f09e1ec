/*
 * Holds the name, location and check-mark views of one library row, found once so that each bind
 * reuses them.
 */
package com.soldavo.android.ui.fragment

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R

class ForgotEmailFragmentLibraryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val name: TextView = view.findViewById(R.id.library_name)
    val location: TextView = view.findViewById(R.id.location)
    val check: View = view.findViewById(R.id.check)
}
