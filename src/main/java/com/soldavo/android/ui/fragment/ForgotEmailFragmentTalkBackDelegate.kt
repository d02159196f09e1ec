package com.soldavo.android.ui.fragment

import android.view.View

import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

import com.soldavo.android.R

class ForgotEmailFragmentTalkBackDelegate(private val fragment: ForgotEmailFragment, private val field: Int) :
    AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(
        host: View,
        info: AccessibilityNodeInfoCompat
    ) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        // field 0 speaks the search hint; any other value describes the library card field.
        if (field == 0) {
            info.text = fragment.getString(R.string.search_hint_description)
            return
        }
        info.text = fragment.getString(R.string.empty_library_card_error)

        // An empty card field keeps the error text.
        if (fragment.libraryCardInput?.text.toString().isEmpty()) {
            return
        }
        // An all-digit card number is read out one digit at a time.
        fragment.libraryCardInput?.text?.toString()?.let { libCardInput ->
            for (i in libCardInput.indices) {
                // Any non-digit keeps the error text.
                if (!libCardInput[i].isDigit()) return
            }
            // joinToString separates with ", ", so "1234" is spoken as "1, 2, 3, 4".
            info.text = libCardInput.toCharArray().joinToString()
        }
    }
}
