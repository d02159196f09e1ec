/*
 * Makes a promo view announce itself to accessibility services as a button, with the promo's alt
 * text as its text.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.view.View
import android.widget.Button
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.soldavo.android.bean.v4.Promo

class PromoAccessibilityDelegate(val promo: Promo, val classId: Int) : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        // Both branches are the same, so classId has no effect. super runs first to fill in the
        // defaults, and then the text, class name and role are overwritten.
        when(classId) {
            0 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.setText(promo.altText)
                info.setClassName(Button::class.java.name)
                info.roleDescription = "Button"
            }
            else -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.setText(promo.altText)
                info.setClassName(Button::class.java.name)
                info.roleDescription = "Button"
            }
        }

    }
}
