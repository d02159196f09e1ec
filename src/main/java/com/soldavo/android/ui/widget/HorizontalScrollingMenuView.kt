/*
 * Shows a horizontally scrolling row of selectable text items, one per MenuItem, inside a single
 * LinearLayout container. setMenuItems rebuilds the row and keeps the selected position in
 * currentSelectedIndex. Click listeners and accessibility delegates share that field and read it
 * when they run, not when they are created. After building the row, it aligns the container. On a
 * portrait smartphone, or when the items are wider than the view, the row sits at the start with
 * end padding; otherwise it is centered. That check needs measured widths, so it waits for the
 * next layout when one is pending.
 */
package com.soldavo.android.ui.widget

import androidx.core.view.doOnNextLayout
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.doOnNextLayout
import com.soldavo.android.R
import com.soldavo.android.bean.MenuItem
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.service.Framework
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class HorizontalScrollingMenuView : HorizontalScrollView {

    private val container: LinearLayout
    private val deviceConfiguration: DeviceConfiguration = Framework.deviceConfiguration

    /**
     * Item views in the same order as the items, so a stored index maps straight to its view; the
     * click handler uses it to uncheck the previously selected view.
     */
    private var menuItems: ArrayList<MenuItemView> = ArrayList()
    /**
     * Read lazily by every accessibility delegate, so the node info always reflects the latest
     * click without rebuilding the views.
     */
    private var currentSelectedIndex = 0

    /**
     * A single params instance assigned to every item after the first, so a change to it applies
     * to all of those items at once.
     */
    private val itemLayoutParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    )

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The container is the scroll view's only child, with horizontal and vertical margins taken
     * from dimension resources; the scroll bar is hidden.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        isHorizontalScrollBarEnabled = false

        container = LinearLayout(context)
        container.orientation = LinearLayout.HORIZONTAL
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(
            resources.getDimensionPixelOffset(R.dimen.sixteen_dp),
            resources.getDimensionPixelOffset(R.dimen.eight_dp),
            resources.getDimensionPixelOffset(R.dimen.sixteen_dp),
            resources.getDimensionPixelOffset(R.dimen.eight_dp)
        )
        container.layoutParams = params
        addView(container)
    }

    /**
     * Replaces all existing items. An index outside 0 until items.size leaves nothing checked. For
     * example, with 3 items and index 5, no item starts checked, and the first click skips the
     * uncheck step because 5 is not below 3.
     */
    fun setMenuItems(items: List<MenuItem>, onItemSelected: (MenuItem, Int) -> Unit, isLibraryBranded: Boolean, currentSelectedIndex: Int = 0) {
        this.currentSelectedIndex = currentSelectedIndex
        container.removeAllViews()
        this.menuItems.clear()

        // Views are gathered here and added to menuItems only after the loop. Click listeners read
        // menuItems when a click happens, and by then it is complete.
        val itemViews = ArrayList<MenuItemView>(items.size)
        items.forEachIndexed { index, item ->
            val itemView = MenuItemView(context)
            itemView.text = itemView.context.getString(item.labelResourceId)
            itemView.setChecked(this.currentSelectedIndex == index, isLibraryBranded)
            itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
            // Presents each item as a selectable button in a one-row collection: row 0, column
            // index, each span 1. At index 1 of 5 items labelled "Books", the description reads
            // "Books, 2 of 5".
            ViewCompat.setAccessibilityDelegate(itemView, object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    info.roleDescription = "button"
                    info.isSelected = (this@HorizontalScrollingMenuView.currentSelectedIndex == index)
                    info.isClickable = true
                    info.isFocusable = true
                    info.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat
                        .obtain(
                            0, 1,
                            index, 1,
                            false,
                            (this@HorizontalScrollingMenuView.currentSelectedIndex == index)
                        ))
                    val textView = host as? TextView
                    val text = textView?.text ?: ""
                    info.contentDescription = "$text, ${index + 1} of ${items.size}"
                }
            })
            // Unchecks the previous view if its index is in range, records the new index, checks
            // this view and then calls back. Tapping the already selected item checks it again and
            // still calls onItemSelected.
            itemView.setOnClickListener {
                val size = this.menuItems.size
                val previousSelectedIndex = this.currentSelectedIndex
                if (previousSelectedIndex >= 0 && previousSelectedIndex < size) {
                    this.menuItems[previousSelectedIndex].setChecked(false, isLibraryBranded)
                }
                this.currentSelectedIndex = index
                itemView.setChecked(true, isLibraryBranded)
                onItemSelected(item, index)
            }
            if (index > 0) {
                itemView.layoutParams = itemLayoutParams
            }
            container.addView(itemView)
            itemViews.add(itemView)
        }
        this.menuItems.addAll(itemViews)
        // The width comparison below needs measured sizes. While a layout is pending, the check is
        // deferred to the next layout, once (setting the container's params lays it out again).
        if (!isLaidOut || isLayoutRequested) {
            doOnNextLayout {
                // Only an Activity context can count as a portrait smartphone; any other context
                // leaves the decision to the width comparison alone.
                val activity = context as? Activity
                val isPortraitSmartphone = activity != null &&
                    activity.resources?.configuration?.orientation != Configuration.ORIENTATION_LANDSCAPE &&
                    deviceConfiguration.isSmartphone(false)
                val containerLayoutParams = container.layoutParams as FrameLayout.LayoutParams
                // For example, a 1200 px row in a 1080 px view goes to the start with end padding,
                // while a 600 px row on a tablet is centered.
                if (isPortraitSmartphone || container.measuredWidth > measuredWidth) {
                    container.setPadding(0, 0, resources.getDimensionPixelOffset(R.dimen.twenty_four_dp), 0)
                    containerLayoutParams.gravity = Gravity.NO_GRAVITY
                } else {
                    container.setPadding(0, 0, 0, 0)
                    containerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
                }
                container.layoutParams = containerLayoutParams
            }
        } else {
            // Same alignment decision, applied at once because the measured widths are already
            // current.
            val activity = context as? Activity
            val isPortraitSmartphone = activity != null &&
                activity.resources?.configuration?.orientation != Configuration.ORIENTATION_LANDSCAPE &&
                deviceConfiguration.isSmartphone(false)
            val containerLayoutParams = container.layoutParams as FrameLayout.LayoutParams
            if (isPortraitSmartphone || container.measuredWidth > measuredWidth) {
                container.setPadding(0, 0, resources.getDimensionPixelOffset(R.dimen.twenty_four_dp), 0)
                containerLayoutParams.gravity = Gravity.NO_GRAVITY
            } else {
                container.setPadding(0, 0, 0, 0)
                containerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
            }
            container.layoutParams = containerLayoutParams
        }
    }

    /**
     * Menu entry with equal padding on all sides, centered text and a minimum height taken from a
     * dimension resource.
     */
    class MenuItemView(context: Context) : SemiboldTextView(context) {

        init {
            val eightDp = resources.getDimensionPixelOffset(R.dimen.eight_dp)
            setPadding(eightDp, eightDp, eightDp, eightDp)
            setTextAppearance(R.style.TitleMedium)
            setMinHeight(resources.getDimensionPixelOffset(R.dimen.forty_eight_dp))
            setGravity(Gravity.CENTER)
        }

        /**
         * Checked picks a branded or default text color and background; unchecked uses the plain
         * text color, and background resource 0 removes the background.
         */
        fun setChecked(checked: Boolean, isLibraryBranded: Boolean) {
            val textColorId = if (checked) {
                if (isLibraryBranded) {
                    R.color.library_branding_text1
                } else {
                    R.color.hoopla_textblue
                }
            } else {
                R.color.hoopla_text1
            }

            val borderResId = if (checked) {
                if (isLibraryBranded) {
                    R.drawable.horizontal_navigation_branded_item_bg
                } else {
                    R.drawable.horizontal_navigation_item_layered_bg
                }
            } else {
                0
            }

            setBackgroundResource(borderResId)
            setTextColor(context.getColor(textColorId))
        }
    }

}
