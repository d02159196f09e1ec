/*
 * Feeds the title-details RecyclerView. Position 0 is a header describing the title and the last
 * position is a footer of cast, publisher, genre, series, language and related-title sections.
 * Every position in between is one episode from title.getContents(). init builds the header and
 * footer once, and onCreateViewHolder hands back those same holders. onBindViewHolder then
 * refreshes the parts that change, such as availability, action buttons and lending messages.
 * Episode rows get two click listeners per holder, and each bind retargets them to that row's
 * episode. init reads the delegate's activity, recyclerView, title, configuration and builders, so
 * all of these must be ready before the adapter is built.
 */
package com.soldavo.android.ui.activity.delegate

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.soldavo.android.R
import com.soldavo.android.bean.Content
import com.soldavo.android.bean.LendingStatus
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.ui.activity.delegate.TelevisionTitleDetailsUiDelegate
import com.soldavo.android.ui.widget.FavoriteButton
import com.soldavo.android.util.setEpisodeVHAccessibility
import com.soldavo.android.util.BaseImageLoader
import com.soldavo.android.util.UIBuilder
import com.soldavo.android.util.setAccessibilityCollectionItemInfo
import com.soldavo.android.util.setAccessibilityHeadingRole
import com.soldavo.android.util.setAccessibilityRoleButton
import com.soldavo.android.util.getActionButtonTextId
import com.soldavo.android.view.ThumbnailImageView
import com.soldavo.android.service.Framework
import com.soldavo.android.task.BlurImageTask
import com.soldavo.android.ui.util.tintDrawableCompat
import com.soldavo.android.ui.util.TitleDetailsUtils
import com.soldavo.android.util.io.SharedCallbackListener

