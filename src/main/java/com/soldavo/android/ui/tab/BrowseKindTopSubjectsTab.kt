/*
 * Shows a kind's top subjects as a vertical list inside a tab. inflate builds a RecyclerView in
 * code and gives it an adapter that reads the tab's topSubjects list. Each row is a plain TextView
 * styled in onCreateViewHolder. onBindViewHolder sets the row's label, adds a chevron for parent
 * subjects, and on click asks fragmentHost to open either the subject's children or the subject
 * itself, both with kindId. The visibility and destroy hooks do nothing.
 */
package com.soldavo.android.ui.tab

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.bean.Subject
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.Tab
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.util.OpenSansTypeface

class BrowseKindTopSubjectsTab(
    private val context: Context,
    private val fragmentHost: FragmentHost,
    private val topSubjects: List<Subject>,
    private val kindId: Long
) : Tab {

    override fun getTabTitle(): String {
        return context.getString(R.string.subjects_label)
    }

    override fun inflate(inflater: LayoutInflater, container: ViewGroup, position: Int): View {
        val recyclerView = RecyclerView(context)

        with(recyclerView) {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = TopSubjectsAdapter(kindId)
        }

        return recyclerView
    }

    override fun onDestroyed() {
    }

    override fun onHidden() {
    }

    override fun onVisible() {
    }

    /**
     * Declared inner so it can read the tab's context, fragmentHost and topSubjects directly.
     */
    inner class TopSubjectsAdapter(val kindId: Long) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val paddingTB = Framework.deviceConfiguration.getValueAsDP(14)
        /**
         * Horizontal padding is always twice the vertical padding.
         */
        private val paddingRL = paddingTB * 2
        /**
         * Loaded once per adapter and shared by every parent row.
         */
        private val chevronRight = ContextCompat.getDrawable(context, R.drawable.ic_chevron_right)

        override fun getItemCount(): Int {
            return topSubjects.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever returns SubjectViewHolder.
            val viewHolder = holder as SubjectViewHolder
            val subject = topSubjects[position]

            // Set on every bind, with null for non-parent rows, so a recycled row cannot keep a
            // chevron from an earlier parent subject.
            viewHolder.label.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                if (subject.isParent) chevronRight else null,
                null
            )
            viewHolder.label.text = subject.label

            // Replaced on each bind so the click uses the subject now shown, not one from an
            // earlier use of this recycled view.
            viewHolder.label.setOnClickListener {
                fragmentHost.addFragment(
                    if (subject.isParent) FragmentFactory.newBrowseSubjectChildrenFragment(subject, kindId)
                    else FragmentFactory.newBrowseSubjectFragment(kindId, subject.id, subject.label)
                )
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val textView = TextView(context)

            textView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            textView.isClickable = true
            textView.isFocusable = true
            // Points are physical units (1/72 inch), so this size does not follow the user's
            // font-scale setting the way sp would.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 7.0f)
            textView.setPadding(paddingRL, paddingTB, paddingRL, paddingTB)
            textView.typeface = OpenSansTypeface.getInstance(textView.context).semibold
            textView.setTextColor(ContextCompat.getColor(textView.context, R.color.primary_color))

            return SubjectViewHolder(textView)
        }

    }

    class SubjectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Holds because onCreateViewHolder always passes a TextView.
         */
        val label: TextView = view as TextView
    }
}
