/*
 * Adjusts the accessibility node of one of the fragment's two text inputs, chosen by input: 0
 * handles input1, and any other value handles input2. Both branches start from the default node
 * info. When the field holds only digits, they replace the spoken text with the digits separated
 * by commas, so each digit is read on its own. The second branch also reports the node as a plain,
 * non-password EditText unless provisionalCheckBox exists and is checked.
 */
package com.soldavo.android.ui.fragment

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class RegistrationConnectToLibraryFragmentAccessibilityDelegate(
        val fragment: RegistrationConnectToLibraryFragment,
        val input: Int) : AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        when (input) {
            0 -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                val field = fragment.input1

                var length: Int
                var fieldText: String
                if (field != null) {
                    fieldText = field.text.toString()
                    length = fieldText.length
                    if (length > 0) {
                        // Only all-digit input is read out digit by digit
                        var i = 0
                        while (i < length) {
                            // A single non-digit ends the method and leaves the text that super
                            // set; for input2 the class-name and password changes above still
                            // stand.
                            if (!Character.isDigit(fieldText[i])) return
                            i++
                        }
                        // joinToString's default ", " separator turns "123" into "1, 2, 3".
                        info.setText(fieldText.toCharArray().joinToString())
                    }
                }
            }
            else -> {
                super.onInitializeAccessibilityNodeInfo(host, info)
                val checkbox = fragment.provisionalCheckBox
                if (checkbox == null || !checkbox.isChecked) {
                    info.setClassName("android.widget.EditText")
                    info.setPassword(false)
                }

                val field = fragment.input2

                var length: Int
                var fieldText: String
                if (field != null) {
                    fieldText = field.text.toString()
                    length = fieldText.length
                    if (length > 0) {
                        // Only all-digit input is read out digit by digit
                        var i = 0
                        while (i < length) {
                            if (!Character.isDigit(fieldText[i])) return
                            i++
                        }
                        info.setText(fieldText.toCharArray().joinToString())
                    }
                }
            }
        }
    }
}
