package com.soldavo.android.ui.util

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Screen-reader tweaks picked by classId: 7 spells a field of digits (a library card number) digit
 * by digit; 9, 14, 15 and 16 announce a list with its item count; 13 announces a title card as one
 * button.
 */
class AccessibilityDelegateById(private val classId: Int) : AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        when (classId) {
            7 -> {
                val text = (host as? TextView)?.text?.toString().orEmpty()
                if (text.isNotEmpty() && text.all { it.isDigit() }) {
                    info.text = text.toCharArray().joinToString()
                }
            }
            9, 14, 15, 16 -> {
                val count = (host as? RecyclerView)?.adapter?.itemCount ?: (host as? ViewGroup)?.childCount ?: 0
                info.setCollectionInfo(AccessibilityNodeInfoCompat.CollectionInfoCompat.obtain(count, 1, false))
            }
            13 -> info.className = "android.widget.Button"
        }
    }
}

/**
 * A bottom navigation tab (classId 7) is announced as a selectable tab, selected while its view is.
 */
class TabAccessibilityDelegate(private val classId: Int, private val tab: View) : AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        if (classId == 7) {
            info.className = "android.widget.Button"
            info.isCheckable = true
            info.isChecked = tab.isSelected
            info.isSelected = tab.isSelected
        }
    }
}
