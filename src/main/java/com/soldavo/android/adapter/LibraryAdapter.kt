/*
 * Shows a fixed list of libraries whose only changing state is checkedPosition. A tap goes through
 * getItemOnClickListener to setCheckedPosition, which notifies rows. onBindViewHolder then reads
 * checkedPosition and the accent hook to style each row. Subclasses change behaviour only through
 * those two open methods.
 */
package com.soldavo.android.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R
import com.soldavo.android.bean.UILibrary

/**
 * Rows of libraries (name, then city and state) with a check mark on the checked position. With
 * alternateBackgrounds, even and odd rows take different backgrounds. Subclasses decide what a
 * tap does and whether the checked row's name is shown in the accent colour and bold.
 */
open class LibraryAdapter(
    private val inflater: LayoutInflater,
    private var checkedPosition: Int,
    private val items: List<UILibrary>,
    private val alternateBackgrounds: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read on every bind. When false, the checked row keeps the normal colour and typeface like
     * any other row.
     */
    open fun isItemSelectedTextColorAccentAndBold(): Boolean = false

    /**
     * The listener captures the position passed at bind time, not a live adapter position.
     */
    open fun getItemOnClickListener(position: Int): View.OnClickListener =
        View.OnClickListener { setCheckedPosition(position) }

    /**
     * Returns null for an out-of-range position instead of throwing, unlike the indexing in
     * onBindViewHolder.
     */
    fun getItem(position: Int): UILibrary? = items.getOrNull(position)

    /**
     * Moves the check mark, rebinding the old and the new row.
     */
    fun setCheckedPosition(position: Int) {
        // The old value is saved so both rows rebind. Example: checked 2, tap 5 gives rows 2 and 5
        // rebinding, where 2 hides its check and 5 shows it. Tapping the checked row notifies it
        // twice.
        val previous = checkedPosition
        checkedPosition = position
        notifyItemChanged(previous)
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        LibraryViewHolder(inflater.inflate(R.layout.registration_library_list_item, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as LibraryViewHolder
        val library = items[position]
        // At most one row matches. A checkedPosition outside the list checks none.
        val isChecked = position == checkedPosition
        viewHolder.name.text = library.name
        viewHolder.location.text = library.city + ", " + library.state
        viewHolder.check.visibility = if (isChecked) View.VISIBLE else View.GONE
        if (isChecked && isItemSelectedTextColorAccentAndBold()) {
            viewHolder.name.setTextColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.primary_color))
            viewHolder.name.setTypeface(viewHolder.name.typeface, Typeface.BOLD)
        } else {
            viewHolder.name.setTextColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.primary_text))
            viewHolder.name.typeface = Typeface.create(viewHolder.name.typeface, Typeface.NORMAL)
        }
        // Positions 0 and 2 get alt_item_bg, and 1 and 3 the container background. When this is
        // off, no background is set here.
        if (alternateBackgrounds) {
            viewHolder.itemView.setBackgroundResource(if (position % 2 == 0) R.color.alt_item_bg else R.color.day_night_container_bg)
        }
        // Counting starts at 1 for the spoken text, so row 0 of 10 reads "1 of 10".
        val positionDescription = "${position + 1} of $itemCount"
        viewHolder.itemView.contentDescription =
            "${library.name} ${library.city} ${library.state}. $positionDescription. ${if (isChecked) "Checked" else "Unchecked"}"
        // Mirrors the check in the view's selected state, which selector resources can react to.
        viewHolder.itemView.isSelected = isChecked
        viewHolder.itemView.setOnClickListener(getItemOnClickListener(position))
    }

    private class LibraryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder, not on every bind.
         */
        val name: TextView = itemView.findViewById(R.id.library_name)
        val location: TextView = itemView.findViewById(R.id.location)
        val check: View = itemView.findViewById(R.id.check)
    }
}