class TelevisionTitleDetailsUiDelegateEpisodeAdapter(val delegate: TelevisionTitleDetailsUiDelegate) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val inflater: LayoutInflater
    /**
     * Single prebuilt holder that onCreateViewHolder returns whenever it is asked for view type 0.
     */
    val headerView: TelevisionTitleDetailsUiDelegateEpisodeViewHolder
    val footerView: TelevisionTitleDetailsUiDelegateEpisodeViewHolder

    init {
        // The activity's inflater builds the header here and each episode row later.
        inflater = delegate.activity.getLayoutInflater()

        // Set up header view
        val recyclerView: RecyclerView = delegate.recyclerView

        // recyclerView is passed only as the parent for inflation; with attachToRoot false the
        // header is not added to it here.
        val headerView: View = inflater.inflate(R.layout.television_title_details_header, recyclerView, false)
        val headerContainer: View = headerView.findViewById(R.id.header_container)
        val contentContainer: LinearLayout = headerView.findViewById(R.id.main_container)
        val coverArt: ThumbnailImageView = headerView.findViewById(R.id.cover_art) as ThumbnailImageView
        // Overrides the inflated params so the header spans the list width and wraps its own
        // height.
        val lp: ViewGroup.LayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        headerView.setLayoutParams(lp)
        // The sash on the cover art shows only for demo titles.
        coverArt.setSashVisible(delegate.title.isDemo())
        // Each time the cover art delivers a bitmap drawable, a BlurImageTask runs on it with
        // headerContainer as its target. The header background therefore follows the image load.
        coverArt.setOnBitmapDrawableLoadedListener { bitmap -> BlurImageTask(bitmap, headerContainer).execute() }
        val imageLoader: BaseImageLoader = Framework.imageLoader
        // with() is called on the shared Framework loader before the load chain. If loading fails,
        // icon_large is shown.
        imageLoader.with(delegate.activity)
        imageLoader
                .load(delegate.deviceConfiguration.getVideoCoverArt(delegate.title.getArtKey()))
                .error(R.drawable.icon_large)
                .into(coverArt)
        (headerView.findViewById(R.id.title) as TextView).setText(delegate.title.getTitle())
        // Marks the title text as a heading for accessibility services.
        headerView.findViewById<View>(R.id.title).setAccessibilityHeadingRole()
        (headerView.findViewById(R.id.title_info) as TextView).setText(delegate.title.getTitleInfo())
        val favoriteButton: FavoriteButton = headerView.findViewById(R.id.favorite)
        // Unauthenticated users get no favorite or share control. Both views are hidden with GONE
        // rather than removed from the layout.
        if (delegate.unauthenticated) {
            favoriteButton.setVisibility(View.GONE)
        } else {
            // Wires the favorite button to a SharedCallbackListener around the delegate and starts
            // it in the title's current favorite state.
            favoriteButton.initialize(
                    SharedCallbackListener(10, delegate),
                    delegate.title.isFavorite())
        }
        val shareButton: View = headerView.findViewById(R.id.share)
        // The button role is set before the visibility check, so it applies even when the button
        // is hidden.
        shareButton.setAccessibilityRoleButton(null)
        if (delegate.unauthenticated) {
            shareButton.setVisibility(View.GONE)
        } else {
            shareButton.setOnClickListener { delegate.share() }
        }
        // Builds the first lending message into the main container. onBindViewHolder rebuilds it
        // on later header binds unless a season renewal is showing progress.
        delegate.uiBuilder.updateLendingMessage(delegate.title, contentContainer, delegate, delegate.unauthenticated)
        UIBuilder.addOverlay(delegate.title.getOverlay(), contentContainer)
        delegate.uiBuilder.addMarketingText(delegate.title.getMarketingText(), contentContainer)
        // Tapping "see more" on the synopsis goes to the controller.
        delegate.uiBuilder.addSynopsis(delegate.title.getSynopsis(), contentContainer,
                { delegate.controller.onSeeMoreSelected() })
        this.headerView = TelevisionTitleDetailsUiDelegateEpisodeViewHolder(headerView)

        // Set up footer view
        val footerView: LinearLayout = LinearLayout(delegate.activity)
        // The footer is a plain vertical LinearLayout created in code; the sections below appear
        // in the order they are added.
        val footerLp: ViewGroup.LayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        footerView.setLayoutParams(footerLp)
        footerView.setOrientation(LinearLayout.VERTICAL)
        // Only the bottom edge is padded, by the view_mini_player_padding dimension.
        footerView.setPadding(0, 0, 0, delegate.activity.getResources().getDimensionPixelOffset(R.dimen.view_mini_player_padding))
        // This excludes only the footer container itself from accessibility; the sections added
        // inside it are not covered by this flag.
        footerView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)

        // Cast, publisher, genre and series selections each route to the matching controller
        // callback.
        delegate.uiBuilder.addVideoCast(
                delegate.fragment.fragmentHost,
                delegate.title,
                footerView,
                { delegate.controller.onArtistSelected(it) })
        delegate.uiBuilder.addPublisher(
                delegate.fragment.fragmentHost,
                delegate.title,
                footerView,
                { delegate.controller.onPublisherSelected(it) })
        TitleDetailsUtils.addGenres(
                delegate.fragment.fragmentHost,
                footerView,
                delegate.title.getGenres(),
                delegate.controller::onGenreSelected)
        TitleDetailsUtils.addSeries(
                delegate.fragment.fragmentHost,
                footerView,
                delegate.title,
                delegate.controller::onSeriesSelected)
        delegate.uiBuilder.addLanguageInfo(delegate.title, footerView)
        // Also-borrowed and related titles come last. Footer binds refresh the also-borrowed
        // section again.
        delegate.uiBuilder.addAlsoBorrowedTitles(delegate.fragment.fragmentHost, delegate.title.getAlsoBorrowed(), footerView)
        delegate.uiBuilder.addRelatedTitles(delegate.fragment.fragmentHost, delegate.title.getRelated(), footerView)
        this.footerView = TelevisionTitleDetailsUiDelegateEpisodeViewHolder(footerView)
    }

    /**
     * Two extra rows for header and footer. With 0 episodes the count is 2: header at 0, footer at
     * 1. With 3 episodes it is 5, and episodes sit at positions 1 to 3.
     */
    public override fun getItemCount(): Int {
        return delegate.title.getContents().size + 2
    }

    public override fun getItemViewType(position: Int): Int {
        // Type 0 is the header, 2 the footer and 1 an episode. With 3 episodes, position 0 gives
        // 0, positions 1 to 3 give 1 and position 4 gives 2. Position 0 is tested first, so the
        // header wins even if the count were 1.
        return if (position == 0) 0 else if (position == getItemCount() - 1) 2 else 1
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Header and footer types return the holders built in init instead of inflating. Only
        // episode rows are inflated per call.
        return when (viewType) {
            0 ->
                // header
                headerView
            2 ->
                // footer
                footerView
            else -> {
                // episode
                val view: View = inflater.inflate(R.layout.episode_list_item, parent, false)
                val primaryAction: TextView = view.findViewById<View>(R.id.action_button) as TextView
                // Listeners are made once per holder, not per bind. Action 0 opens episode details
                // when the row is tapped. Action 1 runs the primary action when the button is
                // tapped.
                val detailsListener = TelevisionTitleDetailsUiDelegateOnEpisodeClickedListener(delegate, 0)
                val primaryActionListener = TelevisionTitleDetailsUiDelegateOnEpisodeClickedListener(delegate, 1)
                view.setOnClickListener(detailsListener)
                primaryAction.setOnClickListener(primaryActionListener)
                primaryAction.setAccessibilityRoleButton(null)
                // The holder keeps both listeners so that onBindViewHolder can point them at the
                // bound episode.
                val viewHolder: TelevisionTitleDetailsUiDelegateEpisodeViewHolder = TelevisionTitleDetailsUiDelegateEpisodeViewHolder(
                        view,
                        view.findViewById(R.id.episode_name),
                        view.findViewById(R.id.episode_info),
                        view.findViewById(R.id.episode_synopsis),
                        primaryAction,
                        detailsListener,
                        primaryActionListener,
                        view.findViewById(R.id.LL_episode_list_item))
                viewHolder
            }
        }
    }

    public override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates
        // TelevisionTitleDetailsUiDelegateEpisodeViewHolder instances.
        val holder: TelevisionTitleDetailsUiDelegateEpisodeViewHolder = viewHolder as TelevisionTitleDetailsUiDelegateEpisodeViewHolder
        // Branches on position rather than view type. These tests match getItemViewType, so each
        // position gets the holder kind it was created for.
        if (position == 0) {
            val tv: LinearLayout = holder.itemView as LinearLayout
            val uiBuilder = delegate.uiBuilder
            // Nullable lookup; if the header layout has no availability_label, the whole
            // availability step is skipped.
            val availabilityLabel: TextView? = holder.itemView.findViewById(R.id.availability_label)
            val title = delegate.title
            val estEnabled = delegate.estEnabled
            // Availability label is only shown when EST is enabled
            if (availabilityLabel != null) {
                // Checked in order. With EST off the label is hidden. Otherwise an unavailable
                // label is shown, then an available label, and every remaining case falls to
                // uiBuilder.
                if (!estEnabled) {
                    availabilityLabel.setVisibility(View.GONE)
                } else if (LendingStatus.NONE == title.getLendingStatus() && title.getContents().size > 0
                        && LendingStatus.NONE == title.getContents().get(0).getLendingStatus()) {
                    // Reached only with EST on, the title's lending status NONE and the first
                    // episode's status also NONE. Only contents[0] is checked, and an empty
                    // contents list skips this case.
                    val resources = availabilityLabel.getResources()
                    // EST licenses use the flex-borrow icon and all others the instant-borrow
                    // icon; either one is tinted white.
                    tintDrawableCompat(
                            if (LicenseType.EST == title.getLicenseType()) resources.getDrawable(R.drawable.ic_flex_borrow)
                            else resources.getDrawable(R.drawable.ic_instant_borrow),
                            Color.WHITE)
                    availabilityLabel.setTextColor(Color.WHITE)
                    availabilityLabel.setBackgroundResource(R.drawable.thin_white_box_border_bg)
                    availabilityLabel.setText(R.string.unavailable_availability_label)
                    availabilityLabel.setContentDescription(uiBuilder.context.getString(R.string.unavailable_availability_content_description))
                } else if (!title.isTitleLevelLicense()) {
                    // Reached when EST is on, the unavailable case did not match and the title is
                    // not licensed at title level.
                    val drawable = ContextCompat.getDrawable(availabilityLabel.getContext(), R.drawable.ic_instant_borrow)
                    availabilityLabel.setTextColor(Color.WHITE)
                    availabilityLabel.setText(R.string.available_availability_label)
                    availabilityLabel.setBackgroundResource(R.drawable.thin_white_box_border_bg)
                    tintDrawableCompat(drawable!!, Color.WHITE)
                    availabilityLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
                    // The negative padding equals the icon width. For example, a 24-pixel icon
                    // gives -24, pulling the text back over the icon's space.
                    availabilityLabel.setCompoundDrawablePadding(drawable!!.getIntrinsicWidth() * -1)
                } else {
                    // Remaining case: a title-level license. estEnabled is true on this path, so
                    // the last argument is always false here.
                    uiBuilder.updateTitleDetailsAvailabilityLabel(availabilityLabel, title.getLicenseType(),
                            title.getLendingStatus(), title.getHoldRecord(), !estEnabled)
                }
            }
            // The action button, favorite state and rating views are refreshed on every header
            // bind. This keeps them current after changes made elsewhere.
            delegate.updateTitleLevelActionButton(holder.itemView.findViewById(R.id.action_button) as TextView)
            (holder.itemView.findViewById(R.id.favorite) as FavoriteButton).setFavorited(delegate.title.isFavorite())
            delegate.updateTitleRatingViews(
                    holder.itemView.findViewById(R.id.rating_bar),
                    holder.itemView.findViewById(R.id.rating_label))
            // While the season is renewing, renewal progress from delegate.renewingPercentage
            // replaces the lending message.
            if (delegate.controller.isTvSeasonRenewing(delegate.title)) {
                delegate.uiBuilder.updateLegacyRenewProgressForTitleDetails(tv, delegate.renewingPercentage)
            } else {
                delegate.uiBuilder.updateLendingMessage(delegate.title, tv, delegate, delegate.unauthenticated)
            }
        } else if (position == getItemCount() - 1) {
            // Refreshes the footer's also-borrowed section from the title's current list, using
            // the footer container built in init.
            delegate.uiBuilder.addAlsoBorrowedTitles(delegate.fragment.fragmentHost, delegate.title.getAlsoBorrowed(), holder.itemView as LinearLayout)
        } else {
            // Episode rows are offset by the header: position 1 gives index 0, so it shows
            // contents[0].
            val index: Int = position - 1
            val view: View = holder.itemView
            // Accessibility collection info uses the zero-based episode index, not the adapter
            // position.
            setAccessibilityCollectionItemInfo(index, view)
            val content: Content = delegate.title.getContents().get(index)
            // These fields are null only if the item layout lacks the matching id; in that case
            // the text is left untouched.
            if (holder.episodeName != null) {
                holder.episodeName.setText(content.getTitle())
            }
            if (holder.episodeInfo != null) {
                holder.episodeInfo.setText(content.getTitleInfo())
            }
            if (holder.episodeSynopsis != null) {
                holder.episodeSynopsis.setText(content.getSynopsis())
            }
            // Cases for the primary button, in order. Unauthenticated users see Sign up. If the
            // title or the episode has a circulation record, the button shows its action text.
            // Otherwise it depends on lending status and license type.
            if (delegate.unauthenticated) {
                holder.primaryAction?.setClickable(true)
                holder.primaryAction?.setBackgroundResource(R.drawable.bubble_bg_primary)
                holder.primaryAction?.setText(R.string.signup_label)
            } else if (delegate.title.getCircRecord() != null || content.getCircRecord() != null) {
                holder.primaryAction?.setVisibility(View.VISIBLE)
                holder.primaryAction?.setText(getActionButtonTextId(content))
                // While the episode is downloading or renewing, or the season is renewing, the
                // button keeps its text but is not clickable and uses the light background.
                if (delegate.controller.isContentDownloading(content)
                        || delegate.controller.isContentRenewing(content)
                        || delegate.controller.isTvSeasonRenewing(delegate.title)) {
                    holder.primaryAction?.setClickable(false)
                    holder.primaryAction?.setBackgroundResource(R.drawable.bubble_bg_primary_light)
                } else {
                    holder.primaryAction?.setClickable(true)
                    holder.primaryAction?.setBackgroundResource(R.drawable.bubble_bg_primary)
                }
            } else {
                // These comparisons use identity, which for enum constants matches equality. If
                // the title itself has any lending status, the per-episode button is hidden.
                if (delegate.title.getLendingStatus() !== LendingStatus.NONE) {
                    holder.primaryAction?.setVisibility(View.GONE)
                } else if (content.getLendingStatus() !== LendingStatus.NONE) {
                    holder.primaryAction?.setClickable(true)
                    holder.primaryAction?.setBackgroundResource(R.drawable.bubble_bg_primary)
                    holder.primaryAction?.setText(R.string.borrow_label)
                } else if (delegate.title.getLicenseType() === LicenseType.EST
                        || content.getLicenseType() === LicenseType.EST) {
                    holder.primaryAction?.setVisibility(View.GONE)
                } else {
                    // No lending status and no EST license: Borrow is shown but disabled with the
                    // light background.
                    holder.primaryAction?.setClickable(false)
                    holder.primaryAction?.setBackgroundResource(R.drawable.bubble_bg_primary_light)
                    holder.primaryAction?.setText(R.string.borrow_label)
                }
            }
            if (holder.linearLayout != null) {
                // Runs after the button text is set, so the accessibility description uses the
                // text chosen above. It also passes the holder position and the episode count.
                setEpisodeVHAccessibility(holder.linearLayout, content, holder.primaryAction?.getText().toString(), holder.getPosition(), delegate.title.getContents().size)
            }
            // Rebinding must retarget both listeners; otherwise a recycled row would act on the
            // episode it showed before.
            val detailsOnClickListener: TelevisionTitleDetailsUiDelegateOnEpisodeClickedListener? = holder.detailsListener
            if (detailsOnClickListener != null) {
                detailsOnClickListener.episode = content
            }
            val actionOnClickListener: TelevisionTitleDetailsUiDelegateOnEpisodeClickedListener? = holder.primaryActionListener
            if (actionOnClickListener != null) {
                actionOnClickListener.episode = content
            }
        }
    }
}
