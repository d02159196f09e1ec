/*
 * Runs a lambda on every global layout pass and ignores its return value.
 */
package com.soldavo.android.ui.fragment

import android.view.ViewTreeObserver

internal class AdvancedSearchOnGlobalLayoutListener(
        private val function: () -> Any
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        function()
    }
}
