/*
 * Backs a RecyclerView of browse cards with TitleListItem entries and fetches more entries when
 * the middle of the list is bound. The init block copies the provider's titles, precomputes each
 * kind's label and the needed kind icons, and takes thumbnail size from the device configuration
 * and the first title's kind. onCreateViewHolder inflates and sizes a card and attaches a click
 * listener, which onBindViewHolder retargets to each bound item. The payload bind starts a
 * FetchMoreDataTask at triggerIndex while loading is false, and the CallbackHandler methods clear
 * loading, with onSuccess also appending results and moving the trigger.
 */
package com.soldavo.android.ui.recyclerview

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.soldavo.android.R
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.util.BaseImageLoader
import com.soldavo.android.view.ThumbnailImageView
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.task.v2.CallbackHandler
import com.soldavo.android.task.v2.datafetcher.FetchMoreDataTask
import com.soldavo.android.ui.listener.OnTitleClickedListener
import com.soldavo.android.ui.util.getIconResourceIdForKind
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

class TitleListItemAdapter constructor(val activity: android.content.Context, val provider: DefaultAdapterConfigProvider) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>(),
                                                                                                                                                          CallbackHandler {

    /**
     * The backing list; it starts with the provider's titles and grows in onSuccess, and both
     * getItemCount and binding read it.
     */
    var items: ArrayList<TitleListItem> = ArrayList()
    /**
     * Position whose bind starts the next fetch; -1 matches no position.
     */
    var triggerIndex = -1
    /**
     * True from the start of a fetch until any callback clears it, which keeps one fetch in flight
     * at a time.
     */
    var loading = false
    val layoutInflater: android.view.LayoutInflater
    val fixedCardWidth = true
    val estEnabled: Boolean
    val thumbnailWidth: Int
    val thumbnailHeight: Int
    /**
     * Filled for every kind in init, so binding only does a lookup.
     */
    val kindLabelMap = HashMap<KindName, String>()
    val kindIconDrawableMap: Map<KindName, android.graphics.drawable.Drawable>

    init {
        items.addAll(provider.titles)
        loading = false
        val size = provider.titles.size
        // Halfway through the initial list: 9 titles give trigger 4, and 0 titles give -1, so an
        // empty list never fetches.
        triggerIndex = if (size == 0) -1 else size / 2
        layoutInflater = android.view.LayoutInflater.from(activity)

        val configuration = FrameworkServiceFactory.getInstance().deviceConfiguration

        val prefDataStore = Framework.instance.userPreferencesDataStore

        // Read once; it decides whether each new card shows its availability group.
        estEnabled = prefDataStore.internalGetBooleanValueForColumn("est_enabled")

        for (kindName in KindName.values()) {
            kindLabelMap.put(kindName, kindName.getLabel(activity, 1))
        }

        // Only load the icons that are needed when every title shares the same kind
        kindIconDrawableMap = if (items.isNotEmpty()) {
            // firstOrNull finds no item whose kind differs from the first one's, so all items
            // share one kind.
            if (items.firstOrNull { it.kindName != items[0].kindName } == null) {
                val kindName = items[0].kindName
                mutableMapOf<KindName, android.graphics.drawable.Drawable>().apply {
                    val drawable = androidx.core.content.ContextCompat.getDrawable(activity, getIconResourceIdForKind(kindName!!))
                    if (drawable != null) {
                        put(kindName, drawable)
                    }
                }
            } else {
                // Mixed kinds load every kind's icon, skipping any that comes back null.
                mutableMapOf<KindName, android.graphics.drawable.Drawable>().apply {
                    for (n in KindName.values()) {
                        androidx.core.content.ContextCompat.getDrawable(activity, getIconResourceIdForKind(n))?.let { put(n, it) }
                    }
                }
            }
        } else {
            mapOf()
        }
        thumbnailWidth = configuration.getThumbnailWidth()
        // All cards share the first title's thumbnail height; an empty list falls back to the
        // ebook height.
        thumbnailHeight = if (!provider.titles.isEmpty()) provider.titles[0].kindName.getThumbnailHeight() else configuration.getEbookThumbnailHeight()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * RecyclerView calls this variant; payloads are ignored, and the fetch offset is the current
     * item count.
     */
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, i: Int, list: List<Any>) {
        onBindViewHolder(holder, i)

        if (i == triggerIndex && !loading) {
            loading = true
            FetchMoreDataTask(this, items.size, null).execute()
        }
    }

    /**
     * The cast holds because onCreateViewHolder only creates ApiBrowseViewHolder.
     */
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, i: Int) {
        val viewHolder = holder as ApiBrowseViewHolder

        val item = items[i]

        // Holders are recycled, so the listener must be pointed at this item on every bind, or a
        // click would open the previous item.
        viewHolder.listener!!.titleListItem = item

        // PPU gets the instant-borrow icon and all other license types get the flex-borrow icon;
        // the safe calls skip missing views.
        viewHolder.licenseIcon?.setImageResource(if (item.licenseType == LicenseType.PPU) R.drawable.ic_instant_borrow else R.drawable.ic_flex_borrow)
        viewHolder.availabilityLabel?.text = item.availabilityText
        // A kind with no loaded drawable is loaded here; a null kind clears the icon.
        viewHolder.kindIcon!!.setImageDrawable(kindIconDrawableMap[item.kindName]
                ?: item.kindName?.let { androidx.core.content.ContextCompat.getDrawable(activity, getIconResourceIdForKind(it)) })
        viewHolder.kindLabel!!.text = kindLabelMap[item.kindName]
        viewHolder.pa!!.text = item.pa
        viewHolder.title!!.text = item.title
        viewHolder.subTitle!!.text = item.subtitle
        viewHolder.thumbnail!!.setSashVisible(item.demo)
        viewHolder.itemView.contentDescription = item.accessibilityContentDescription
        val imageLoader = Framework.imageLoader
        val loader = imageLoader
        // with(context) is set on the shared loader before each load call.
        loader.with(viewHolder.itemView.context)
        loader.load(item.thumbnail)
                .error(R.drawable.icon)
                .into(viewHolder.thumbnail!!)
    }

    override fun onCreateViewHolder(parent: android.view.ViewGroup, i: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.browse_card, parent, false)
        // Always true, so each card is as wide as a thumbnail.
        if (fixedCardWidth) {
            view.layoutParams.width = thumbnailWidth
        }
        // One listener per card, created here and retargeted at each bind.
        val listener = OnTitleClickedListener(0, provider.fragmentHost, null)
        view.setOnClickListener(listener)
        val thumbnail = view.findViewById<ThumbnailImageView>(R.id.thumbnail)
        val layoutParams = thumbnail.layoutParams as ConstraintLayout.LayoutParams
        // Every thumbnail starts at the shared height computed in init.
        layoutParams.height = thumbnailHeight
        thumbnail.setLayoutParams(layoutParams)
        // The thumbnail supplies its own listener for when a bitmap drawable finishes loading.
        thumbnail.setOnBitmapDrawableLoadedListener(thumbnail.createBackgroundLoader())
        if (estEnabled) {
            view.findViewById<View>(R.id.availability_group).visibility = View.VISIBLE
        }
        // Views are looked up once here, so binding reads them straight from the holder.
        return ApiBrowseViewHolder(view,
                                   view.findViewById<View>(R.id.license_icon) as ImageView,
                                   view.findViewById<View>(R.id.availability_label) as TextView,
                                   thumbnail,
                                   view.findViewById<ImageView>(R.id.kind_icon),
                                   view.findViewById<View>(R.id.kind_label) as TextView,
                                   view.findViewById<View>(R.id.parental_advisory) as TextView,
                                   view.findViewById<View>(R.id.title) as TextView,
                                   view.findViewById<View>(R.id.subtitle) as TextView,
                                   listener)
    }

    /**
     * Clearing loading while keeping triggerIndex lets the next bind of that position retry.
     */
    override fun onFailure(s: String) {
        loading = false
    }

    override fun onSuccess(o: Any?) {
        // The local list shadows the field, so the backing list is reached as this.items.
        val items = o as List<TitleListItem>?
        if (items == null) {
            loading = false
        } else if (items.size > 0) {
            this.items.addAll(items)
            loading = false
            // The trigger moves to the middle of the grown list: 10 items plus 4 gives 14 and a
            // trigger of 7.
            triggerIndex = this.items.size / 2
            // The start is computed after the append: 14 minus 4 gives 10, so positions 10 to 13
            // are announced.
            notifyItemRangeInserted(this.items.size - items.size, items.size)
        }
    }

    override fun onAuthenticationError() {
        loading = false
    }

    override fun onAppVersionError(s: String?) {
        loading = false
    }
}
