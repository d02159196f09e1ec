/*
 * Shows a list of TitleListItem entries as browse cards in a RecyclerView and pages in more
 * entries as the list scrolls. Construction copies the provider's titles, builds kind label and
 * icon maps, and takes the thumbnail height from the first title's kind. onCreateViewHolder
 * inflates and sizes each card and gives it a click listener, and onBindViewHolder points that
 * listener at the bound item. Binding the item at triggerIndex starts a FetchMoreDataTask with
 * this adapter as its callback, and loading blocks a second fetch until a callback clears it.
 * onSuccess appends the results, moves the trigger and notifies the insert.
 */
package com.soldavo.android.ui.recyclerview

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.`GuidedActionsStylist$3`
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoaders
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.task.v2.CallbackHandler
import com.soldavo.android.task.v2.datafetcher.FetchMoreDataTask
import com.soldavo.android.util.BaseImageLoader
import com.soldavo.android.view.ThumbnailImageView
import kotlin.ExceptionsKt
import okhttp3.ConnectionPool

class TitleListItemAdapter constructor(
        private val activity: Activity,
        private val provider: DefaultAdapterConfigProvider
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), CallbackHandler {

    /**
     * Created once from the activity and reused for every card inflation.
     */
    private val layoutInflater: LayoutInflater = LayoutInflater.from(activity)
    private val fixedCardWidth = true

    init {
        ImageLoaders.getInstance()
    }

    /**
     * Read once; it supplies thumbnailWidth and the fallback thumbnail height.
     */
    private val deviceConfiguration = App.instance.deviceConfiguration
    /**
     * Read only at construction, so a later change to the preference does not reach cards made by
     * this adapter.
     */
    private val estEnabled = Framework.instance.userPreferencesDataStore.internalGetBooleanValueForColumn("est_enabled")
    /**
     * Keyed by a nullable kind, so a null kind looks up null and the label text is set to null.
     */
    private val kindLabelMap: MutableMap<KindName?, String>
    private val kindIconDrawableMap: Map<KindName, Drawable>
    /**
     * Starts as the provider's titles and grows only in onSuccess; getItemCount and binding both
     * read it.
     */
    private var items: MutableList<TitleListItem?> = mutableListOf()
    val thumbnailWidth: Int = deviceConfiguration.thumbnailWidth
    val thumbnailHeight: Int

    /**
     * Position whose binding starts the next fetch; -1 matches no position, so an empty list never
     * fetches.
     */
    private var triggerIndex: Int = -1
    /**
     * True while a FetchMoreDataTask is running; it stops repeated binds of the trigger position
     * from starting more fetches.
     */
    private var loading: Boolean = false

    init {
        val titles = provider.titles
        items.addAll(titles)
        // The trigger sits halfway through the list: 7 titles give index 3.
        triggerIndex = if (titles.isEmpty()) -1 else titles.size / 2
        kindLabelMap = HashMap(KindName.values().size)
        for (kindName in KindName.values()) {
            // Labels are computed once here, so binding only does a map lookup.
            kindLabelMap[kindName] = kindName.getLabel(this.activity, 1)
        }

        // With no titles the map is empty; with mixed kinds it holds every kind's icon; with one
        // shared kind it holds only that kind's icon.
        kindIconDrawableMap = when {
            items.isEmpty() -> emptyMap()
            items.any { it!!.kindName != items[0]!!.kindName } -> {
                val map: MutableMap<KindName, Drawable> = HashMap(KindName.values().size)
                for (kindName in KindName.values()) {
                    // A kind whose drawable comes back null is left out; binding then loads it
                    // again each time.
                    val drawable = activity.getDrawable(ExceptionsKt.getIconResourceIdForKind(kindName))
                    if (drawable != null) {
                        map[kindName] = drawable
                    }
                }
                map
            }
            else -> {
                val map: MutableMap<KindName, Drawable> = HashMap(1)
                val kindName = items[0]!!.kindName!!
                val drawable = activity.getDrawable(ExceptionsKt.getIconResourceIdForKind(kindName))
                if (drawable != null) {
                    map[kindName] = drawable
                }
                map
            }
        }

        // Every card shares this height; with no titles the device's ebook thumbnail height is
        // used.
        thumbnailHeight = when {
            provider.titles.isNotEmpty() -> provider.titles[0].kindName.getThumbnailHeight()
            else -> deviceConfiguration.ebookThumbnailHeight
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        // The cast holds because onCreateViewHolder only ever creates ApiBrowseViewHolder.
        val viewImpl = holder as ApiBrowseViewHolder
        val titleListItem = items[index]

        val context = viewImpl.itemView.context

        val clickListener = viewImpl.listener
        // Holders are reused across positions, so the click target must be reset on every bind, or
        // a click would act on an earlier item.
        clickListener!!.`this$0` = titleListItem

        // PPU gets the instant-borrow icon and every other license type gets the flex-borrow icon;
        // the safe call skips a missing icon view.
        viewImpl.licenseIcon?.setImageResource(if (titleListItem!!.licenseType === LicenseType.PPU) R.drawable.ic_instant_borrow else R.drawable.ic_flex_borrow)
        viewImpl.availabilityLabel?.text = titleListItem.availabilityText
        // A kind missing from the map is loaded here; a null kind clears the icon.
        viewImpl.kindIcon!!.setImageDrawable(kindIconDrawableMap[titleListItem.kindName]
                ?: titleListItem.kindName?.let { activity.getDrawable(ExceptionsKt.getIconResourceIdForKind(it)) })
        viewImpl.kindLabel!!.text = kindLabelMap[titleListItem.kindName]
        viewImpl.pa!!.text = titleListItem.pa
        viewImpl.title!!.text = titleListItem.title
        viewImpl.subTitle!!.text = titleListItem.subtitle
        viewImpl.thumbnail!!.setSashVisible(titleListItem.demo)

        viewImpl.itemView.contentDescription = titleListItem.accessibilityContentDescription

        val imageLoader: ConnectionPool = Framework.getImageLoader()
        val delegate = imageLoader.delegate as BaseImageLoader
        // with(context) is called on the shared delegate before each load.
        delegate.with(context)
        delegate.load(titleListItem.thumbnail).error(R.drawable.icon).into(viewImpl.thumbnail!!)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.browse_card, parent, false)

        // Always true, so every card gets the thumbnail width and the cards line up.
        if (fixedCardWidth) {
            view.layoutParams.width = thumbnailWidth
        }

        // One listener per card; onBindViewHolder sets which item it acts on.
        val listener = `GuidedActionsStylist$3`(provider.fragmentHost)
        view.setOnClickListener(listener)

        val thumbnail: ThumbnailImageView = view.findViewById(R.id.thumbnail)
        val params: ConstraintLayout.LayoutParams = thumbnail.layoutParams as ConstraintLayout.LayoutParams
        params.height = thumbnailHeight
        thumbnail.layoutParams = params
        // Only portrait bitmaps resize the view: a 200×300 bitmap in a 150 px wide thumbnail gives
        // ratio 0.667 and height 225, while landscape and square ones keep thumbnailHeight.
        thumbnail.setOnBitmapDrawableLoadedListener { bitmapDrawable ->
            if (bitmapDrawable!!.bitmap.width < bitmapDrawable.bitmap.height) {
                // keep the aspect ratio of portrait images
                val loadedParams = thumbnail.layoutParams as ConstraintLayout.LayoutParams
                val aspectRatio: Double = bitmapDrawable.bitmap.width.toDouble() / bitmapDrawable.bitmap.height
                val newHeight: Int = (thumbnail.width / aspectRatio).toInt()
                loadedParams.height = newHeight
                thumbnail.layoutParams = loadedParams
            }
        }

        // The availability group is made visible only when estEnabled is set.
        if (estEnabled) {
            view.findViewById<View>(R.id.availability_group).visibility = View.VISIBLE
        }

        val licenseIcon: ImageView = view.findViewById(R.id.license_icon)
        val availabilityLabel: TextView = view.findViewById(R.id.availability_label)
        val kindIcon: ImageView = view.findViewById(R.id.kind_icon)
        val kindLabel: TextView = view.findViewById(R.id.kind_label)
        val parentalAdvisoryLabel: TextView = view.findViewById(R.id.parental_advisory)
        val titleLabel: TextView = view.findViewById(R.id.title)
        val subTitleLabel: TextView = view.findViewById(R.id.subtitle)

        // The holder keeps direct view references, so binding does no findViewById lookups.
        return ApiBrowseViewHolder(
                view,
                licenseIcon,
                availabilityLabel,
                thumbnail,
                kindIcon,
                kindLabel,
                parentalAdvisoryLabel,
                titleLabel,
                subTitleLabel,
                listener
        )
    }

    /**
     * Payloads are ignored; the fetch offset is the current item count, so with 20 items the task
     * starts at 20.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, index: Int, payloads: MutableList<Any>) {
        onBindViewHolder(viewHolder, index)

        if (index == triggerIndex && !loading) {
            loading = true
            FetchMoreDataTask(this, items.size, null).execute()
        }
    }

    /**
     * Each error callback only clears loading; triggerIndex is unchanged, so binding that position
     * again retries.
     */
    override fun onAuthenticationError() {
        loading = false
    }

    override fun onAppVersionError(appVersion: String) {
        loading = false
    }

    override fun onFailure(message: String) {
        loading = false
    }

    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(result: Any?) {
        // The result is assumed to be a list of TitleListItem; a null result only clears loading.
        val titles = result as List<TitleListItem>?
        when {
            titles == null -> {
                loading = false
            }
            titles.isNotEmpty() -> {
                val oldSize = items.size
                items.addAll(titles)
                loading = false
                // The trigger moves to the middle of the grown list: 20 items plus 10 gives 30 and
                // a trigger of 15.
                triggerIndex = items.size / 2
                // The new rows start at the old size, so 10 new items after 20 are announced as
                // positions 20 to 29.
                notifyItemRangeInserted(oldSize, titles.size)
            }
        }
    }
}
