/*
 * Builds one browse tab for a kind id in one of two modes, chosen by the constructor that runs and
 * stored in tabType. The collections mode flattens up to three collection groups into a single
 * items list, putting a Header before each group that has entries. In that mode, inflate returns a
 * vertical RecyclerView whose inner adapter reads that shared list and picks a header or item
 * layout for each position. The other mode keeps the given subject list as items and hands a
 * RecyclerView to TopSubjectsAdapter together with this tab and kindId. Taps on headers and
 * collections go to listeners built with fragmentHost.
 */
package o.com.soldavo.android.ui.tab

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.bean.BrowseCollectionsData
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.bean.v4.Collection
import com.soldavo.android.ui.Tab
import com.soldavo.android.ui.util.TitleDetailsUtils

class BrowseKindCollectionsTab : Tab {
    // 0 = collections tab, otherwise top subjects tab
    private val tabType: Int
    val context: Activity
    val fragmentHost: FragmentHost
    val kindId: Long
    /**
     * In collections mode this holds Header and collection entries in display order, and in the
     * other mode the raw subject list; the inner adapter only reads it by position.
     */
    val items: List<Any?>

    constructor(
        context: Activity,
        fragmentHost: FragmentHost,
        data: BrowseCollectionsData
    ) {
        this.tabType = 0
        this.context = context
        this.fragmentHost = fragmentHost
        this.kindId = data.kindId

        // Each non-empty group adds its header and then its entries, and an empty group adds
        // nothing. For example, zero library, two featured and three all collections give
        // [FEATURED header, f1, f2, ALL header, a1, a2, a3], which is seven items.
        val newItems = mutableListOf<Any?>()

        if (data.libraryCollections.isNotEmpty()) {
            val label = context.getString(R.string.library_collections_label)
            newItems.add(Header(label, CollectionType.LIBRARY))
            newItems.addAll(data.libraryCollections)
        }
        if (data.featuredCollections.isNotEmpty()) {
            val label = context.getString(R.string.featured_collections_label)
            newItems.add(Header(label, CollectionType.FEATURED))
            newItems.addAll(data.featuredCollections)
        }
        if (data.allCollections.isNotEmpty()) {
            val label = context.getString(R.string.all_collections_label)
            newItems.add(Header(label, CollectionType.ALL))
            newItems.addAll(data.allCollections)
        }

        this.items = newItems
    }

    constructor(
        context: Activity,
        fragmentHost: FragmentHost,
        topSubjects: List<Any>,
        kindId: Long
    ) {
        this.tabType = 1
        this.context = context
        this.fragmentHost = fragmentHost
        // The list is used as given, with no headers added.
        this.items = topSubjects
        this.kindId = kindId
    }

    /**
     * Looked up from the activity's resources on each read rather than stored.
     */
    override val tabTitle: String
        get() = when (tabType) {
            0 -> context.getString(R.string.collections_label)
            else -> context.getString(R.string.subjects_label)
        }

    override fun inflate(): RecyclerView {
        return when (tabType) {
            0 -> {
                RecyclerView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // Tells the RecyclerView that adapter changes don't alter its own size, which
                    // fits a view that fills its parent.
                    setHasFixedSize(true)
                    layoutManager = LinearLayoutManager(context)
                    adapter = CollectionsAdapter()
                }
            }
            else -> {
                RecyclerView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    setHasFixedSize(true)
                    layoutManager = LinearLayoutManager(context)
                    adapter = BrowseKindTopSubjectsTab.TopSubjectsAdapter(this@BrowseKindCollectionsTab, kindId)
                }
            }
        }
    }

    enum class CollectionType {
        LIBRARY,
        FEATURED,
        ALL,
    }

    /**
     * Marks the start of a group in items; the whole header, type included, is handed to the More
     * listener.
     */
    class Header(val label: String?, val type: CollectionType)

    class CollectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both lookups are nullable because this same holder wraps both the header layout and the
         * item layout, and findViewById yields null when a layout lacks the id.
         */
        val label: TextView? = view.findViewById(R.id.label)
        val more: View? = view.findViewById(R.id.more)
    }

    inner class CollectionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Created once per adapter from the tab's activity and reused for every inflation.
         */
        private val layoutInflater: LayoutInflater = LayoutInflater.from(context)

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // This cast holds because onCreateViewHolder wraps every view type in
            // CollectionViewHolder.
            val viewHolder = holder as CollectionViewHolder
            val item = items[position]
            when (item) {
                is Header -> {
                    viewHolder.label?.let {
                        it.text = item.label
                        it.setTextAppearance(R.style.TitleMedium)
                    }
                    viewHolder.more?.let {
                        it.setOnClickListener(TitleDetailsUtils.CollectionListeners.More(fragmentHost, item))
                    }
                }
                is Collection -> {
                    (viewHolder.itemView as TextView).let {
                        // Collection here is the imported bean type, not Kotlin's collection
                        // interface, and the root of the item layout must be a TextView for the
                        // cast to succeed.
                        it.text = item.label
                        it.setTextAppearance(R.style.LabelMedium)
                        // The colour is resolved from the view's own context, so it comes from the
                        // theme that inflated it.
                        it.setTextColor(ContextCompat.getColor(it.context, R.color.primary_color))
                        it.setOnClickListener(TitleDetailsUtils.CollectionListeners.Collection(fragmentHost, item))
                    }
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Type 0 marks headers and 1 marks everything else, and onCreateViewHolder must map
            // these same numbers to layouts.
            return when (items[position]) {
                is Header -> 0
                else -> 1
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Any type other than 0 gets the item layout. Passing parent with attachToRoot false
            // applies the parent's layout params and leaves attaching the view to the
            // RecyclerView.
            return CollectionViewHolder(
                layoutInflater.inflate(
                    when (viewType) {
                        0 -> R.layout.collection_list_header
                        else -> R.layout.collection_list_item
                    },
                    parent,
                    false
                )
            )
        }
    }
}
