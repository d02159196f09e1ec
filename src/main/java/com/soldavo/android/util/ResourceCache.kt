package com.soldavo.android.util

import android.view.View

/**
 * Finds a child of a presenter's item view by id once and keeps it as a tag on that item view
 * (keyed by the same id), so rebinding a recycled view skips the search.
 */
class ResourceCache {

    fun getViewById(id: Int, view: View): View? =
        view.getTag(id) as View? ?: view.findViewById<View>(id)?.also { view.setTag(id, it) }
}
