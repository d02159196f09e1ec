/*
 * Binds a list of UILibrary entries as single-choice rows. Each row shows the name and "city,
 * state", a check mark only at checkedPosition, an alternating background and a spoken
 * description. A row click moves checkedPosition, reports the library and the new position to
 * selectedCallback, then rebinds just the old and new rows so the check mark moves.
 */
package com.soldavo.android.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R
import com.soldavo.android.bean.UILibrary

class ForgotEmailFragmentLibraryAdapter(val inflater: LayoutInflater, var checkedPosition: Int, val libraries: List<UILibrary>, val selectedCallback: (UILibrary, Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = libraries.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ForgotEmailFragmentLibraryViewHolder(inflater.inflate(R.layout.registration_library_list_item, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ForgotEmailFragmentLibraryViewHolder).apply {
            val library = libraries[position]
            name.text = library.name
            location.text = library.city + ", " + library.state

            check.visibility = if (position == checkedPosition) View.VISIBLE else View.GONE
            // Even positions get the alternate colour, so rows 0, 2 and 4 differ from rows 1, 3
            // and 5.
            if (position % 2 == 0) {
                itemView.setBackgroundResource(R.color.alt_item_bg)
            } else {
                itemView.setBackgroundResource(R.color.day_night_container_bg)
            }

            // The place in the list is one-based, so position 0 in a list of 5 reads "1 of 5".
            val pos = "${(position + 1)} of ${libraries.size}"
            itemView.contentDescription = if (position == checkedPosition) {
                "${library.name} ${library.city} ${library.state}. $pos. Checked"
            } else {
                "${library.name} ${library.city} ${library.state}. $pos. Unchecked"
            }

            itemView.setOnClickListener {
                // prevPos is kept so the row that lost the check can be rebound;
                // bindingAdapterPosition is read at click time because the bound position may be
                // stale by then.
                val prevPos = checkedPosition
                checkedPosition = bindingAdapterPosition

                selectedCallback.invoke(library, checkedPosition)

                itemView.requestFocus()

                notifyItemChanged(prevPos)
                notifyItemChanged(checkedPosition)
            }
        }
    }

}
