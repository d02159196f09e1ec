/*
 * Bottom sheet that lists availability filter options as radio buttons, built from a filter map by
 * populateRadioGroup and rebuilt each time update is called. The sheet cannot be dragged or
 * hidden. The trailing lambda given to populateRadioGroup clears the options, puts a centered
 * progress bar in their place and then reports the filter map to the callback.
 */
package com.soldavo.android.ui.bottomsheet

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.soldavo.android.R
import com.soldavo.android.bean.graphql.v2.Filter
import com.soldavo.android.bean.graphql.v2.FilterType
import com.soldavo.android.ui.toolkit.populateRadioGroup

class AvailabilityFilterBottomSheetDialog(
    context: Context,
    filters: Map<FilterType, Filter>,
    private val callback: (filters: Map<FilterType, Filter>) -> Unit
) : BottomSheetDialog(context) {
    /**
     * Kept as a field because the constructor parameter is visible only in init, while update and
     * the progress bar need the context later.
     */
    private val originalContext: Context = context
    private val viewContainer: RadioGroup

    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.availability_single_select_group_view, null, false)
        viewContainer = rootView.findViewById(R.id.radio_group)

        behavior.also {
            it.isDraggable = false
            it.isHideable = false
        }

        setContentView(
            rootView,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        update(filters)
    }

    fun update(filters: Map<FilterType, Filter>) {
        originalContext.populateRadioGroup(viewContainer, filters, FilterType.AVAILABILITY) {
            // Replace the options with a centered progress bar
            with (viewContainer) {
                removeAllViews()

                ProgressBar(originalContext).also {
                    // The with receiver is the pixel size, used for both the width and the height
                    // of the progress bar.
                    with(it.context.resources.getDimensionPixelSize(R.dimen.filter_sort_progress_bar_size)) {
                        it.layoutParams = LinearLayout.LayoutParams(this, this).also {
                            it.gravity = Gravity.CENTER
                        }
                    }

                    addView(it)
                }

                // Sends the map captured from this update call, not a value supplied by the
                // lambda.
                callback(filters)
            }
        }
    }
}
