/*
 * Builds a browse tab for one kind, whose content is decided by the constructor that created it.
 * The tab shows either top subjects or a sectioned list of collections. The collections
 * constructor flattens library, featured and all collections into a single items list, with a
 * Header before each non-empty group. The adapter tells rows apart by type and inflates a header
 * or an item layout for each. Every call to inflate builds a new vertical RecyclerView over the
 * same items, and all clicks open fragments through fragmentHost.
 */
package com.soldavo.android.ui.tab

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.soldavo.android.R
import com.soldavo.android.bean.BrowseCollectionsData
import com.soldavo.android.bean.v4.Collection
import com.soldavo.android.ui.Tab
import com.soldavo.android.ui.fragment.FragmentHost
import android.os.Bundle
import com.soldavo.android.bean.Subject
import com.soldavo.android.ui.fragment.BrowseCollectionGroupFragment
import com.soldavo.android.ui.fragment.FragmentFactory

class BrowseKindCollectionsTab : Tab {

    val context: Activity
    val fragmentHost: FragmentHost
    val kindId: Long
    val items: List<Any>

    // True when built from a top subjects list; the tab then shows subjects instead of collections.
    private val showsTopSubjects: Boolean

    /**
     * Subjects mode keeps topSubjects as given; inflate later shows only its Subject entries.
     */
    constructor(
        context: Activity,
        fragmentHost: FragmentHost,
        topSubjects: List<Any>,
        kindId: Long
    ) {
        showsTopSubjects = true
        this.context = context
        this.fragmentHost = fragmentHost
        this.items = topSubjects
        this.kindId = kindId
    }

    /**
     * Groups are added in the order library, featured, all, and an empty group gets no header. For
     * example, 2 library, 0 featured and 3 all collections yield Header(LIBRARY), 2 collections,
     * Header(ALL), 3 collections: 7 items.
     */
    constructor(
        context: Activity,
        fragmentHost: FragmentHost,
        data: BrowseCollectionsData
    ) {
        showsTopSubjects = false
        this.context = context
        this.fragmentHost = fragmentHost

        kindId = data.kindId

        val tmpList = ArrayList<Any>()

        if (data.libraryCollections.isNotEmpty()) {
            tmpList.add(
                Header(
                    context.getString(R.string.library_collections_label),
                    CollectionType.LIBRARY
                )
            )
            tmpList.addAll(data.libraryCollections)
        }

        if (data.featuredCollections.isNotEmpty()) {
            tmpList.add(
                Header(
                    context.getString(R.string.featured_collections_label),
                    CollectionType.FEATURED
                )
            )
            tmpList.addAll(data.featuredCollections)
        }

        if (data.allCollections.isNotEmpty()) {
            tmpList.add(
                Header(
                    context.getString(R.string.all_collections_label),
                    CollectionType.ALL
                )
            )
            tmpList.addAll(data.allCollections)
        }

        items = tmpList
    }

    /**
     * The title follows the mode chosen by the constructor.
     */
    override fun getTabTitle(): String {
        if (showsTopSubjects) {
            return context.getString(R.string.subjects_label)
        }
        return context.getString(R.string.collections_label)
    }

    override fun inflate(): RecyclerView {
        return RecyclerView(context, null).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = if (showsTopSubjects) {
                // A BrowseKindTopSubjectsTab is created only to reach its inner
                // TopSubjectsAdapter, and entries of items that are not Subject are dropped by
                // filterIsInstance.
                BrowseKindTopSubjectsTab(context, fragmentHost, items.filterIsInstance<Subject>(), kindId).TopSubjectsAdapter(kindId)
            } else {
                CollectionsAdapter()
            }
        }
    }

    enum class CollectionType {
        LIBRARY,
        FEATURED,
        ALL
    }

    /**
     * Section marker stored inside items; its type picks which group the more link opens.
     */
    private class Header(val label: String, val type: CollectionType)

    /**
     * Header and item rows share this holder, and label or more may be null when a layout lacks
     * that id, which is why binding uses safe calls.
     */
    private class CollectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label = view.findViewById<TextView>(R.id.label)
        val more = view.findViewById<View>(R.id.more)
    }

    private inner class CollectionsAdapter : RecyclerView.Adapter<CollectionViewHolder>() {

        private val layoutInflater = LayoutInflater.from(context)

        override fun getItemCount() = items.size

        /**
         * 0 marks a header row and 1 marks a collection row; onCreateViewHolder maps the same
         * numbers to the two layouts.
         */
        override fun getItemViewType(position: Int) =
            if (items[position] is Header) 0 else 1

        override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {
            val topic = items[position]
            // Items that are neither Header nor Collection are left unbound.
            if (topic is Header) {
                holder.label?.text = topic.label
                holder.label?.setTextAppearance(R.style.TitleMedium)
                holder.more?.setOnClickListener {
                    // Each tap adds a new group fragment for this header's type and the tab's
                    // kindId.
                    fragmentHost.addFragment(BrowseCollectionGroupFragment().apply {
                        // The group screen reads 0 as all, 1 as library and 2 as featured.
                        arguments = Bundle().apply {
                            putInt("EXTRA_COLLECTION_TYPE", when (topic.type) { CollectionType.ALL -> 0; CollectionType.LIBRARY -> 1; CollectionType.FEATURED -> 2 })
                            putLong("EXTRA_KIND_ID", kindId)
                        }
                    })
                }
            } else if (topic is Collection) {
                (holder.itemView as TextView).apply {
                    text = topic.label
                    setTextAppearance(R.style.LabelMedium)
                    // setTextAppearance can change the color when the style defines one, so the
                    // primary color is applied after it.
                    setTextColor(context.getColor(R.color.primary_color))
                    setOnClickListener {
                        fragmentHost.addFragment(FragmentFactory.newBrowseCollectionFragment(topic))
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            CollectionViewHolder(
                layoutInflater.inflate(
                    if (viewType == 0) R.layout.collection_list_header else R.layout.collection_list_item,
                    parent,
                    false
                )
            )
    }
}
