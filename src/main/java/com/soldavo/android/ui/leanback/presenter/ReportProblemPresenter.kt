/*
 * Presenter for leanback report-problem rows: each holder inflates the same layout from the
 * activity, and binding copies an Action's label1 into the row's primary text view.
 */
package com.soldavo.android.ui.leanback.presenter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.Action
import androidx.leanback.widget.Presenter
import com.soldavo.android.R
import com.soldavo.android.util.ResourceCache

class ReportProblemPresenter(val context: Activity) : Presenter() {

    val resourceCache = ResourceCache()

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        // The safe call covers both a null holder and a null view; a null or non-Action item fails
        // the is-check and binds nothing.
        if (viewHolder?.view != null && item is Action) {
            (resourceCache.getViewById(R.id.primary_text, viewHolder.view) as TextView).text = item.label1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.leanback_report_problem_item, parent, false))
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {

    }

}
