/*
 * Bottom sheet offering a single choice among availability types, with one radio button built per
 * array entry and the current selection pre-checked. Picking an option hides the list, shows a
 * progress bar and reports the matching type to the callback. updateViews swaps the list back in
 * and undoes that waiting state. The sheet cannot be hidden, provided its behavior can be found.
 */
package com.soldavo.android.ui.bottomsheet

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.soldavo.android.R
import com.soldavo.android.bean.graphql.AvailabilityType
import com.soldavo.android.util.OpenSansTypeface

class AvailabilityBottomSheetDialog(
    context: Context,
    selectionArray: Array<AvailabilityType>,
    selectedAvailability: AvailabilityType,
    dismissListener: () -> Unit = {},
    private val callback: (type: AvailabilityType) -> Unit
) : BottomSheetDialog(context) {
    private lateinit var progressBar: View
    private lateinit var scrollView: View

    init {
        val rootView = LayoutInflater.from(context)
                .inflate(R.layout.availability_single_select_group_view, null, false)

        progressBar = rootView.findViewById(R.id.progress_bar)
        scrollView = rootView.findViewById(R.id.scroll_view)

        val rg = rootView.findViewById<RadioGroup>(R.id.radio_group)

        // Converts dp to pixels through the screen density, so at density 2.0 dp15 is 30 and dp20
        // is 40; toInt truncates any fraction.
        val dp15 = (context.resources.displayMetrics.density * 15).toInt()
        val dp20 = (context.resources.displayMetrics.density * 20).toInt()
        val textColor = ContextCompat.getColor(context, R.color.primary_text)
        val font = OpenSansTypeface.getInstance(context).semibold

        // One params object is shared by every button, which gives each of them the same 15dp
        // bottom margin.
        val layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.bottomMargin = dp15

        selectionArray.forEach {
            val entry = context.getString(it.stringId)

            // ALL_TITLES uses its content-description string as it stands; every other type gets
            // its display text formatted into that string.
            val cd = if (it == AvailabilityType.ALL_TITLES) {
                context.getString(it.contentDescriptionId)
            } else {
                context.getString(it.contentDescriptionId, entry)
            }

            val rb = RadioButton(context).also { rb ->
                rb.id = it.viewId
                rb.layoutParams = layoutParams
                rb.typeface = font
                rb.compoundDrawablePadding = dp20
                rb.contentDescription = cd
                rb.text = entry
                rb.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8.5f)
                rb.setTextColor(textColor)
            }

            rg.addView(rb)

            // This check runs before the change listener is attached below, so the initial
            // selection does not fire the callback.
            if (selectedAvailability == it) {
                rg.check(it.viewId)
            }
        }

        // Show the progress bar while the chosen availability is applied
        rg.setOnCheckedChangeListener { _, checkedId ->
            scrollView.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            // first throws NoSuchElementException if no entry has the checked view id; each
            // button's id comes from this same array.
            callback(selectionArray.first { it.viewId == checkedId })
        }

        setOnDismissListener { dismissListener() }

        // The fixed height comes from a dimension resource and is set before setContentView, so
        // the sheet is sized from it.
        rootView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                context.resources.getDimensionPixelOffset(R.dimen.filter_sorting_dialog_height)
        )

        setContentView(rootView)

        // If the root's parent carries no BottomSheetBehavior, from throws and the sheet stays
        // hideable.
        try {
            BottomSheetBehavior.from(rootView.parent as View).isHideable = false
        } catch (t: Throwable) {}
    }

    fun updateViews() {
        progressBar.visibility = View.GONE
        scrollView.visibility = View.VISIBLE
    }
}
