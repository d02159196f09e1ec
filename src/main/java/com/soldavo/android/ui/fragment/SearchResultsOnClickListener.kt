/*
 * Forwards each click to a lambda with the clicked view and ignores its result.
 */
package com.soldavo.android.ui.fragment

import android.view.View

class SearchResultsOnClickListener(
        private val function: (view: View) -> Any
) : View.OnClickListener {
    override fun onClick(view: View) {
        function(view)
    }
}
