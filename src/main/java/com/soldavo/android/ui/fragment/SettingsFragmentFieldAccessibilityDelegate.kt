/*
 * Supplies accessibility node info for settings text fields or for a plain view. For fields 0 to 2
 * it sets the host's content description and the EditText's hint from fragment strings and reports
 * the node as an EditText. The fallback only copies the stored class name and description into the
 * node.
 */
package com.soldavo.android.ui.fragment

import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.EditText

import com.soldavo.android.R

/**
 * The three fields hold different types depending on the constructor, so each branch casts them
 * back. The casts only succeed when field matches the constructor that was used.
 */
class SettingsFragmentFieldAccessibilityDelegate : View.AccessibilityDelegate {

    /**
     * Selects the branch in onInitializeAccessibilityNodeInfo: 0 to 2 for the text fields, 3 for
     * the plain constructor.
     */
    private val field: Int
    private val owner: Any
    private val editText: Any

    /**
     * Callers should pass field 0, 1 or 2 here, because any other value reaches the fallback
     * branch, which expects Strings.
     */
    constructor(
        fragment: SettingsFragment,
        text: EditText,
        field: Int

    ) {
        this.field = field
        this.owner = fragment
        this.editText = text
    }

    // Plain delegate that only reports the given class name and content description
    constructor(className: String, contentDescription: String) {
        this.field = 3
        this.owner = contentDescription
        this.editText = className
    }

    override fun onInitializeAccessibilityNodeInfo(v: View?, info: AccessibilityNodeInfo?) {
        when (field) {
            0 -> {
                super.onInitializeAccessibilityNodeInfo(v, info)
                v!!.contentDescription = (owner as SettingsFragment).getString(R.string.empty_email_address_error)
                // owner is already smart-cast to SettingsFragment by the cast on the line above.
                val hint = owner.getString(R.string.change_email_message)
                (editText as EditText).hint = hint
                info!!.className = EditText::class.java.getName()
            }
            1 -> {
                super.onInitializeAccessibilityNodeInfo(v, info)
                v!!.contentDescription = (owner as SettingsFragment).getString(R.string.enter_new_password)
                val hint = owner.getString(R.string.settings_password_hint)
                (editText as EditText).hint = hint
                info!!.className = EditText::class.java.getName()
            }
            2 -> {
                val fragment = owner as SettingsFragment
                val text = editText as EditText
                super.onInitializeAccessibilityNodeInfo(v, info)
                v!!.contentDescription = fragment.getString(R.string.library_card_number)
                val hint = fragment.getString(R.string.leanback_manage_library_cards_message)
                text.hint = hint
                info!!.className = EditText::class.java.getName()
                val currentText = text.text
                // With empty or null text the node keeps the text super gave it; otherwise the
                // node text is replaced with the result of insertSpacesBetweenCharacters.
                if (currentText != null && currentText.length > 0) {
                    info.setText(fragment.insertSpacesBetweenCharacters(currentText.toString()))
                }
            }
            else -> {
                super.onInitializeAccessibilityNodeInfo(v, info)
                // The second constructor stored the class name in editText and the description in
                // owner.
                info!!.className = editText as String
                info.contentDescription = owner as String
            }
        }
    }

}
