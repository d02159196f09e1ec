/*
 * Builds accessibility node info for each settings row, chosen by the row id given at
 * construction. Every branch calls super and writes a description from fragment strings onto the
 * host view. It then overrides the node's class name with Button, SwitchCompat or EditText, so the
 * row is reported as that widget type.
 */
package com.soldavo.android.ui.fragment

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.widget.SwitchCompat

import com.soldavo.android.R

class SettingsFragmentRowAccessibilityDelegate(

    private val fragment: SettingsFragment,
    private val row: Int

) : View.AccessibilityDelegate() {

    /**
     * Each row id describes one settings row, and any id above 7 falls to the library PIN hint.
     * super runs first, so the className set afterwards replaces its value.
     */
    override fun onInitializeAccessibilityNodeInfo(host: View?, info: AccessibilityNodeInfo?) {
        // Negative ids also reach the else branch, since only 0 to 7 are matched.
        when (row) {
            0 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // Rows 0 to 6 join a label string and a description string with a period and
                // space, so label L and description D become "L. D".
                host!!.contentDescription = fragment.getString(R.string.kids_mode_label) + ". " + fragment.getString(R.string.kids_mode_settings_description)
                // The description is written to the host view, not to info, and info receives only
                // the class name here.
                info!!.className = Button::class.java.getName()
            }
            1 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                host!!.contentDescription = fragment.getString(R.string.theme_label) + ". " + fragment.getString(R.string.theme_setting_description)
                info!!.className = Button::class.java.getName()
            }
            2 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                host!!.contentDescription = fragment.getString(R.string.auto_checkout_holds_label) + ". " + fragment.getString(R.string.auto_checkout_holds_description)
                // Rows 2, 4 and 5 report SwitchCompat so they are exposed as switches, while rows
                // 0, 1, 3 and 6 report Button.
                info!!.className = SwitchCompat::class.java.getName()
            }
            3 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                host!!.contentDescription = fragment.getString(R.string.view_history_label) + ". " + fragment.getString(R.string.view_history_description)
                info!!.className = Button::class.java.getName()
            }
            4 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                host!!.contentDescription = fragment.getString(R.string.hide_history_label) + ". " + fragment.getString(R.string.hide_history_settings_description)
                info!!.className = SwitchCompat::class.java.getName()
            }
            5 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                host!!.contentDescription = fragment.getString(R.string.wifi_only_downloads_label) + ". " + fragment.getString(R.string.wifi_only_downloads_description)
                info!!.className = SwitchCompat::class.java.getName()
            }
            6 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                host!!.contentDescription = fragment.getString(R.string.link_device_label) + ". " + fragment.getString(R.string.link_device_description)
                info!!.className = Button::class.java.getName()
            }
            7 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                // Row 7 and the fallback each use a single string with no label prefix and report
                // EditText.
                host!!.contentDescription = fragment.getString(R.string.search_hint_description)
                info!!.className = EditText::class.java.getName()
            }
            else -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                host!!.contentDescription = fragment.getString(R.string.hint_library_pin)
                info!!.className = EditText::class.java.getName()
            }
        }
    }

}
