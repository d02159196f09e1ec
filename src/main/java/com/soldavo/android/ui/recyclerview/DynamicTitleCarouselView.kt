/*
 * Carousel row of titles that swaps its own children between three states: a placeholder, the
 * titles layout (dynamicView), or nothing while hidden. onBind records the position and the
 * carousel. populateUI later fills the header, reuses or creates the ObjectAdapter, shows the
 * titles and fires the load event once per titlesData, using its hasLoaded flag. Click handlers
 * forward to the carousel's nullable callbacks and do nothing while titleListCarousel is null.
 */
package com.soldavo.android.ui.recyclerview

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.soldavo.android.ui.util.Util
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.bean.CarouselTitlesData
import com.soldavo.android.bean.Kind
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.util.setAccessibilityHeadingRole
import com.soldavo.android.util.setAccessibilityRoleButton
import com.soldavo.android.ui.recyclerview.DynamicViewType
import com.soldavo.android.ui.recyclerview.DynamicViewType.TitleCarousel
import com.soldavo.android.ui.recyclerview.DynamicViewType.TitleListCarousel
import com.soldavo.android.ui.recyclerview.GridItemDecoration
import com.soldavo.android.ui.recyclerview.ObjectAdapter
import kotlinx.coroutines.Job
import com.soldavo.android.di.koin.Koin
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

@SuppressLint("ViewConstructor")
open class DynamicTitleCarouselView(
    context: Context,
    layoutInflater: LayoutInflater,
    parent: ViewGroup,
    val estEnabled: Boolean,
    val thumbnailHeight: Int,
    val fragmentHost: FragmentHost,
) : DynamicView(context) {

    val title: TextView
    val recyclerView: RecyclerView
    private val more: TextView
    private val dynamicView: View
    private val placeholderView: View

    var titleListCarousel: TitleListCarousel? = null
    /**
     * onLoaded needs both this and titleListCarousel to be set; its hasLoaded flag keeps the load
     * event from firing again for the same data.
     */
    var titlesData: CarouselTitlesData? = null

    /**
     * Set and cancelled by subclasses around their bind coroutines.
     */
    var job: Job? = null

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        dynamicView = layoutInflater.inflate(R.layout.header_horizontal_carousel_list_item, parent, false)

        recyclerView = dynamicView.findViewById(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.addItemDecoration(GridItemDecoration(context, 8))

        title = dynamicView.findViewById(R.id.header)
        more = dynamicView.findViewById(R.id.more)
        more.setOnClickListener { onMoreSelected() }

        placeholderView = layoutInflater.inflate(R.layout.placeholder_carousel, parent, false)
        val deviceConfiguration = FrameworkServiceFactory.getInstance().deviceConfiguration
        val container = placeholderView.findViewById<LinearLayout>(R.id.placeholder_content_container)!!
        // Placeholder thumbnails use the device thumbnail width, so the loading row matches the
        // real items in size.
        Util.addPlaceholderThumbnails(
            context,
            container,
            deviceConfiguration.getThumbnailWidth()
        )
        // A new row shows the placeholder until showTitles swaps in dynamicView.
        addView(placeholderView)
    }

    open fun onPlaySelected(title: String, carouselId: Long) {
        // Safe cast: only a TitleCarousel has onPlayClicked, so other carousel types ignore the
        // call; toInt keeps only the low 32 bits of the id.
        val audioCarousel = (titleListCarousel as? TitleCarousel)
        audioCarousel?.onPlayClicked?.invoke(title, carouselId.toInt())
    }

    @SuppressLint("SetTextI18n")
    private fun createTalkBackFeatures() {
        // Reads whatever text is current, so it must run after the header text is set, as
        // populateUI does.
        val moreLabelValue = more.text
        val titleLabelValue = title.text
        more.setAccessibilityRoleButton(
                "View $moreLabelValue in $titleLabelValue"
        )
    }

    override fun onBind(pos: Int, item: DynamicViewType) {
        // positionTag starts at -1, so the first bind always shows the placeholder; rebinding the
        // same position keeps the current content.
        if (isBeingRecycled(pos)) {
            showPlaceHolder()
        }
        positionTag = pos

        // Throws ClassCastException for any item that is not a TitleListCarousel.
        val card = item as TitleListCarousel
        titleListCarousel = card
        // The "more" button is visible only when a see-more handler exists.
        more.visibility = if (card.onSeeMoreClickedEvent != null) VISIBLE else GONE
    }

    open fun onLoaded() {
        titleListCarousel?.let { carousel ->
            titlesData?.let { data ->
                carousel.onLoadEvent?.invoke(carousel, data)
                // Set after the callback, so the event fires once for each data object.
                data.hasLoaded = true
            }
        }
    }

    open fun onItemSelected(carouselItemId: String) {
        titleListCarousel?.apply {
            onItemClickedEvent?.invoke(carouselItemId)
        }
    }

    open fun onMoreSelected() {
        titleListCarousel?.apply {
            onSeeMoreClickedEvent?.invoke(carouselId)
        }
    }

    open fun hide() {
        removeAllViews()
        // After hide, showPlaceHolder does not make the row visible again; only showTitles does.
        visibility = GONE
    }

    open fun showPlaceHolder() {
        removeAllViews()
        // Targets the recycler inside dynamicView, which is detached at this point, so it shows
        // again correctly when showTitles re-adds it.
        recyclerView.visibility = VISIBLE
        addView(placeholderView)
    }

    open fun showTitles() {
        removeAllViews()
        visibility = VISIBLE
        addView(dynamicView)
    }

    fun populateUI(
            label: String,
            titles: List<Any>,
            kind: Kind? = null
    ) {
        title.text = label
        title.setTextAppearance(R.style.TitleMedium)
        title.setAccessibilityHeadingRole()
        more.apply {
            setTextAppearance(R.style.LabelMedium)
            setTextColor(ContextCompat.getColor(context, R.color.primary_color))
        }
        createTalkBackFeatures()

        // The first call creates the adapter with an empty list and Koin(this, kind); later calls
        // reuse it, so a different kind passed later has no effect.
        val adapter = when (val ad = recyclerView.adapter) {
            is ObjectAdapter -> ad
            else -> {
                val adp = ObjectAdapter(
                        context,
                        ArrayList(),
                        Koin(this, kind),
                        null
                )
                recyclerView.adapter = adp
                adp
            }
        }
        adapter.setItems(titles)
        showTitles()
        // If titlesData is null, no load event is sent.
        titlesData?.also { data ->
            if (!data.hasLoaded) {
                onLoaded()
            }
        }
    }
}
