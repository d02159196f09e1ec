/*
 * Builds and refreshes the views of a title-details screen and of its related lists, such as title
 * cards, dividers, labels, artist bubbles, download-button states, lending and availability
 * messages, and the sort and filter tabs. A UIBuilder is created with a Context. Its init block
 * resolves device configuration, density-scaled spacings, colors and two shared LayoutParams
 * objects, and every add*, decorate* and update* method reads those fields. The add* methods
 * append new child views to a layout the caller passes in. The update* methods find existing
 * children by id and rewrite them in place, so they can run again whenever the title's state
 * changes. Nested OnClickListener classes hold the data a click needs and hand it to a
 * FragmentHost, a controller or a callback, while the companion functions need no instance.
 */
package com.soldavo.android.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.soldavo.android.bean.graphql.AggregationLabel
import com.soldavo.android.bean.graphql.FilterGroup
import com.soldavo.android.bean.graphql.Sort
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.ContentArtist
import com.soldavo.android.bean.ErrorReport
import com.soldavo.android.bean.HoldRecord
import com.soldavo.android.bean.Kind
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LendingAction
import com.soldavo.android.bean.LendingStatus
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.Publisher
import com.soldavo.android.bean.Title
import com.soldavo.android.controller.leanback.LeanbackEpisodeControllerImpl
import com.soldavo.android.controller.leanback.LeanbackTitleDetailsControllerImpl
import com.soldavo.android.ui.activity.OfflineActivity
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.fragment.ReportErrorFragment
import com.soldavo.android.ui.fragment.leanback.LeanbackTitleDetailsFragment
import com.soldavo.android.ui.widget.BoldTextView
import com.soldavo.android.ui.widget.RegularTextView
import com.soldavo.android.ui.widget.SemiboldTextView
import com.soldavo.android.ui8.widget.FlowLayout
import com.soldavo.android.view.ClickableSpan
import com.soldavo.android.view.ThumbnailImageView
import com.soldavo.android.view.leanback.EpisodeDetailView
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.text.SimpleDateFormat
import java.util.Date
import java.util.function.Consumer
import com.soldavo.android.bean.v4.BorrowedTitleListItem
import com.soldavo.android.controller.OfflineControllerImpl
import com.soldavo.android.bean.v4.HoldStatus
import com.soldavo.android.bean.v4.Overlay
import com.soldavo.android.bean.v4.TitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.OnLendingActionListener
import com.soldavo.android.ui.listener.DialogEventListener
import com.soldavo.android.ui.listener.OnTitleClickedListener
import com.soldavo.android.ui.recyclerview.DefaultAdapterConfigProvider
import com.soldavo.android.ui.recyclerview.GridItemDecoration
import com.soldavo.android.ui.recyclerview.TitleListItemAdapter
import com.soldavo.android.ui.util.getIconResourceIdForKind
import com.soldavo.android.ui.util.tintDrawableCompat
import com.soldavo.android.service.factory.v4.FrameworkServiceFactory

/**
 * Every view made here is created against this context and every string and color is read from it.
 * The only exceptions are a few hold messages that read resources from App.getInstance() instead.
 */
class UIBuilder(val context: Context) {

    /**
     * Comes from the FrameworkServiceFactory singleton, so that factory must be ready before any
     * UIBuilder is constructed. It supplies the density, thumbnail sizes, items per row, screen
     * width and music cover-art keys used below.
     */
    val deviceConfiguration: DeviceConfiguration

    /**
     * Integer scale factor: each spacingN field is N times this value in pixels. For example, a
     * density of 3 gives spacing5 = 15, spacing15 = 45 and spacing25 = 75.
     */
    val density: Int
    /**
     * Pixel offset used as the left and right margin or padding of most rows, so text lines up
     * with the dividers.
     */
    val paddingRL: Int
    val spacing5: Int
    val spacing10: Int
    val spacing15: Int
    val spacing25: Int
    /**
     * The colors are resolved once at construction, so every view built by this instance uses the
     * values this context had at that moment.
     */
    val dividerColor: Int
    val primaryColor: Int
    val primaryTextColor: Int
    val secondaryTextColor: Int
    /**
     * A single instance shared by every divider view this class creates: full width, 2 px tall
     * (not scaled by density), side margins of paddingRL and a top margin of spacing15. Changing
     * it would change the layout of every divider already attached.
     */
    val dividerParams: LinearLayout.LayoutParams
    /**
     * Shared by every download button that is decorated with isDownloadProgressBar set to true.
     * Such a button sits centered horizontally with a spacing15 top margin.
     */
    val downloadParams: LinearLayout.LayoutParams

    init {
        deviceConfiguration = FrameworkServiceFactory.getInstance().deviceConfiguration

        density = deviceConfiguration.getDensity()
        paddingRL = context.resources.getDimensionPixelOffset(R.dimen.title_details_rl_padding)

        spacing5 = 5 * density
        spacing10 = 10 * density
        spacing15 = 15 * density
        spacing25 = 25 * density

        dividerColor = ContextCompat.getColor(context, R.color.details_divider_color)
        primaryColor = ContextCompat.getColor(context, R.color.primary_color)
        primaryTextColor = ContextCompat.getColor(context, R.color.hoopla_text1)
        secondaryTextColor = ContextCompat.getColor(context, R.color.hoopla_text2)

        // The 2 is a raw pixel height, so divider thickness does not grow with density.
        dividerParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2)
        dividerParams.setMargins(paddingRL, spacing15, paddingRL, 0)

        downloadParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        downloadParams.topMargin = spacing15
        downloadParams.gravity = Gravity.CENTER_HORIZONTAL
    }

    /**
     * Inflates one browse card per title into the flexbox, in list order, and wires each card to
     * open its title through fragmentHost. With hasOneKind set, titles must be non-empty and the
     * first title's kindName must be non-null; that kind's thumbnail height, icon and label are
     * then used for every card. Otherwise each title's own kind supplies the icon and label, and
     * the ebook thumbnail height applies to all cards.
     */
    fun addTitleListItemsToFlexbox(layout: FlexboxLayout?,
                                   titles: List<TitleListItem>,
                                   fragmentHost: FragmentHost,
                                   showEst: Boolean,
                                   hasOneKind: Boolean
    ) {
        val inflater = LayoutInflater.from(context)
        val width = deviceConfiguration.getThumbnailWidth()

        // Adds the card-elevation dimension to the bottom padding and turns off clipToPadding, so
        // that content of the cards can draw into the padding area. Any failure here is swallowed
        // and the cards are still added.
        if (layout != null) {
            try {
                layout.setPadding(
                    layout.paddingLeft,
                    layout.paddingTop,
                    layout.paddingRight,
                    layout.paddingBottom + layout.context.resources.getDimensionPixelSize(R.dimen.browse_card_elevation)
                )
                layout.clipToPadding = false
            } catch (e: Throwable) {
                // ignore
            }
        }

        var height: Int
        var kindIcon: Drawable? = null
        var kindLabel: String? = null

        // The icon and label are resolved once here and reused for every card, instead of being
        // looked up per title as in the else branch.
        if (hasOneKind) {
            val kindName = titles[0].kindName
            height = kindName!!.thumbnailHeight

            kindIcon = ContextCompat.getDrawable(context, getIconResourceIdForKind(kindName))
            kindLabel = kindName.getLabel(context, 1)
        } else {
            height = deviceConfiguration.getEbookThumbnailHeight()
        }

        // Each card is inflated, filled in and only then added, so the flexbox never holds a
        // half-built card.
        for (title in titles) {
            // Inflating against layout with attachToRoot false gives the card
            // FlexboxLayout.LayoutParams without attaching it yet. The cast on the next line
            // relies on those params.
            val browseCard = inflater.inflate(R.layout.browse_card, layout, false)

            val layoutParams = browseCard.layoutParams as FlexboxLayout.LayoutParams
            layoutParams.width = width
            layoutParams.rightMargin = spacing5

            // A fresh listener per card holds that card's TitleListItem, so a tap opens the card's
            // own title through fragmentHost.
            val titleClickedListener = OnTitleClickedListener(fragmentHost)
            titleClickedListener.titleListItem = title
            browseCard.setOnClickListener(titleClickedListener)

            (browseCard.findViewById<View>(R.id.parental_advisory) as TextView).text = title.pa
            (browseCard.findViewById<View>(R.id.title) as TextView).text = title.title
            (browseCard.findViewById<View>(R.id.subtitle) as TextView).text = title.subtitle
            (browseCard.findViewById<View>(R.id.availability_label) as TextView).text = title.availabilityText
            if (hasOneKind) {
                (browseCard.findViewById<View>(R.id.kind_icon) as ImageView).setImageDrawable(kindIcon)
                (browseCard.findViewById<View>(R.id.kind_label) as TextView).text = kindLabel
            } else {
                val kindName = title.kindName
                (browseCard.findViewById<View>(R.id.kind_icon) as ImageView).setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        getIconResourceIdForKind(kindName!!)
                    )
                )
                (browseCard.findViewById<View>(R.id.kind_label) as TextView).text = kindName.getLabel(context, 1)
            }

            // A PPU license shows the instant-borrow icon; any other license type, including null,
            // shows the flex-borrow icon.
            val drawableId =
                if (title.licenseType.equals(LicenseType.PPU)) R.drawable.ic_instant_borrow else R.drawable.ic_flex_borrow
            (browseCard.findViewById<View>(R.id.license_icon) as ImageView).setImageResource(drawableId)

            // The availability group is only ever made visible here, never hidden. When showEst is
            // false, its visibility is whatever the browse_card layout declares.
            if (showEst) {
                browseCard.findViewById<View>(R.id.availability_group)
                    .visibility = View.VISIBLE
            }

            // The height is set before loading so the image is sized for the chosen kind. The sash
            // is shown only for demo titles, and the loader is bound to this context before the
            // load is queued into the view.
            val thumbnail = browseCard.findViewById<ThumbnailImageView>(R.id.thumbnail)
            thumbnail.layoutParams.height = height
            thumbnail.setOnBitmapDrawableLoadedListener(thumbnail.createBackgroundLoader())
            thumbnail.setSashVisible(title.demo)
            val imageLoader = Framework.imageLoader
            imageLoader.with(context)
            imageLoader.load(title.thumbnail).into(thumbnail)

            // Screen readers announce the item's prepared description instead of the separate
            // texts inside the card.
            browseCard.contentDescription = title.accessibilityContentDescription

            layout!!.addView(browseCard)
        }
    }

    /**
     * Appends a divided language line, and a second divided subtitle-language line when the title
     * has one.
     */
    fun addLanguageInfo(title: Title, layout: LinearLayout) {
        val languageLabelPrefix = context.getString(R.string.language_label)
        val subtitleLabel = context.getString(R.string.subtitle_language_label)

        // The prefix and the label are joined with no separator, so any spacing must come from the
        // string resource. A null language or an empty label shows the prefix followed by the none
        // label instead.
        var languageLabel: String = if (title.language != null && !TextUtils.isEmpty(title.language!!.label)) {
            "$languageLabelPrefix${title.language!!.label}"
        } else {
            languageLabelPrefix + context.getString(R.string.none_label)
        }

        addDividedText(languageLabel, layout)

        // The subtitle line is skipped entirely when the subtitle language is null or has an empty
        // label.
        if (title.subtitleLanguage != null && !TextUtils.isEmpty(title.subtitleLanguage!!.label)) {
            languageLabel = subtitleLabel + title.subtitleLanguage!!.label

            addDividedText(languageLabel, layout)
        }
    }

    /**
     * Appends a shared-params divider and then a centered, secondary-colored label. Each call adds
     * exactly two views to layout.
     */
    fun addDividedText(text: String, layout: LinearLayout) {
        val divider = View(context)
        divider.layoutParams = dividerParams
        divider.setBackgroundColor(dividerColor)
        layout.addView(divider)

        val labelParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val label = TextView(context)
        labelParams.topMargin = spacing15
        labelParams.leftMargin = paddingRL
        labelParams.rightMargin = paddingRL
        label.layoutParams = labelParams
        label.setTextAppearance(R.style.LabelMedium)
        label.setTextColor(secondaryTextColor)
        label.gravity = Gravity.CENTER_HORIZONTAL

        label.text = text

        layout.addView(label)
    }

    /**
     * Common styling for every download-button state. The shared downloadParams are applied only
     * for progress-bar buttons; other callers keep their existing layout params. The button is
     * also forced visible.
     */
    fun decorateDownloadButton(view: TextView, isDownloadProgressBar: Boolean) {
        if (isDownloadProgressBar) {
            view.layoutParams = downloadParams
        }

        view.setPadding(spacing25, spacing15, spacing25, spacing15)
        view.setTextColor(secondaryTextColor)
        view.setBackgroundResource(R.drawable.thin_gray_border_bg)
        view.visibility = View.VISIBLE
    }

    fun decorateDownloadButtonWithProcessingPercent(
        downloadProgressBar: TextView,
        pct: Int,
        isDownloadProgressBar: Boolean
    ) {
        // The percent is substituted into the resource string as an integer format argument.
        val progressText = context.getString(R.string.processing_progress_label, pct)

        decorateDownloadButton(downloadProgressBar, isDownloadProgressBar)
        downloadProgressBar.text = progressText
        downloadProgressBar.setContentDescription(progressText)
        announceForAccessibility(downloadProgressBar, progressText)
        downloadProgressBar.setAccessibilityRoleButton(progressText)
        // Clearing the listener makes the button inert while processing is shown.
        downloadProgressBar.setOnClickListener(null)
    }

    /**
     * Does nothing when marketingText is null or empty. Otherwise it adds the text and then a
     * divider, unlike the other helpers, which put the divider first.
     */
    fun addMarketingText(marketingText: String?, layout: LinearLayout) {
        if (!TextUtils.isEmpty(marketingText)) {
            val marketingTextParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            val marketingTextView = RegularTextView(context)
            marketingTextParams.topMargin = spacing15
            marketingTextParams.leftMargin = paddingRL
            marketingTextParams.rightMargin = paddingRL
            marketingTextView.layoutParams = marketingTextParams
            marketingTextView.setTextColor(primaryTextColor)
            marketingTextView.gravity = Gravity.CENTER_HORIZONTAL

            marketingTextView.text = marketingText

            layout.addView(marketingTextView)

            // The divider here comes after the text, so the next section starts already separated.
            val divider = View(context)
            divider.layoutParams = dividerParams
            divider.setBackgroundColor(dividerColor)
            layout.addView(divider)
        }
    }

    /**
     * Does nothing for null or empty text. Otherwise it adds the synopsis clipped to six lines
     * with an ellipsis, plus a "see more" link that expands it in place.
     */
    fun addSynopsis(synopsis: String?, layout: LinearLayout, onSeeMoreClickListener: Runnable) {
        if (TextUtils.isEmpty(synopsis)) {
            return
        }

        val synopsisView = TextView(context)
        synopsisView.setPadding(paddingRL, spacing15, paddingRL, 0)
        synopsisView.setTextAppearance(R.style.LabelMedium)
        synopsisView.setTextColor(primaryTextColor)
        synopsisView.maxLines = 6
        synopsisView.ellipsize = TextUtils.TruncateAt.END
        synopsisView.text = synopsis
        layout.addView(synopsisView)

        val linkParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        linkParams.gravity = Gravity.CENTER

        // In accessibility mode the whole synopsis is shown at once, no link is added, and
        // onSeeMoreClickListener is never run.
        if (isAccessibilityModeEnabled()) {
            synopsisView.maxLines = Integer.MAX_VALUE
        } else {
            val seeMore = TextView(context)
            seeMore.layoutParams = linkParams
            seeMore.setPadding(0, spacing10, 0, 15)
            seeMore.setTextAppearance(R.style.LabelMedium)
            seeMore.setTextColor(primaryColor)
            seeMore.setText(R.string.see_more_label)
            seeMore.setClickable(true)
            seeMore.setFocusable(true)
            seeMore.setAccessibilityRoleButton(context.getString(R.string.see_more_label))
            // The listener gets both views so one tap can hide the link and unclip the synopsis.
            seeMore.setOnClickListener(ClickListener(seeMore, synopsisView, onSeeMoreClickListener))

            layout.addView(seeMore)
        }
    }

    /**
     * Tap handler for the synopsis "see more" link. It keeps references to the link view, the
     * synopsis view and the caller's callback.
     */
    class ClickListener : View.OnClickListener {
        private val textView: TextView
        private val synopsis: TextView
        private val onSeeMoreClickListener: Runnable

        constructor(textView: TextView, synopsis: TextView, onSeeMoreClickListener: Runnable) {
            this.textView = textView
            this.synopsis = synopsis
            this.onSeeMoreClickListener = onSeeMoreClickListener
        }

        /**
         * The link is set to GONE rather than INVISIBLE so it no longer takes up space. The
         * synopsis is unclipped before the caller's callback runs, so the callback sees the
         * expanded text.
         */
        override fun onClick(v: View) {
            textView.visibility = View.GONE
            synopsis.maxLines = Integer.MAX_VALUE
            onSeeMoreClickListener.run()
        }
    }

    fun addPublisher(
        fragmentHost: FragmentHost,
        title: Title,
        layout: LinearLayout,
        onSelected: Consumer<Publisher>
    ) {
        // With no publisher nothing is added, not even the divider.
        val publisher = title.publisher ?: return

        val divider = View(context)
        divider.setLayoutParams(dividerParams)
        divider.setBackgroundColor(dividerColor)
        layout.addView(divider)

        val labelParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val label = TextView(context)
        // The publisher template is split around the {publisher_name} placeholder. "A
        // {publisher_name} B" gives ["A ", " B"]. A template ending with the placeholder gives a
        // single element, because a limit of 0 drops trailing empty strings. A template with no
        // placeholder also gives one element, and the name is then appended after the whole
        // template.
        val strings = context.getString(R.string.publisher_label).split("\\{publisher_name\\}".toRegex(), 0)
        val publisherName = publisher.name

        // Only the publisher name is wrapped in the ClickableSpan; the text before and after it
        // stays plain. publisherName must be non-null for the length to be taken.
        val spannable = Spannable.Factory.getInstance().newSpannable(publisherName)
        spannable.setSpan(
            ClickableSpan(context, 1), 0, publisherName!!.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        labelParams.topMargin = spacing15
        labelParams.leftMargin = paddingRL
        labelParams.rightMargin = paddingRL
        label.isFocusable = true
        label.setTextAppearance(R.style.LabelMedium)
        label.setLayoutParams(labelParams)
        label.setTextColor(primaryTextColor)
        label.setText(strings[0])
        label.append(spannable)
        // The text after the placeholder is appended only when the split produced two parts, which
        // covers both single-part cases described above.
        if (strings.size == 2) {
            label.append(strings[1])
        }
        label.gravity = Gravity.CENTER_HORIZONTAL

        // Taps on any part of the label are handled by the label's own listener. That listener
        // opens the publisher browse screen for the title's kind and then reports the publisher to
        // onSelected.
        label.setClickable(true)
        label.setOnClickListener(
            PublisherClickListener(
                fragmentHost,
                publisher,
                title.kind,
                onSelected
            )
        )
        label.setAccessibilityRoleButton(label.text.toString())

        layout.addView(label)
    }

    fun addReportError(
        fragmentHost: FragmentHost,
        title: Title,
        layout: LinearLayout,
        callback: Runnable?
    ) {
        // Setting focusable to false applies to the whole layout passed in, not only to the views
        // added here.
        val divider = View(context)
        divider.layoutParams = dividerParams
        divider.setBackgroundColor(dividerColor)
        layout.addView(divider)
        layout.isFocusable = false

        val labelParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val label = TextView(context)
        val reportError = context.getString(R.string.report_error_postfix)

        val spannable = Spannable.Factory.getInstance().newSpannable(reportError)
        spannable.setSpan(
            ClickableSpan(context, 1), 0, reportError.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        labelParams.topMargin = spacing15
        labelParams.leftMargin = paddingRL
        labelParams.rightMargin = paddingRL
        label.layoutParams = labelParams
        label.setTextAppearance(R.style.LabelMedium)
        label.setTextColor(secondaryTextColor)
        // The label reads as the prefix resource, a space, and the spanned postfix, in that order.
        // The full text is later passed to setAccessibilityRoleButton.
        label.setText(R.string.report_error_prefix)
        label.append(" ")
        label.append(spannable)
        label.gravity = Gravity.CENTER_HORIZONTAL

        label.setClickable(true)
        label.setFocusable(true)
        // Reports against the title's first content, so contents must be non-empty. Because
        // callback is a Runnable?, this call uses the callback constructor of ReportErrorListener,
        // and the dialog field stays null.
        label.setOnClickListener(ReportErrorListener(fragmentHost, title.contents[0], callback))
        label.setAccessibilityRoleButton(label.text.toString())

        layout.addView(label)
    }

    fun addAlsoBorrowedTitles(
        fragmentHost: FragmentHost,
        alsoBorrowedItems: List<TitleListItem>?,
        layout: LinearLayout
    ) {
        // The ViewStub with id also_borrowed_view_stub is the placeholder for this section.
        // ViewStub.inflate replaces it in the hierarchy, so after one successful fill the stub can
        // no longer be found and later calls with items add nothing.
        val viewStub = layout.findViewById<ViewStub>(R.id.also_borrowed_view_stub)

        val context = context

        // With no items, a stub is created when none exists, so a later call that does have items
        // has a placeholder to inflate.
        if (alsoBorrowedItems == null || alsoBorrowedItems.size == 0) {
            if (viewStub == null) {
                val stub = ViewStub(context)
                stub.id = R.id.also_borrowed_view_stub
                layout.addView(stub)
            }
            return
        }

        if (viewStub != null) {
            val stub = layout.findViewById<ViewStub>(R.id.also_borrowed_view_stub)
            if (alsoBorrowedItems.size != 0 && stub != null) {
                // A short list goes into a flexbox and a longer one into a recycler view. With 4
                // items per row, 3 items give a flexbox and 5 give a recycler view.
                if (alsoBorrowedItems.size <= deviceConfiguration.getItemsPerRow()) {
                    stub.layoutResource = R.layout.flexbox_layout_list
                    stub.inflate()

                    val flexbox = layout.findViewById<FlexboxLayout>(R.id.flexbox_layout)
                    addTitleListItemsToFlexbox(
                        flexbox, alsoBorrowedItems, fragmentHost,
                        Framework.instance.userPreferencesDataStore.internalGetBooleanValueForColumn("est_enabled"),
                        true
                    )
                } else {
                    // The recycler branch gets the same elevation padding and clipToPadding change
                    // as the flexbox path, and any error there is ignored.
                    stub.layoutResource = R.layout.recycler_layout_list
                    stub.inflate()

                    val recyclerView = layout.findViewById<RecyclerView>(R.id.recycler_view)
                    recyclerView.addItemDecoration(
                        GridItemDecoration(
                            context,
                            8
                        )
                    )
                    try {
                        recyclerView.setPadding(
                            recyclerView.paddingLeft,
                            recyclerView.paddingTop,
                            recyclerView.paddingRight,
                            recyclerView.paddingBottom + recyclerView.context.resources.getDimensionPixelSize(R.dimen.browse_card_elevation)
                        )
                        recyclerView.clipToPadding = false
                    } catch (e: Throwable) {
                        // ignore
                    }

                    val adapter =
                        TitleListItemAdapter(context, DefaultAdapterConfigProvider(alsoBorrowedItems, fragmentHost))
                    recyclerView.adapter = adapter
                }

                // Both layouts that may be inflated must contain a list_title view, because the
                // heading is set after either branch.
                val alsoBorrowedTitle = layout.findViewById<TextView>(R.id.list_title)
                alsoBorrowedTitle.isFocusable = true
                alsoBorrowedTitle.setText(R.string.also_borrowed_label)
            }
        }
    }

    fun addRelatedTitles(
        fragmentHost: FragmentHost,
        relatedTitles: List<TitleListItem>?,
        layout: LinearLayout
    ) {
        // A null or empty list adds nothing, not even the divider or the heading.
        if (relatedTitles == null || relatedTitles.size == 0) {
            return
        }

        val context = context

        val divider = View(context)
        divider.layoutParams = dividerParams
        divider.setBackgroundColor(dividerColor)
        layout.addView(divider)

        val titleParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val title = BoldTextView(context)
        titleParams.topMargin = spacing15
        title.isFocusable = true
        title.layoutParams = titleParams
        title.setTextColor(primaryTextColor)
        title.setText(R.string.related_titles_label)
        title.gravity = Gravity.CENTER_HORIZONTAL
        layout.addView(title)

        val listParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        listParams.topMargin = spacing10

        // Compares the combined thumbnail widths, with margins left out, against the screen width
        // reported by getScreedWidth.
        val totalWidthOfAllItems =
            relatedTitles.size * deviceConfiguration.getThumbnailWidth()

        // The strict greater-than decides the layout. With a 1080 px screen and 300 px thumbnails,
        // 3 titles (900) fit in a centered flexbox, and 4 titles (1200) go to a horizontal
        // recycler view.
        if (deviceConfiguration.getScreedWidth() > totalWidthOfAllItems) {
            val flexbox = FlexboxLayout(context)
            flexbox.layoutParams = listParams
            flexbox.flexDirection = FlexDirection.ROW
            flexbox.justifyContent = JustifyContent.CENTER
            layout.addView(flexbox)

            addTitleListItemsToFlexbox(
                flexbox, relatedTitles, fragmentHost,
                Framework.instance.userPreferencesDataStore.internalGetBooleanValueForColumn("est_enabled"),
                true
            )
        } else {
            val recyclerView = RecyclerView(context)
            recyclerView.layoutParams = listParams
            recyclerView.addItemDecoration(
                GridItemDecoration(
                    context,
                    8
                )
            )
            try {
                recyclerView.setPadding(
                    recyclerView.paddingLeft,
                    recyclerView.paddingTop,
                    recyclerView.paddingRight,
                    recyclerView.paddingBottom + recyclerView.context.resources.getDimensionPixelSize(R.dimen.browse_card_elevation)
                )
                recyclerView.clipToPadding = false
            } catch (e: Throwable) {
                // ignore
            }

            // A horizontal LinearLayoutManager makes the overflowing row scroll sideways instead
            // of wrapping.
            val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            recyclerView.layoutManager = layoutManager

            val adapter =
                TitleListItemAdapter(context, DefaultAdapterConfigProvider(relatedTitles, fragmentHost))
            recyclerView.adapter = adapter
            layout.addView(recyclerView)
        }
    }

    /**
     * A null button is a no-op. Otherwise it shows the deleting text with no click listener, so
     * the button cannot be tapped while deleting.
     */
    fun setDownloadButtonAsDeleting(downloadProgressBar: TextView?, isDownload: Boolean) {
        if (downloadProgressBar == null) {
            return
        }

        decorateDownloadButton(downloadProgressBar, isDownload)

        // Gives the button a minimum width of 100 density units, for example 300 px at density 3.
        downloadProgressBar.minWidth = 100 * density
        downloadProgressBar.setText(R.string.deleting_label)

        val prompt = context.getString(R.string.deleting_label)
        announceForAccessibility(downloadProgressBar, prompt)
        downloadProgressBar.setAccessibilityRoleButton(prompt)
        downloadProgressBar.setOnClickListener(null)
    }

    /**
     * A null button is a no-op. Otherwise the button shows the download label and calls listener
     * when tapped; a null listener leaves it without a click action.
     */
    fun setDownloadButtonAsDownload(
        downloadProgressBar: TextView?,
        isDownload: Boolean,
        listener: View.OnClickListener?
    ) {
        if (downloadProgressBar == null) {
            return
        }

        decorateDownloadButton(downloadProgressBar, isDownload)

        downloadProgressBar.setMinWidth(100 * density)
        downloadProgressBar.setText(R.string.download_title_label)

        val prompt = context.getString(R.string.download_title_label)
        announceForAccessibility(downloadProgressBar, prompt)
        downloadProgressBar.setAccessibilityRoleButton(prompt)

        // The primary color is set after setTextAppearance, because applying a text appearance can
        // replace the color that decorateDownloadButton set.
        downloadProgressBar.setTextAppearance(R.style.LabelLarge)
        downloadProgressBar.setTextColor(primaryColor)
        downloadProgressBar.setOnClickListener(listener)
    }

    /**
     * Unlike the other setters, this one takes a non-null button. It shows the downloaded message,
     * a line break and the delete label, which is wrapped in a ClickableSpan.
     */
    fun setDownloadButtonAsDownloaded(
        downloadProgressBar: TextView,
        isDownload: Boolean,
        listener: View.OnClickListener?
    ) {
        val context = context
        val clearDownload = context.getString(R.string.delete_download_label)

        val spannable = Spannable.Factory.getInstance().newSpannable(clearDownload)
        spannable.setSpan(
            ClickableSpan(context, 1), 0, clearDownload.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        decorateDownloadButton(downloadProgressBar, isDownload)

        val downloaded = context.getString(R.string.downloaded_message)
        // setText runs before append so the span is added after the message instead of replacing
        // it.
        var label = "$downloaded\n"
        downloadProgressBar.setText(label)
        downloadProgressBar.append(spannable)

        // The text is read back after the append so the accessibility text includes both the
        // message and the delete label.
        label = downloadProgressBar.text.toString()
        announceForAccessibility(downloadProgressBar, label)
        downloadProgressBar.setAccessibilityRoleButton(label)
        downloadProgressBar.setOnClickListener(listener)
    }

    /**
     * Shows the downloading percent, and from the first nonzero percent also a cancel line that
     * makes the button clickable.
     */
    fun decorateDownloadButtonWithDownloadPercent(
        downloadProgressBar: TextView,
        pct: Int,
        isDownloadProgressBar: Boolean,
        listener: View.OnClickListener?
    ) {
        val downloadText = context.getString(R.string.downloading_progress_label, pct)

        decorateDownloadButton(downloadProgressBar, isDownloadProgressBar)

        downloadProgressBar.text = downloadText

        // Only a positive percent adds the cancel option. At 0, or any negative value, the else
        // branch removes the listener so the button cannot be tapped.
        if (pct > 0) {
            val context = context
            val cancelDownload = context.getString(R.string.cancel_download_label)

            val spannable = Spannable.Factory.getInstance().newSpannable(cancelDownload)
            spannable.setSpan(
                ClickableSpan(context, 0),
                0,
                cancelDownload.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            downloadProgressBar.append("\n")
            downloadProgressBar.append(spannable)
            downloadProgressBar.setOnClickListener(listener)

            // The spoken prompt joins the progress text with the cancel description, not with the
            // visible cancel label.
            val prompt = downloadText + context.getString(R.string.cancel_download_description)

            announceForAccessibility(downloadProgressBar, prompt)
            downloadProgressBar.setAccessibilityRoleButton(prompt)
        } else {
            // This clears any cancel listener left from an earlier state, because the same button
            // is reused across progress updates.
            downloadProgressBar.setOnClickListener(null)

            announceForAccessibility(downloadProgressBar, downloadText)
            downloadProgressBar.setAccessibilityRoleButton(downloadText)
        }
    }

    /**
     * Shows at most two artist sections, cast and then directors, built from the title's artists.
     * Artists with any other relationship are not shown, and a null or empty list adds nothing.
     */
    fun addVideoCast(
        fragmentHost: FragmentHost,
        title: Title,
        layout: LinearLayout,
        onSelected: Consumer<ContentArtist>
    ) {
        val contentArtists = title.artists
        if (contentArtists == null || contentArtists.size == 0) {
            return
        }

        val actors = ArrayList<ContentArtist>()
        val directors = ArrayList<ContentArtist>()
        // The relationship is matched against ACTOR and DIRECTOR ignoring case. List order is kept
        // inside each group.
        for (contentArtist in contentArtists) {
            if ("ACTOR".equals(contentArtist.relationship, ignoreCase = true)) {
                actors.add(contentArtist)
            } else if ("DIRECTOR".equals(contentArtist.relationship, ignoreCase = true)) {
                directors.add(contentArtist)
            }
        }

        val context = context

        if (actors.size > 0) {
            addArtists(
                fragmentHost,
                actors,
                layout,
                context.getString(R.string.cast),
                onSelected
            )
        }

        // The heading uses the plural resource with the director count, so one director picks the
        // singular quantity and two pick the plural.
        if (directors.size > 0) {
            addArtists(
                fragmentHost,
                directors,
                layout,
                context.resources.getQuantityString(R.plurals.director, directors.size),
                onSelected
            )
        }
    }

    /**
     * Adds one artist section for every artist of the title under a heading taken from a string
     * resource id. It does nothing when the title has no artists.
     */
    fun addArtists(
        fragmentHost: FragmentHost,
        title: Title,
        layout: LinearLayout,
        artistTypesLabelId: Int,
        onSelected: Consumer<ContentArtist>
    ) {
        val contentArtists = title.artists
        if (contentArtists != null && contentArtists.size != 0) {
            addArtists(fragmentHost, contentArtists, layout, context.getString(artistTypesLabelId), onSelected)
        }
    }

    /**
     * Appends a divider, an all-caps heading marked as an accessibility heading, and a centered
     * flow of bubbles, one per artist in list order. Each bubble opens that artist's details and
     * reports the artist to onSelected.
     */
    fun addArtists(
        fragmentHost: FragmentHost,
        contentArtists: List<ContentArtist>,
        layout: LinearLayout,
        artistTypesLabel: String,
        onSelected: Consumer<ContentArtist>
    ) {
        val context = context

        val divider = View(context)
        divider.layoutParams = dividerParams
        divider.setBackgroundColor(dividerColor)
        layout.addView(divider)

        val titleParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val titleView = TextView(context)
        titleParams.topMargin = spacing15
        titleView.layoutParams = titleParams
        titleView.setTextAppearance(R.style.TitleLarge)
        titleView.setTextColor(primaryTextColor)
        titleView.isAllCaps = true
        titleView.text = artistTypesLabel
        titleView.setAccessibilityHeadingRole()
        titleView.gravity = Gravity.CENTER_HORIZONTAL
        layout.addView(titleView)

        val flowLayoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // The flow layout wraps bubbles across lines. spacing5 separates both lines and bubbles,
        // and paddingRL sets the side margins.
        val flowLayout = FlowLayout(context)
        flowLayoutParams.topMargin = spacing10
        flowLayoutParams.rightMargin = paddingRL
        flowLayoutParams.leftMargin = paddingRL
        flowLayout.layoutParams = flowLayoutParams
        flowLayout.setLineSpacing(spacing5)
        flowLayout.setElementSpacing(spacing5)
        flowLayout.setGravity(Gravity.CENTER)
        layout.addView(flowLayout)

        // One WRAP_CONTENT params object is shared by every bubble in this section.
        val viewParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val size = contentArtists.size

        // An index loop is used because each bubble's position is passed to
        // setAccessibilityCollectionItemInfo.
        for (i in 0 until size) {
            val artist = contentArtists[i]
            val bubble = Bubble(context, artist.name, density)
            bubble.layoutParams = viewParams
            bubble.setOnClickListener(ArtistClickListener(fragmentHost, artist, onSelected))
            setAccessibilityCollectionItemInfo(i, bubble)
            bubble.setAccessibilityRoleLink()
            flowLayout.addView(bubble)
        }
    }

    /**
     * Click handler for an artist bubble; it holds the FragmentHost, the artist and the selection
     * callback.
     */
    class ArtistClickListener : View.OnClickListener {
        private val fragmentHost: FragmentHost
        private val artist: ContentArtist
        private val onSelected: Consumer<ContentArtist>

        constructor(fragmentHost: FragmentHost, artist: ContentArtist, onSelected: Consumer<ContentArtist>) {
            this.fragmentHost = fragmentHost
            this.artist = artist
            this.onSelected = onSelected
        }

        /**
         * The artist detail fragment is pushed first and the callback runs after it, so the
         * callback runs after navigation has been requested.
         */
        override fun onClick(v: View) {
            val fragment = FragmentFactory.newArtistDetailFragment(artist.id)

            fragmentHost.addFragment(fragment)

            onSelected.accept(artist)
        }
    }

    /**
     * A rounded label for one artist: 10-unit side padding and 5-unit top and bottom padding,
     * times density, in the primary color on the white bubble background.
     */
    class Bubble : AppCompatTextView {
        constructor(context: Context, text: String?, density: Int) : super(context) {
            val pR = 10 * density
            val pTB = 5 * density

            setPadding(pR, pTB, pR, pTB)
            setText(text)
            setTextAppearance(R.style.LabelMedium)
            setTextColor(ContextCompat.getColor(context, R.color.primary_color))
            setBackgroundResource(R.drawable.bubble_background_white)
            isClickable = true
        }
    }

    /**
     * Opens the error-report screen for one content. Two constructors exist: one is given a dialog
     * to dismiss, the other a callback to run. Each one sets the other field to null, so a single
     * click does at most one of those two follow-ups.
     */
    class ReportErrorListener : View.OnClickListener {
        private val fragmentHost: FragmentHost
        private val content: Content?
        private val alertDialog: AlertDialog?
        private val callback: Runnable?

        constructor(
            fragmentHost: FragmentHost,
            content: Content?,
            alertDialog: AlertDialog?
        ) {
            this.fragmentHost = fragmentHost
            this.content = content
            this.alertDialog = alertDialog
            callback = null
        }

        constructor(
            fragmentHost: FragmentHost,
            content: Content?,
            callback: Runnable?
        ) {
            this.fragmentHost = fragmentHost
            this.content = content
            alertDialog = null
            this.callback = callback
        }

        /**
         * content must be non-null at click time. The report carries the content's title, sapId
         * and kind id, and the fragment receives the kind name, the report and the read-along flag
         * as arguments.
         */
        override fun onClick(v: View) {
            val reportedContent = content!!
            val errorReport = ErrorReport()
            errorReport.title = reportedContent.title
            errorReport.sapId = reportedContent.sapId
            errorReport.kindId = reportedContent.kind.id
            val kindName = reportedContent.kindName
            // Read-along is reported only for ebook content; for any other kind it is false even
            // if the content's flag is set.
            val isReadAlong = KindName.EBOOK.equals(reportedContent.kindName) && reportedContent.isReadAlong

            val fragment = ReportErrorFragment()
            val bundle = Bundle()
            bundle.putSerializable("EXTRA_KIND_NAME", kindName)
            bundle.putSerializable("EXTRA_REPORT", errorReport)
            bundle.putBoolean("EXTRA_IS_READ_ALONG", isReadAlong)
            fragment.arguments = bundle
            fragmentHost.addFragment(fragment)

            // The dialog is dismissed only after the report fragment has been added, and the
            // optional callback runs last.
            val alertDialog = this.alertDialog
            alertDialog?.dismiss()

            callback?.run()
        }
    }

    /**
     * Click handler that opens the browse screen for one publisher within the title's kind and
     * then reports the publisher to onSelected.
     */
    class PublisherClickListener : View.OnClickListener {
        private val fragmentHost: FragmentHost
        private val publisher: Publisher
        private val kind: Kind
        private val onSelected: Consumer<Publisher>

        constructor(
            fragmentHost: FragmentHost,
            publisher: Publisher,
            kind: Kind,
            onSelected: Consumer<Publisher>
        ) {
            this.fragmentHost = fragmentHost
            this.publisher = publisher
            this.kind = kind
            this.onSelected = onSelected
        }

        override fun onClick(v: View) {
            val fragment = FragmentFactory.newBrowsePublisherFragment(publisher.id, kind.id)
            fragmentHost.addFragment(fragment)
            onSelected.accept(publisher)
        }
    }

    /**
     * Resolves the named handler method declared through android:onClick on the first
     * parent or ancestor [Context] that has it, and invokes it on click.
     */
    class DeclaredMethodClickListener : View.OnClickListener {
        /**
         * The view whose context chain is searched for the handler. Its id is used only to name
         * the view in the error message.
         */
        private val hostView: View
        private val methodName: String
        /**
         * Both fields stay null until the first click. After that, the method and the context that
         * declares it are cached and reused without searching again.
         */
        private var resolvedMethod: Method? = null
        private var resolvedContext: Context? = null

        constructor(hostView: View, methodName: String) {
            this.hostView = hostView
            this.methodName = methodName
        }

        override fun onClick(v: View) {
            // The search runs only on the first click. It starts at the view's context and walks
            // inward through wrapped base contexts.
            if (resolvedMethod == null) {
                var context: Context? = hostView.context
                while (true) {
                    // The chain ran out without finding a match, so this throws
                    // IllegalStateException naming the method, the view class and, when the view
                    // has an id, its resource entry name.
                    if (context == null) {
                        val id = hostView.id
                        val idText = if (id == View.NO_ID) ""
                        else " with id '" + hostView.context.resources.getResourceEntryName(id) + "'"
                        throw IllegalStateException(
                            "Could not find method " + methodName +
                                "(View) in a parent or ancestor Context for android:onClick attribute defined on view " +
                                hostView.javaClass + idText
                        )
                    }
                    try {
                        // Restricted contexts are skipped. getMethod finds only public methods,
                        // inherited ones included, that take a single View parameter.
                        if (!context.isRestricted) {
                            val method = context.javaClass.getMethod(methodName, View::class.java)
                            if (method != null) {
                                resolvedMethod = method
                                resolvedContext = context
                                break
                            }
                        }
                    } catch (e: NoSuchMethodException) {
                        // try the next context
                    }
                    // Only a ContextWrapper has a base context to move to. Any other context ends
                    // the walk, and the next pass throws.
                    context = if (context is ContextWrapper) context.baseContext else null
                }
            }

            // Access errors and exceptions thrown by the handler are both rethrown as
            // IllegalStateException, with the original exception kept as the cause.
            try {
                resolvedMethod!!.invoke(resolvedContext, v)
            } catch (e: IllegalAccessException) {
                throw IllegalStateException("Could not execute non-public method for android:onClick", e)
            } catch (e: InvocationTargetException) {
                throw IllegalStateException("Could not execute method for android:onClick", e)
            }
        }
    }

    /**
     * On a tap, asks for confirmation before deleting one offline download through the screen's
     * controller.
     */
    class ClearDownloadClickListener : View.OnClickListener {
        /**
         * This must be assigned before the first tap. If it is not, the failure happens inside the
         * try block below and is swallowed, and no dialog is shown.
         */
        lateinit var download: BorrowedTitleListItem
        val adapter: OfflineActivity.OfflineTitleAdapter
        val parent: OfflineActivity

        constructor(parent: OfflineActivity, adapter: OfflineActivity.OfflineTitleAdapter) {
            this.parent = parent
            this.adapter = adapter
        }

        override fun onClick(v: View) {
            // Any error while building or showing the dialog is ignored, and the tap then does
            // nothing visible.
            try {
                // Television items use their subtitle as the dialog title; every other kind uses
                // its title.
                val title =
                    if (download.kindName === KindName.TELEVISION) download.subtitle else download.title
                val builder = AlertDialog.Builder(parent).setTitle(title)

                builder.setMessage(R.string.delete_download_prompt)

                // OK deletes this download through the screen's controller.
                builder.setPositiveButton(
                    R.string.ok_button_label, { _, _ -> (parent.controller as OfflineControllerImpl).deleteDownload(download.contentId) }
                ).setNegativeButton(R.string.cancel_button_label, null).show()
            } catch (e: Throwable) {
                // ignore
            }
        }
    }

    /**
     * Click handler for the action button of a leanback episode. It plays an episode that is
     * already borrowed and starts a borrow otherwise.
     */
    class EpisodeActionClickListener : View.OnClickListener {
        private val episodeDetailView: EpisodeDetailView
        private val activity: Activity
        private val dialogEventListener: DialogEventListener?

        constructor(
            episodeDetailView: EpisodeDetailView,
            activity: Activity,
            dialogEventListener: DialogEventListener?
        ) {
            this.episodeDetailView = episodeDetailView
            this.activity = activity
            this.dialogEventListener = dialogEventListener
        }

        override fun onClick(v: View) {
            // The view's controller must be a LeanbackEpisodeControllerImpl, and the title-details
            // controller reached from it must be a LeanbackTitleDetailsControllerImpl; otherwise
            // the casts throw.
            val controller = episodeDetailView.controller as LeanbackEpisodeControllerImpl
            if (controller.isEpisodeBorrowed()) {
                val content = controller.content
                val titleDetailsController = controller.leanbackTitleDetailsController
                // Playback is skipped when either the parent controller or the content is missing.
                // The loading dialog below is still started in that case.
                if (titleDetailsController != null && content != null) {
                    (titleDetailsController as LeanbackTitleDetailsControllerImpl).play(activity, content)
                }

                if (dialogEventListener != null) {
                    val loadingTitle = buildLoadingDialogTitle(controller.title, controller.content)
                    dialogEventListener.onStartLoadingDialog(loadingTitle)
                }
            } else {
                // INVISIBLE keeps the button's space, so swapping it for the progress bar does not
                // shift the layout. The borrow is started after the swap.
                episodeDetailView.actionButton.visibility = View.INVISIBLE
                episodeDetailView.progressBar.visibility = View.VISIBLE
                controller.borrowContent()
            }
        }
    }

    /**
     * Returns the release-unknown message when the title has no release date, and otherwise the
     * coming-soon message with the date formatted by DateUtil. Any exception gives an empty
     * string.
     */
    fun getComingSoonLendingMessageForTitle(title: Title): String {
        try {
            val releaseDate = title.releaseDate

            val context = context

            if (releaseDate == null) {
                return context.getString(R.string.coming_soon_release_date_unavailable_lending_message)
            } else {
                val formattedDate = DateUtil.COMING_SOON_TIME_FORMAT.format(title.releaseDate)
                return context.getString(R.string.coming_soon_lending_message, formattedDate)
            }
        } catch (e: Throwable) {
            // ignore
        }
        // Reached only when the code above threw.
        return ""
    }

    /**
     * Dynamically updates the due date label and the action buttons that are associated with this content item based on its current state.
     *
     * @param title                      parent [Title] of [Content]
     * @param content                    [Content] to be used to update the action buttons for
     * @param lendingMessageGroup        layout holding [Title]'s lending message
     * @param renewButtonClickListener   [View.OnClickListener]
     * @param returnButtonClickListener  [View.OnClickListener]
     */
    fun updateLegacyLendingMessageForTelevision(
        title: Title,
        content: Content,
        lendingMessageGroup: ViewGroup,
        renewButtonClickListener: View.OnClickListener?,
        returnButtonClickListener: View.OnClickListener?
    ) {
        // Acts only when the title's lending status is NONE; for any other status this method
        // changes nothing. It rewrites the due-date text and keeps the return/renew row in step
        // with whether a circulation record exists.
        if (LendingStatus.NONE.equals(title.lendingStatus)) {
            val circRecord = content.circRecord

            val dueDateMessageTextView = lendingMessageGroup.findViewById<View>(
                R.id.due_date_message
            ) as TextView

            // With a circulation record, the due-date line is filled in and the return row is
            // ensured. Without one, the lending message is shown and the return row is removed.
            if (circRecord != null) {
                val returnContainer =
                    lendingMessageGroup.findViewById<View>(R.id.return_container)

                val appContext = context

                val renewable = circRecord.renewable

                // The row is built only when no view with id return_container exists, so repeated
                // calls never add it twice. Its buttons reflect whether the record was renewable
                // when the row was first built, not on later calls.
                if (returnContainer == null) {
                    val returnContainerLayoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )

                    val returnQuestion = LinearLayout(appContext)
                    returnQuestion.layoutParams = returnContainerLayoutParams
                    returnQuestion.id = R.id.return_container
                    returnQuestion.orientation = LinearLayout.HORIZONTAL
                    returnQuestion.gravity = Gravity.CENTER_HORIZONTAL

                    val buttonLayoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL

                    val primaryColor = primaryColor

                    val spacing15 = spacing15
                    val spacing5 = spacing5

                    // Renewable records get a renew button and a text spacer before the return
                    // button; otherwise the return button stands alone in the row.
                    if (renewable) {
                        val renewButton = SemiboldTextView(appContext)
                        renewButton.id = View.generateViewId()
                        renewButton.layoutParams = buttonLayoutParams
                        renewButton.setPadding(spacing5, spacing5, spacing5, spacing15)
                        renewButton.setText(R.string.renew_button_label)
                        renewButton.setTextColor(primaryColor)
                        renewButton.setContentDescription(appContext.getString(R.string.renew_prompt_suffix))
                        renewButton.setFocusable(true)
                        renewButton.setClickable(true)
                        renewButton.setOnClickListener(renewButtonClickListener)
                        returnQuestion.addView(renewButton)

                        val spacer = RegularTextView(appContext)
                        spacer.text = "    |    "
                        spacer.layoutParams = buttonLayoutParams
                        returnQuestion.addView(spacer)
                    }

                    val returnButton = SemiboldTextView(appContext)
                    returnButton.id = R.id.return_button
                    returnButton.layoutParams = buttonLayoutParams
                    returnButton.setPadding(spacing5, spacing5, spacing5, spacing15)
                    returnButton.setText(R.string.return_now_label)
                    returnButton.setTextColor(primaryColor)
                    returnButton.setContentDescription(appContext.getString(R.string.return_content_description))
                    returnButton.setFocusable(true)
                    returnButton.setClickable(true)
                    returnButton.setOnClickListener(returnButtonClickListener)
                    returnQuestion.addView(returnButton)

                    // The row is inserted directly after the due-date view. If that view were not
                    // a child of the group, the index would be -1 and the row would go to position
                    // 0.
                    val dueDateTextViewIndex = lendingMessageGroup.indexOfChild(dueDateMessageTextView)

                    lendingMessageGroup.addView(returnQuestion, dueDateTextViewIndex + 1)
                }

                val dueDateFormat: String
                // A renewable record shows its due date and time; a record that cannot be renewed
                // shows maxDue. Each is formatted into the two placeholders of the chosen string.
                if (renewable) {
                    dueDateFormat = appContext.resources.getString(R.string.renew_prompt_prefix)
                    dueDateMessageTextView.text = String.format(dueDateFormat,
                        DateUtil.CONTENT_DETAILS_RETURN_DATE_FORMAT.format(circRecord.due),
                        DateUtil.CONTENT_DETAILS_RETURN_TIME_FORMAT.format(circRecord.due)
                    )
                } else {
                    dueDateFormat = appContext.resources.getString(R.string.return_label_full)
                    dueDateMessageTextView.text = String.format(dueDateFormat,
                        DateUtil.CONTENT_DETAILS_RETURN_DATE_FORMAT.format(circRecord.maxDue),
                        DateUtil.CONTENT_DETAILS_RETURN_TIME_FORMAT.format(circRecord.maxDue)
                    )
                }

                dueDateMessageTextView.gravity = Gravity.CENTER_HORIZONTAL
                dueDateMessageTextView.setClickable(false)
                // A LinkMovementMethod lets spans in the text react to touch, while clickable is
                // set to false for the view itself.
                dueDateMessageTextView.setMovementMethod(LinkMovementMethod.getInstance())
            } else {
                // Falls back to the not-available resource when the title has no lending message.
                // The movement method and listener are cleared so old link behavior does not stay
                // on the reused view.
                if (TextUtils.isEmpty(title.lendingMessage)) {
                    dueDateMessageTextView.setText(R.string.lending_message_not_available)
                } else {
                    dueDateMessageTextView.text = title.lendingMessage
                }
                dueDateMessageTextView.setClickable(false)
                dueDateMessageTextView.setOnClickListener(null)
                dueDateMessageTextView.setMovementMethod(null)

                val returnContainer =
                    lendingMessageGroup.findViewById<View>(R.id.return_container)
                if (returnContainer != null) {
                    lendingMessageGroup.removeView(returnContainer)
                }
            }
        }
    }

    /**
     * Populates the lending message information for a [Title] and dynamically updates the associated action
     * buttons that are offered to the user based on the [LendingStatus] of the passed [Title].
     *
     * @param title                             [Title] for which a lending message should be generated
     * @param lendingMessageGroup               [ViewGroup] for the lending message views
     * @param onLendingActionListener           [OnLendingActionListener] for handling user interaction with the lending action offered based on [Title]'s [LendingStatus]
     * @param shouldLendingMessageBeVisible     whether the client code will determine if the lending message should be made visible
     *
     */
    fun updateLendingMessage(
        title: Title,
        lendingMessageGroup: ViewGroup?,
        onLendingActionListener: OnLendingActionListener,
        shouldLendingMessageBeVisible: Boolean
    ) {
        // Returns without any change when the flag is true or there is no group. Otherwise the
        // lending_message_container is reused, or inflated and added once, and then fully
        // rewritten for the title's status.
        if (shouldLendingMessageBeVisible || lendingMessageGroup == null) {
            return
        }

        // Looking up the container first makes repeated calls update one view instead of stacking
        // new copies.
        val lendingMessageView: ViewGroup = lendingMessageGroup.findViewById(R.id.lending_message_container)
            ?: (LayoutInflater.from(lendingMessageGroup.context).inflate(R.layout.lending_message_view, lendingMessageGroup, false) as ViewGroup)
                .also { lendingMessageGroup.addView(it) }

        val lendingStatus = title.lendingStatus

        // REQUEST titles, and television titles with status NONE, hide the whole message view and
        // return before any text changes.
        if (LendingStatus.REQUEST.equals(lendingStatus)
            || (KindName.TELEVISION.equals(title.kindName) && LendingStatus.NONE.equals(lendingStatus))
        ) {
            lendingMessageView.visibility = View.GONE
            return
        }

        val holdRecord = title.holdRecord
        // Television titles read the circulation record from the title itself; other kinds read it
        // from the first content, so those titles need at least one content.
        val circRecord =
            if (KindName.TELEVISION.equals(title.kindName)) title.circRecord else title.contents[0].circRecord

        val lendingMessageTextView = lendingMessageView.findViewById<TextView>(R.id.lending_message)
        val firstTextView = lendingMessageView.findViewById<TextView>(R.id.action_button_1)
        val secondTextView = lendingMessageView.findViewById<TextView>(R.id.action_button_2)

        // The view is made visible and the text color is reset on every call. A previous call may
        // have hidden it or set the reserved-hold color.
        lendingMessageView.visibility = View.VISIBLE
        lendingMessageTextView.setTextColor(secondaryTextColor)

        val context = context

        // Both BORROW and HOLD show only a message and hide both buttons. BORROW uses the title's
        // lending message, and HOLD builds a waiting-count message.
        if (LendingStatus.BORROW.equals(lendingStatus)
            || LendingStatus.HOLD.equals(lendingStatus)
        ) {
            val waitingMessage: String?

            if (LendingStatus.BORROW.equals(lendingStatus)) {
                waitingMessage = title.lendingMessage
            } else {
                // A positive zombie hold count takes precedence: 1 gives the single message and
                // more gives the count message. Otherwise holdsPerCopy must be non-null: 3 gives
                // the count message with 3, 1 the single message, and 0 the next-in-line message.
                if (title.zombieHoldCount != null && title.zombieHoldCount!! > 0) {
                    waitingMessage = if (title.zombieHoldCount == 1) {
                        context.getString(R.string.single_waiting_zombie_hold_message)
                    } else {
                        context.getString(R.string.multiple_waiting_zombie_hold_message, title.zombieHoldCount)
                    }
                } else if (title.holdsPerCopy!! > 1) {
                    waitingMessage = context.getString(R.string.multiple_waiting_hold_message, title.holdsPerCopy)
                } else if (title.holdsPerCopy == 1) {
                    waitingMessage = context.getString(R.string.single_waiting_hold_message)
                } else {
                    waitingMessage = context.getString(R.string.would_be_next_in_line_message)
                }
            }

            lendingMessageTextView.text = waitingMessage
            firstTextView.visibility = View.GONE
            secondTextView.visibility = View.GONE

        } else if (LendingStatus.BORROWED.equals(lendingStatus)) {
            // Without a circulation record a borrowed title shows the not-available text and no
            // buttons.
            if (circRecord == null) {
                lendingMessageTextView.setText(R.string.circ_info_not_available)
                firstTextView.visibility = View.GONE
                secondTextView.visibility = View.GONE
            } else {
                // A renewable borrow shows the due date and a Renew button on the second slot.
                // BINGEPASS titles use their own prompt string.
                if (circRecord.renewable) {
                    if (KindName.BINGEPASS.equals(title.kindName)) {
                        lendingMessageTextView.text = String.format(
                            context.resources
                                .getString(R.string.binge_pass_renew_prompt_prefix),
                            DateUtil.CONTENT_DETAILS_RETURN_DATE_FORMAT.format(circRecord.due),
                            DateUtil.CONTENT_DETAILS_RETURN_TIME_FORMAT.format(circRecord.due)
                        )
                    } else {
                        lendingMessageTextView.text = String.format(
                            context.resources
                                .getString(R.string.renew_prompt_prefix),
                            DateUtil.CONTENT_DETAILS_RETURN_DATE_FORMAT.format(circRecord.due),
                            DateUtil.CONTENT_DETAILS_RETURN_TIME_FORMAT.format(circRecord.due)
                        )
                    }

                    // The second slot reports LendingAction.RENEW to the lending listener; the
                    // first slot is set up below as Return.
                    secondTextView.visibility = View.VISIBLE
                    secondTextView.setOnClickListener(
                        OnTitleClickedListener(
                            3,
                            onLendingActionListener,
                            LendingAction.RENEW
                        )
                    )
                    secondTextView.setText(R.string.renew_button_label)
                    secondTextView.setContentDescription(context.getString(R.string.renew_prompt_suffix))
                } else {
                    secondTextView.visibility = View.GONE

                    if (KindName.BINGEPASS.equals(title.kindName)) {
                        lendingMessageTextView.text = String.format(
                            context.resources
                                .getString(R.string.binge_pass_returns_message),
                            DateUtil.CONTENT_DETAILS_RETURN_DATE_FORMAT.format(circRecord.maxDue),
                            DateUtil.CONTENT_DETAILS_RETURN_TIME_FORMAT.format(circRecord.maxDue)
                        )
                    } else {
                        lendingMessageTextView.text = String.format(
                            context.resources
                                .getString(R.string.return_label_full),
                            DateUtil.CONTENT_DETAILS_RETURN_DATE_FORMAT.format(circRecord.maxDue),
                            DateUtil.CONTENT_DETAILS_RETURN_TIME_FORMAT.format(circRecord.maxDue)
                        )
                    }
                }

                // Every borrowed title with a record gets Return on the first slot, whether or not
                // it can be renewed.
                firstTextView.visibility = View.VISIBLE
                firstTextView.setText(R.string.return_now_label)
                firstTextView.setAccessibilityRoleButton(context.getString(R.string.return_content_description))
                firstTextView.visibility = View.VISIBLE
                firstTextView.setOnClickListener(
                    OnTitleClickedListener(
                        3,
                        onLendingActionListener,
                        LendingAction.RETURN
                    )
                )
            }
        } else if (LendingStatus.BORROWED_IN_BUNDLE.equals(lendingStatus)) {
            // A title borrowed in a bundle shows only the maxDue date, with both buttons hidden.
            firstTextView.visibility = View.GONE
            secondTextView.visibility = View.GONE

            if (circRecord == null) {
                lendingMessageTextView.setText(R.string.circ_info_not_available)
            } else {
                val message = context.resources.getString(R.string.return_label_full)

                lendingMessageTextView.text = String.format(
                    message,
                    DateUtil.CONTENT_DETAILS_RETURN_DATE_FORMAT.format(circRecord.maxDue),
                    DateUtil.CONTENT_DETAILS_RETURN_TIME_FORMAT.format(circRecord.maxDue)
                )
            }
        } else if (holdRecord == null) {
            // With no hold record, the remaining statuses show a text only. COMING_SOON variants
            // reuse getComingSoonLendingMessageForTitle, and unmatched statuses get the hold-info
            // fallback.
            firstTextView.visibility = View.GONE
            secondTextView.visibility = View.GONE

            if (LendingStatus.REQUESTED.equals(lendingStatus)) {
                lendingMessageTextView.setText(R.string.title_request_info_not_available)
            } else if (LendingStatus.COMING_SOON.equals(lendingStatus)
                || LendingStatus.COMING_SOON_HELD.equals(lendingStatus)
                || LendingStatus.COMING_SOON_NOT_AVAILABLE.equals(lendingStatus)
            ) {
                lendingMessageTextView.text = getComingSoonLendingMessageForTitle(title)
            } else if (LendingStatus.NOT_AVAILABLE.equals(lendingStatus)) {
                lendingMessageTextView.setText(R.string.unavailable_lending_message)
            } else {
                lendingMessageTextView.setText(R.string.hold_info_not_available)
            }
        } else {
            // A hold record is present, so its hold status selects the message and the actions
            // offered.
            if (HoldStatus.RESERVED.equals(holdRecord.status)) {
                lendingMessageTextView.setTextColor(ContextCompat.getColor(context, R.color.pa_text_color))

                var reservedHoldMessage = ""
                try {
                    val resources = App.getInstance().resources
                    val now = System.currentTimeMillis()
                    val reservedUntil = holdRecord.reservedUntil
                    val remainingMillis = reservedUntil - now
                    // at least one hour left: show hours, otherwise minutes
                    if (remainingMillis >= 3600000L) {
                        // The hour count is computed again from a new clock read and rounded to
                        // the nearest hour. 1.4 hours left rounds to 1 and gives the one-hour
                        // message; 1.6 hours rounds to 2 and gives the count message with 2.
                        val diffInHours =
                            Math.round((reservedUntil.toDouble() - System.currentTimeMillis()) / 3.6E06)
                        reservedHoldMessage = if (diffInHours <= 1L) {
                            resources.getString(R.string.reserved_hold_one_hour_remaining_message)
                        } else {
                            resources.getString(
                                R.string.reserved_hold_time_remaining_message,
                                diffInHours
                            )
                        }
                    } else {
                        // Minutes are rounded to the nearest whole minute. 90 seconds gives 2 and
                        // the count message; 30 seconds rounds to 1, and a time already past gives
                        // 0 or less, both of which pick the one-minute message.
                        val diffInMinutes =
                            Math.round(remainingMillis / 60000.0).toInt()
                        reservedHoldMessage = if (diffInMinutes <= 1) {
                            resources.getString(R.string.reserved_hold_one_minute_remaining_message)
                        } else {
                            resources.getString(
                                R.string.reserved_hold_minutes_remaining_message,
                                diffInMinutes
                            )
                        }
                    }
                } catch (e: Throwable) {
                    // ignore
                }

                // If anything above threw, this sets an empty message, while both buttons are
                // still offered.
                lendingMessageTextView.text = reservedHoldMessage

                // A reserved hold offers Snooze on the first slot and Decline on the second.
                firstTextView.visibility = View.VISIBLE
                firstTextView.setText(R.string.snooze_hold_button_label)
                firstTextView.setContentDescription(context.getString(R.string.snooze_hold_button_label))
                firstTextView.setOnClickListener(
                    OnTitleClickedListener(
                        3,
                        onLendingActionListener,
                        LendingAction.SNOOZE
                    )
                )

                firstTextView.visibility = View.VISIBLE
                secondTextView.visibility = View.VISIBLE
                secondTextView.setText(R.string.decline_hold_button_label)
                secondTextView.setContentDescription(context.getString(R.string.decline_hold_button_label))
                secondTextView.setOnClickListener(
                    OnTitleClickedListener(
                        3,
                        onLendingActionListener,
                        LendingAction.DECLINE_HOLD
                    )
                )
            } else {
                // A waiting hold, or any hold on a COMING_SOON_HELD title, shows the queue
                // position. For the coming-soon case, the release message comes first and a blank
                // line separates it from the position.
                if (HoldStatus.WAITING.equals(holdRecord.status)
                    || LendingStatus.COMING_SOON_HELD.equals(lendingStatus)
                ) {
                    val holdPosition = createHoldPositionString(
                        context,
                        holdRecord.zombie,
                        holdRecord.position,
                        holdRecord.positionPerCopy
                    )

                    if (LendingStatus.COMING_SOON_HELD.equals(lendingStatus)) {
                        lendingMessageTextView.text = getComingSoonLendingMessageForTitle(title)
                        lendingMessageTextView.append("\n\n")
                        lendingMessageTextView.append(holdPosition)
                    } else {
                        lendingMessageTextView.text = holdPosition
                    }

                    firstTextView.visibility = View.VISIBLE
                    firstTextView.setText(R.string.suspend_hold_button_label)
                    firstTextView.setOnClickListener(
                        OnTitleClickedListener(
                            3,
                            onLendingActionListener,
                            LendingAction.SUSPEND
                        )
                    )

                    firstTextView.visibility = View.VISIBLE
                    firstTextView.setContentDescription(context.getString(R.string.suspend_hold_button_label))
                    secondTextView.visibility = View.VISIBLE
                    secondTextView.setText(R.string.remove_hold_button_label)
                    secondTextView.setContentDescription(context.getString(R.string.remove_hold_button_label))
                    secondTextView.setOnClickListener(
                        OnTitleClickedListener(
                            3,
                            onLendingActionListener,
                            LendingAction.REMOVE_HOLD
                        )
                    )
                } else if (HoldStatus.SNOOZED.equals(holdRecord.status)) {
                    // The snoozed time text comes from DateUtil. Only Remove Hold is offered, on
                    // the second slot.
                    lendingMessageTextView.text = App.getInstance().resources.getString(
                        R.string.snoozed_hold_time_remaining_message,
                        DateUtil.getSnoozedAndSuspendedHoldMessage(holdRecord.snoozedUntil)
                    )
                    firstTextView.visibility = View.GONE
                    secondTextView.visibility = View.VISIBLE
                    secondTextView.setText(R.string.remove_hold_button_label)
                    secondTextView.setContentDescription(context.getString(R.string.remove_hold_button_label))
                    secondTextView.setOnClickListener(
                        OnTitleClickedListener(
                            3,
                            onLendingActionListener,
                            LendingAction.REMOVE_HOLD
                        )
                    )
                } else if (HoldStatus.SUSPENDED.equals(holdRecord.status)) {
                    // The position logic matches createHoldPositionString: zombie holds use the
                    // overall position and others use the per-copy position, with 1 shown as next
                    // in line.
                    lendingMessageTextView.setText(R.string.suspended_hold_message)
                    lendingMessageTextView.append("\n\n")

                    if (holdRecord.zombie) {
                        if (holdRecord.position == 1) {
                            lendingMessageTextView.append(context.getString(R.string.next_in_line_message))
                        } else {
                            lendingMessageTextView.append(
                                context.getString(
                                    R.string.number_in_line_message,
                                    holdRecord.position
                                )
                            )
                        }
                    } else {
                        if (holdRecord.positionPerCopy == 1) {
                            lendingMessageTextView.append(context.getString(R.string.next_in_line_message))
                        } else {
                            lendingMessageTextView.append(
                                context.getString(
                                    R.string.number_in_line_message,
                                    holdRecord.positionPerCopy
                                )
                            )
                        }
                    }

                    firstTextView.visibility = View.VISIBLE
                    firstTextView.setText(R.string.cancel_suspended_hold_button_label)
                    firstTextView.setOnClickListener(
                        OnTitleClickedListener(
                            3,
                            onLendingActionListener,
                            LendingAction.CANCEL_SUSPEND
                        )
                    )

                    firstTextView.visibility = View.VISIBLE
                    firstTextView.setContentDescription(context.getString(R.string.cancel_suspended_hold_button_label))
                    secondTextView.visibility = View.VISIBLE
                    secondTextView.setText(R.string.remove_hold_button_label)
                    secondTextView.setContentDescription(context.getString(R.string.remove_hold_button_label))
                    secondTextView.setOnClickListener(
                        OnTitleClickedListener(
                            3,
                            onLendingActionListener,
                            LendingAction.REMOVE_HOLD
                        )
                    )
                } else if (HoldStatus.REQUESTED.equals(holdRecord.status)) {
                    // REQUESTED, APPROVED and DENIED all show the month and day the hold was
                    // inserted, in the default locale. Any formatting error leaves the message
                    // empty.
                    try {
                        val requestedMonth = SimpleDateFormat("MM/dd").format(
                            Date(
                                holdRecord.inserted
                            )
                        )

                        lendingMessageTextView.text = App.getInstance().resources.getString(
                            R.string.title_requested_date_message,
                            requestedMonth
                        )
                    } catch (e: Throwable) {
                        // ignore
                        lendingMessageTextView.text = ""
                    }

                    firstTextView.visibility = View.GONE
                    secondTextView.visibility = View.VISIBLE
                    secondTextView.setText(R.string.remove_request_message)
                    secondTextView.setContentDescription(context.getString(R.string.remove_request_message))
                    secondTextView.setOnClickListener(
                        OnTitleClickedListener(
                            3,
                            onLendingActionListener,
                            LendingAction.CANCEL_REQUEST
                        )
                    )
                } else if (HoldStatus.APPROVED.equals(holdRecord.status)) {
                    try {
                        val requestedMonth = SimpleDateFormat("MM/dd").format(
                            Date(
                                holdRecord.inserted
                            )
                        )

                        lendingMessageTextView.text = App.getInstance().resources.getString(
                            R.string.title_request_approved_date_message,
                            requestedMonth
                        )
                    } catch (e: Throwable) {
                        // ignore
                        lendingMessageTextView.text = ""
                    }

                    firstTextView.visibility = View.GONE
                    secondTextView.visibility = View.VISIBLE
                    secondTextView.setText(R.string.remove_request_from_history_message)
                    secondTextView.setContentDescription(context.getString(R.string.remove_request_from_history_message))
                    secondTextView.setOnClickListener(
                        OnTitleClickedListener(
                            3,
                            onLendingActionListener,
                            LendingAction.REMOVE_REQUEST_FROM_HISTORY
                        )
                    )
                } else if (HoldStatus.DENIED.equals(holdRecord.status)) {
                    try {
                        val requestedMonth = SimpleDateFormat("MM/dd").format(
                            Date(
                                holdRecord.inserted
                            )
                        )

                        lendingMessageTextView.text = App.getInstance().resources.getString(
                            R.string.title_request_denied_date_message,
                            requestedMonth
                        )
                    } catch (e: Throwable) {
                        // ignore
                        lendingMessageTextView.text = ""
                    }

                    firstTextView.visibility = View.GONE
                    secondTextView.visibility = View.VISIBLE
                    secondTextView.setText(R.string.remove_request_from_history_message)
                    secondTextView.setContentDescription(context.getString(R.string.remove_request_from_history_message))
                    secondTextView.setOnClickListener(
                        OnTitleClickedListener(
                            3,
                            onLendingActionListener,
                            LendingAction.REMOVE_REQUEST_FROM_HISTORY
                        )
                    )
                } else {
                    // Any other hold status hides the whole message view. It becomes visible again
                    // on the next call, which resets visibility before choosing a branch.
                    lendingMessageView.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Updates the availability label of a [Title] with its [LicenseType] icon and a colored message
     * based on its [LendingStatus] and [HoldRecord].
     *
     * @param viewToUpdate              [TextView] to be updated with [LicenseType] information
     * @param licenseType               [LicenseType] of [Title]
     * @param lendingStatus             [LendingStatus] of [Title]
     * @param holdRecord                [HoldRecord] for [Content]
     * @param shouldLabelBeVisible      when true, the label is hidden and not updated
     */

    fun updateTitleDetailsAvailabilityLabel(
        viewToUpdate: TextView?,
        licenseType: LicenseType,
        lendingStatus: LendingStatus,
        holdRecord: HoldRecord?,
        shouldLabelBeVisible: Boolean
    ) {
        // A null view is a no-op. Otherwise the label gets a license icon, a colored border, text
        // and a content description chosen from the hold status, or from the lending status when
        // there is no hold record.
        if (viewToUpdate == null) {
            return
        }

        if (shouldLabelBeVisible) {
            viewToUpdate.visibility = View.GONE
            return
        }

        val appContext = viewToUpdate.resources

        // Image part
        var licenseImage: Drawable
        // EST uses the flex-borrow icon and any other type the instant-borrow icon; the icon is
        // tinted to match the text color chosen below.
        if (LicenseType.EST.equals(licenseType)) {
            licenseImage = appContext.getDrawable(R.drawable.ic_flex_borrow)
        } else {
            licenseImage = appContext.getDrawable(R.drawable.ic_instant_borrow)
        }

        val context = context

        // Without a hold record, every case is drawn white, and the lending status alone picks the
        // text.
        if (holdRecord == null) {
            tintDrawableCompat(licenseImage, Color.WHITE)
            viewToUpdate.setTextColor(Color.WHITE)
            viewToUpdate.setBackgroundResource(R.drawable.thin_white_box_border_bg)

            if (LendingStatus.BORROWED.equals(lendingStatus) || LendingStatus.BORROWED_IN_BUNDLE.equals(lendingStatus)) {
                viewToUpdate.setText(R.string.borrowed_availability_label)
                viewToUpdate.contentDescription =
                    context.getString(R.string.borrowed_availability_content_description)
            } else if (LendingStatus.HOLD.equals(lendingStatus)) {
                viewToUpdate.setText(R.string.hold_availability_label)
                viewToUpdate.contentDescription =
                    context.getString(R.string.hold_availability_content_description)
            } else if (LendingStatus.REQUEST.equals(lendingStatus)) {
                viewToUpdate.setText(R.string.request_availability_label)
                viewToUpdate.contentDescription =
                    context.getString(R.string.request_availability_content_description)
            } else if (LendingStatus.COMING_SOON.equals(lendingStatus)
                || LendingStatus.COMING_SOON_HELD.equals(lendingStatus)
                || LendingStatus.COMING_SOON_NOT_AVAILABLE.equals(lendingStatus)
            ) {
                viewToUpdate.setText(R.string.coming_soon_availability_label)
                viewToUpdate.contentDescription =
                    context.getString(R.string.coming_soon_availability_content_description)
            } else if (LendingStatus.NOT_AVAILABLE.equals(lendingStatus) || LendingStatus.NONE.equals(
                    lendingStatus
                )
            ) {
                viewToUpdate.setText(R.string.unavailable_availability_label)
                viewToUpdate.contentDescription =
                    context.getString(R.string.unavailable_availability_content_description)
            } else {
                // Both license types show the same visible text; only the content description
                // tells them apart.
                val contentDescriptionId: Int
                if (LicenseType.EST == licenseType) {
                    contentDescriptionId =
                        R.string.flex_borrow_available_content_description
                    viewToUpdate.setText(R.string.available_availability_label)
                } else {
                    contentDescriptionId =
                        R.string.instant_borrow_available_content_description
                    viewToUpdate.setText(R.string.available_availability_label)
                }
                viewToUpdate.contentDescription = context.getString(contentDescriptionId)
            }
        } else if (HoldStatus.REQUESTED.equals(holdRecord.status)) {
            // Requested, denied and approved holds are drawn white, and canceled holds red, each
            // with its own text and description.
            tintDrawableCompat(licenseImage, Color.WHITE)
            viewToUpdate.setTextColor(Color.WHITE)
            viewToUpdate.setText(R.string.requested_availability_label)
            viewToUpdate.setBackgroundResource(R.drawable.thin_white_box_border_bg)
            viewToUpdate.contentDescription =
                context.getString(R.string.requested_availability_content_description)
        } else if (HoldStatus.DENIED.equals(holdRecord.status)) {
            tintDrawableCompat(licenseImage, Color.WHITE)
            viewToUpdate.setTextColor(Color.WHITE)
            viewToUpdate.setText(R.string.denied_availability_label)
            viewToUpdate.setBackgroundResource(R.drawable.thin_white_box_border_bg)
            viewToUpdate.contentDescription =
                context.getString(R.string.denied_availability_content_description)
        } else if (HoldStatus.CANCELED.equals(holdRecord.status)) {
            tintDrawableCompat(licenseImage, Color.RED)
            viewToUpdate.setTextColor(Color.RED)
            viewToUpdate.setText(R.string.cancelled_availability_label)
            viewToUpdate.setBackgroundResource(R.drawable.thin_red_box_border_bg)
            viewToUpdate.contentDescription =
                context.getString(R.string.canceled_availability_content_description)
        } else if (HoldStatus.APPROVED.equals(holdRecord.status)) {
            tintDrawableCompat(licenseImage, Color.WHITE)
            viewToUpdate.setTextColor(Color.WHITE)
            viewToUpdate.setText(R.string.approved_availability_label)
            viewToUpdate.setBackgroundResource(R.drawable.thin_white_box_border_bg)
            viewToUpdate.contentDescription =
                context.getString(R.string.approved_availability_content_description)
        } else if (LendingStatus.COMING_SOON.equals(lendingStatus)
            || LendingStatus.COMING_SOON_HELD.equals(lendingStatus)
        ) {
            tintDrawableCompat(licenseImage, Color.WHITE)
            viewToUpdate.setTextColor(Color.WHITE)
            viewToUpdate.setText(R.string.coming_soon_availability_label)
            viewToUpdate.setBackgroundResource(R.drawable.thin_white_box_border_bg)
            viewToUpdate.contentDescription =
                context.getString(R.string.coming_soon_availability_content_description)
        } else {
            // Every remaining hold is shown as a waiting hold. Snoozed and suspended holds are
            // drawn in yellow, reserved holds in red, and all others in white.
            viewToUpdate.setText(R.string.waiting_hold_availability_label)
            val titleDetailsColor: Int
            if (HoldStatus.SNOOZED.equals(holdRecord.status) || HoldStatus.SUSPENDED.equals(holdRecord.status)) {
                titleDetailsColor =
                    ContextCompat.getColor(context, R.color.snoozed_suspended_hold_yellow_color)
                tintDrawableCompat(licenseImage, titleDetailsColor)
                viewToUpdate.setBackgroundResource(R.drawable.thin_yellow_box_border_bg)
                viewToUpdate.setTextColor(titleDetailsColor)
                if (HoldStatus.SNOOZED.equals(holdRecord.status)) {
                    viewToUpdate.contentDescription =
                        context.getString(R.string.snoozed_availability_content_description)
                } else if (HoldStatus.SUSPENDED.equals(holdRecord.status)) {
                    viewToUpdate.contentDescription =
                        context.getString(R.string.suspended_availability_content_description)
                }
            } else if (HoldStatus.RESERVED.equals(holdRecord.status)) {
                titleDetailsColor =
                    ContextCompat.getColor(context, R.color.ready_hold_red_color)
                tintDrawableCompat(licenseImage, titleDetailsColor)
                viewToUpdate.setBackgroundResource(R.drawable.thin_red_box_border_bg)
                viewToUpdate.setTextColor(titleDetailsColor)
                viewToUpdate.contentDescription =
                    context.getString(R.string.reserved_availability_content_description)
            } else {
                tintDrawableCompat(licenseImage, Color.WHITE)
                viewToUpdate.setTextColor(Color.WHITE)
                viewToUpdate.setBackgroundResource(R.drawable.thin_white_box_border_bg)
                viewToUpdate.contentDescription =
                    context.getString(R.string.held_availability_content_description)
            }
        }

        // The icon sits at the start of the text. The negative padding equals the icon's width,
        // for example -48 for a 48 px icon, which pulls the text back over the icon's space.
        viewToUpdate.setCompoundDrawablesWithIntrinsicBounds(licenseImage, null, null, null)
        viewToUpdate.setCompoundDrawablePadding(licenseImage.intrinsicWidth * -1)
    }

    /**
     * Shows the renew progress percent in the lending message and hides both action buttons until
     * a later update restores them.
     */
    fun updateLegacyRenewProgressForTitleDetails(lendingMessageGroup: ViewGroup, pct: Int) {
        val message = context.getString(R.string.renew_progress, pct)
        val lendingMessageTextView =
            lendingMessageGroup.findViewById<TextView>(R.id.lending_message)

        lendingMessageTextView.text = message
        lendingMessageGroup.findViewById<View>(R.id.action_button_1).visibility = View.GONE
        lendingMessageGroup.findViewById<View>(R.id.action_button_2).visibility = View.GONE
    }

    /**
     * Which side of the album art is fixed by the layout; the other side follows it, so the art
     * stays square.
     */
    enum class SizeConstraint { WIDTH, HEIGHT }

    /**
     * Loads the title's music cover art into the view, sized square from the constrained side once
     * the view is laid out.
     */
    fun setAlbumArtImage(title: Title, albumArt: ImageView, sizeConstraint: SizeConstraint) {
        // The resize is posted so it runs after the view has been laid out and has a real size.
        // HEIGHT copies the height into the width, and WIDTH copies the width into the height.
        albumArt.post {
            val params = albumArt.layoutParams
            if (sizeConstraint == SizeConstraint.HEIGHT) {
                params.width = albumArt.height
            } else {
                params.height = albumArt.width
            }
            albumArt.layoutParams = params
        }
        // The image load is queued at once and does not wait for the resize. If the load fails,
        // the large app icon is shown instead.
        val imageLoader = Framework.imageLoader
        imageLoader.with(context)
        imageLoader.load(deviceConfiguration.getMusicCoverArt(title.artKey)).error(R.drawable.icon_large).into(albumArt)
    }

    /**
     * The sort tab: one radio button per Sort, its id the sort's viewId, the selected sort checked.
     * NONE (the relevance order) is offered only with showRelevanceSortOption. The listener is
     * kept in the group's tag so updateSortTabContent can check a sort without reporting it.
     */
    fun addSortTabContent(
        container: ViewGroup,
        attachToRoot: Boolean,
        showRelevanceSortOption: Boolean,
        selectedSort: Sort,
        listener: RadioGroup.OnCheckedChangeListener
    ): ViewGroup {
        // The inflated group starts with its progress bar hidden, and radio buttons are added in
        // the order of Sort.values().
        val content = LayoutInflater.from(context)
            .inflate(R.layout.favorites_sort_single_select_group_view, container, false) as ViewGroup
        content.findViewById<View>(R.id.progress_bar).visibility = View.GONE
        val radioGroup = content.findViewById<RadioGroup>(R.id.radio_group)
        val typeface = OpenSansTypeface.getInstance(context).semibold
        for (sort in Sort.values()) {
            if (sort == Sort.NONE && !showRelevanceSortOption) continue
            val label = context.getString(sort.stringId)
            val radioButton = RadioButton(context)
            radioButton.id = sort.viewId
            radioButton.text = label
            radioButton.typeface = typeface
            radioButton.setTextColor(primaryTextColor)
            radioButton.contentDescription = context.getString(R.string.sort_filter_value_content_description, label)
            radioGroup.addView(radioButton)
            // Checks are made before the listener is attached, so the initial selection does not
            // notify it. If selectedSort is a skipped NONE, no button is checked.
            if (sort == selectedSort) radioGroup.check(sort.viewId)
        }
        // The tag keeps the listener so the companion's updateSortTabContent can detach and
        // reattach it.
        radioGroup.tag = listener
        radioGroup.setOnCheckedChangeListener(listener)
        // With attachToRoot set to false, the caller must add the returned view itself.
        if (attachToRoot) container.addView(content)
        return content
    }

    /**
     * The filter tab: a scrolling list with, per aggregation, a header that opens and closes its
     * chips and one chip per filter. A filter is chosen when enabled; one per group at most.
     */
    fun addFilterTabContent(
        container: ViewGroup,
        attachToRoot: Boolean,
        aggregations: Map<AggregationLabel, FilterGroup>,
        onFiltersUpdated: () -> Unit
    ): ViewGroup {
        // The filter tab is a ScrollView with exactly one vertical LinearLayout child.
        // updateFilterTabContent finds that child by position.
        val scrollView = ScrollView(context)
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        list.setPadding(paddingRL, 0, paddingRL, spacing15)
        scrollView.addView(list)
        updateFilterTabContent(scrollView, aggregations, onFiltersUpdated)
        if (attachToRoot) container.addView(scrollView)
        return scrollView
    }

    /**
     * Rebuilds the groups inside a view made by addFilterTabContent; a null view (tab not yet
     * inflated) is left alone.
     */
    fun updateFilterTabContent(
        view: ViewGroup?,
        aggregations: Map<AggregationLabel, FilterGroup>,
        onFiltersUpdated: () -> Unit
    ) {
        // Anything other than a LinearLayout at index 0, or a null view, ends the call without
        // changes.
        val list = view?.getChildAt(0) as? LinearLayout ?: return
        // The whole list is rebuilt from the model on every call. Expanded and enabled state live
        // in the FilterGroup and filter objects, so that state survives a rebuild.
        list.removeAllViews()
        val itemPadding = context.resources.getDimensionPixelSize(R.dimen.filter_item_padding)
        for (group in aggregations.values) {
            val header = SemiboldTextView(context)
            header.setPadding(0, itemPadding, 0, itemPadding)
            header.text = group.label
            header.setTextColor(primaryTextColor)
            val chipGroup = ChipGroup(context)
            chipGroup.isSingleSelection = true
            chipGroup.setChipSpacing(context.resources.getDimensionPixelSize(R.dimen.filter_item_spacing))
            chipGroup.visibility = if (group.expanded) View.VISIBLE else View.GONE
            header.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                if (group.expanded) R.drawable.ic_expand_less_secondary_text_24dp else R.drawable.ic_expand_more_secondary_text_24dp, 0)
            // A header tap flips group.expanded in the model and updates the chips' visibility and
            // the arrow icon without a rebuild.
            header.setOnClickListener {
                group.expanded = !group.expanded
                chipGroup.visibility = if (group.expanded) View.VISIBLE else View.GONE
                header.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                    if (group.expanded) R.drawable.ic_expand_less_secondary_text_24dp else R.drawable.ic_expand_more_secondary_text_24dp, 0)
            }
            // Each chip carries its filter in its tag so the change listener can map the checked
            // id back to the filter object.
            for (filter in group.filters) {
                val chip = Chip(context)
                chip.id = View.generateViewId()
                chip.tag = filter
                chip.text = filter.label
                chip.contentDescription = filter.contentDescription
                chip.isCheckable = true
                chip.isCheckedIconVisible = false
                chip.isChecked = filter.enabled
                chipGroup.addView(chip)
            }
            // One report per change, after the group has moved the check (set after the initial
            // checks so restoring them reports nothing).
            chipGroup.setOnCheckedStateChangeListener { _, checkedIds ->
                val checked = checkedIds.firstOrNull()?.let { chipGroup.findViewById<Chip>(it)?.tag }
                // Exactly the checked filter becomes enabled, compared by identity. Checking the
                // second of three chips gives false, true, false, and unchecking every chip
                // disables all of them.
                group.filters.forEach { it.enabled = it === checked }
                onFiltersUpdated()
            }
            list.addView(header)
            list.addView(chipGroup)
        }
    }

    /**
     * These helpers take every view or context they need as a parameter, so they can be used
     * without a UIBuilder instance.
     */
    companion object {

        /**
         * Checks sort in a view made by addSortTabContent without calling the tab's listener (kept
         * in the group's tag): the sort is already the tab's state. A null view is left alone.
         */
        @JvmStatic
        fun updateSortTabContent(view: ViewGroup?, sort: Sort) {
            val radioGroup = view?.findViewById<RadioGroup>(R.id.radio_group) ?: return
            // The listener is removed during the check so that setting the current state is not
            // reported back. Whatever listener is in the tag is then restored; if the tag holds no
            // listener, none is restored.
            radioGroup.setOnCheckedChangeListener(null)
            radioGroup.check(sort.viewId)
            radioGroup.setOnCheckedChangeListener(radioGroup.tag as? RadioGroup.OnCheckedChangeListener)
        }

        /**
         * Resets the lending area after a return: it shows the given message or the not-available
         * fallback and removes the return/renew row if one exists.
         */
        @JvmStatic
        fun updateLendingMessageOnTitleReturned(
            lendingMessageGroup: ViewGroup,
            lendingMessage: String?
        ) {
            val dueDateMessageTextView = lendingMessageGroup.findViewById<View>(
                R.id.due_date_message
            ) as TextView

            dueDateMessageTextView.setClickable(false)
            dueDateMessageTextView.setOnClickListener(null)

            if (TextUtils.isEmpty(lendingMessage)) {
                dueDateMessageTextView.setText(R.string.lending_message_not_available)
            } else {
                dueDateMessageTextView.setText(lendingMessage)
            }

            val returnContainer =
                lendingMessageGroup.findViewById<View>(R.id.return_container)
            if (returnContainer != null) {
                lendingMessageGroup.removeView(returnContainer)
            }
        }

        /**
         * Zombie holds use the overall position and others the position per copy. A position of 1
         * gives the next-in-line message; any other value, for example 2, gives the count message
         * with that number.
         */
        @JvmStatic
        fun createHoldPositionString(
            context: Context,
            isZombieHold: Boolean,
            holdPosition: Int,
            holdPositionPerCopy: Int
        ): String {
            return if (isZombieHold) {
                if (holdPosition == 1) {
                    context.getString(R.string.next_in_line_message)
                } else {
                    context.getString(R.string.number_in_line_message, holdPosition)
                }
            } else {
                if (holdPositionPerCopy == 1) {
                    context.getString(R.string.next_in_line_message)
                } else {
                    context.getString(R.string.number_in_line_message, holdPositionPerCopy)
                }
            }
        }

        /**
         * Adds an [Overlay] to a View
         *
         * @param overlay   [Overlay] to be added
         * @param view      View to [Overlay] will be added to
         */
        @JvmStatic
        fun addOverlay(overlay: Overlay?, view: View) {
            // A null overlay or an empty name leaves the view untouched. Otherwise the view must
            // contain overlay_label.
            if (overlay == null || overlay.name == "") {
                return
            }

            val overlayLabel = view.findViewById<TextView>(R.id.overlay_label)

            overlayLabel.visibility = View.VISIBLE
            overlayLabel.text = overlay.name
            // Both colors must be non-null when the overlay has a name; each is applied as given.
            overlayLabel.setTextColor(overlay.foreColor!!)
            overlayLabel.setBackgroundColor(overlay.backColor!!)
        }
    }
}
