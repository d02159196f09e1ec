package com.soldavo.android.util

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.soldavo.android.R

/**
 * Screen-reader text picked by classId. 1: the library search box in the forgot-email list header
 * gets the search hint on its node, as the portrait search box does, whether or not the visible
 * hint is shown.
 */
class SearchHintAccessibilityDelegate(private val view: View, private val classId: Int) : AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        if (classId == 1) {
            info.hintText = view.context.getString(R.string.registration_search_hint)
        }
    }
}
