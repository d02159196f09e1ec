/*
 * Click listener with two actions chosen by actionId. 0 starts an activity from first's context to
 * open the title's external catalog URL. Any other id forwards second as a highlight to the
 * navigation fragment's callback for editing, and does nothing when that callback is null.
 */
package com.soldavo.android.ui.util

import android.view.View

import com.soldavo.android.bean.Title
import com.soldavo.android.ui.ebook.presenter.reflowable.HighlightListItem
import com.soldavo.android.ui.ebook.presenter.reflowable.ReflowableEbookNavigationFragment
import com.soldavo.android.util.intentToOpenExternalLink

class ExternalLinkOrHighlightClickListener(
    @JvmField val first: Any,
    @JvmField val second: Any,
    @JvmField val actionId: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (actionId) {
            0 -> {
                // LINK
                with((first as View).context) {
                    startActivity(intentToOpenExternalLink((second as Title).externalCatalogUrl))
                }
            }
            else -> {
                // HIGHLIGHT
                (first as ReflowableEbookNavigationFragment).callback
                    ?.onEditHighlightSelected((second as HighlightListItem))
            }
        }
    }
}
