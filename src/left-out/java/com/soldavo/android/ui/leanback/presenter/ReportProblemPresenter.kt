/*
 * Leanback presenter that inflates one report-problem row per item and shows an Action's label1 in
 * the row's primary text view, found through a ResourceCache shared by every row this presenter
 * binds.
 */
package com.soldavo.android.ui.leanback.presenter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.widget.Action
import androidx.leanback.widget.Presenter

import com.soldavo.android.R

class ReportProblemPresenter(
    private val context: Activity
) : Presenter() {

    private val resourceCache = ResourceCache()

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.leanback_report_problem_item, parent, false))
    }

    override fun onBindViewHolder(viewHolder: ViewHolder?, item: Any?) {
        // A null holder, a null view or a non-Action item skips binding, so a recycled row keeps
        // its previous text.
        if (viewHolder == null || viewHolder.view == null || item == null || item !is Action) {
            return
        }

        val primaryText = resourceCache.getViewById<TextView>(viewHolder.view, R.id.primary_text)
        primaryText.text = item.label1
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder?) {}
}
