/*
 * Hosts four tab items inflated from a layout and keeps at most one of them marked selected,
 * tracked by view id. A tap on an item and both public select methods all go through
 * innerSelectItem. It clears the previous item's selected state, stores the new id and marks the
 * new item. Only taps and selectItemWithCallback notify the registered Callback.
 * selectItemWithoutCallback changes the state silently.
 */
package com.soldavo.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import com.soldavo.android.ui.util.TabAccessibilityDelegate
import com.soldavo.android.R

class BottomNavigationBar
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {
    
    private val homeItem: TextView
    private val myHooplaItem: TextView
    private val searchItem: TextView
    private val settingsItem: TextView
    private var callback: Callback? = null
    
    private val itemMap: Map<Int, TextView>
    // -1 means nothing is selected yet. currentSelectedItemId returns this value as is, so callers
    // see -1 before the first selection.
    private var currentSelectionId = -1
    
    val currentSelectedItemId: Int
        get() = currentSelectionId
    
    init {
        View.inflate(context, R.layout.bottom_navigation_bar, this)

        homeItem = findViewById(R.id.home)
        ViewCompat.setAccessibilityDelegate(homeItem, TabAccessibilityDelegate(7, homeItem))

        myHooplaItem = findViewById(R.id.my_hoopla)
        ViewCompat.setAccessibilityDelegate(myHooplaItem, TabAccessibilityDelegate(7, myHooplaItem))

        searchItem = findViewById(R.id.search)
        ViewCompat.setAccessibilityDelegate(searchItem, TabAccessibilityDelegate(7, searchItem))

        settingsItem = findViewById(R.id.settings)
        ViewCompat.setAccessibilityDelegate(settingsItem, TabAccessibilityDelegate(7, settingsItem))
        homeItem.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                innerSelectItem(v.id, true)
            }
        })
        myHooplaItem.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                innerSelectItem(v.id, true)
            }
        })
        searchItem.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                innerSelectItem(v.id, true)
            }
        })
        settingsItem.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                innerSelectItem(v.id, true)
            }
        })
        // Keyed by each view's layout id, which is the same id the click listeners pass to
        // innerSelectItem.
        itemMap = mapOf(homeItem.id to homeItem,
                myHooplaItem.id to myHooplaItem,
                searchItem.id to searchItem,
                settingsItem.id to settingsItem)
    }

    // An id that is not in itemMap is still stored as current and passed to the callback, but no
    // view changes state. Reselecting the current id clears and then sets the same view, and it
    // notifies again when dispatching.
    private fun innerSelectItem(itemId: Int, dispatchEvents: Boolean) {
        if (currentSelectionId != -1) {
            itemMap[currentSelectionId]?.isSelected = false
        }
        currentSelectionId = itemId
        itemMap[currentSelectionId]?.isSelected = true
        if (dispatchEvents) {
            callback?.onItemSelected(itemId)
        }
    }
    
    fun selectItemWithCallback(itemId: Int) {
        innerSelectItem(itemId, true)
    }
    
    fun selectItemWithoutCallback(itemId: Int) {
        innerSelectItem(itemId, false)
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    interface Callback {
        fun onItemSelected(itemId: Int)
    }
}
