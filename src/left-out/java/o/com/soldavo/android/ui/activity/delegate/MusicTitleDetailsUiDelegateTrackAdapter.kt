/*
 * Feeds a RecyclerView that shows a music title as one scrolling list: a header with cover art,
 * title, buttons and lending details, one row per content segment, and a footer with artists,
 * publisher, genres and related titles. The header and footer views are built once in the
 * constructor from the delegate's title, controller, configuration and recyclerView, so those must
 * be ready before the adapter is created. onCreateViewHolder hands back those two shared holders
 * and inflates only track rows. onBindViewHolder then refreshes the header from the delegate's
 * current download, lending, rating and favorite state each time it is bound, and fills track rows
 * from the segments list.
 */
package o.com.soldavo.android.ui.activity.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.braze.ui.widget.`ShortNewsCardView$$ExternalSyntheticLambda0`
import com.soldavo.android.R
import com.soldavo.android.bean.ContentArtist
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LendingStatus
import com.soldavo.android.bean.Publisher
import com.soldavo.android.ui.activity.delegate.MusicTitleDetailsUiDelegate
import com.soldavo.android.ui.widget.FavoriteButton
import com.soldavo.android.ui.widget.SemiboldTextView
import com.soldavo.android.ui.widget.SimpleRatingBar
import com.soldavo.android.util.BaseImageLoader
import com.soldavo.android.util.announceForAccessibility
import com.soldavo.android.util.isBorrowed
import com.soldavo.android.util.isDownloadable
import com.soldavo.android.util.setAccessibilityCollectionItemInfo
import com.soldavo.android.util.setAccessibilityHeadingRole
import com.soldavo.android.util.setAccessibilityRoleButton
import com.soldavo.android.view.ThumbnailImageView
import java.util.function.Consumer
import com.braze.ui.`BrazeFeedFragment$$ExternalSyntheticLambda3`
import com.soldavo.android.braze.contentcards.SharedThreeArgumentClickListener
import o.com.soldavo.android.service.Framework
import o.com.soldavo.android.ui.util.`WindowUtils$$ExternalSyntheticLambda5`
import okhttp3.`Headers$Companion`
import com.soldavo.android.util.io.SharedCallbackListener

// View types: 0 is the header, 1 a track, 2 the footer
class MusicTitleDetailsUiDelegateTrackAdapter(val delegate: MusicTitleDetailsUiDelegate) :
    RecyclerView.Adapter<MusicTitleDetailsUiDelegateTrackViewHolder>() {

    /**
     * Tied to the delegate's activity; used for the header and for every track row.
     */
    val inflater: LayoutInflater = LayoutInflater.from(delegate.activity)
    /**
     * Built once in init and returned for every header request, so only one header holder ever
     * exists.
     */
    val headerView: MusicTitleDetailsUiDelegateTrackViewHolder
    /**
     * Likewise a single holder, wrapping a LinearLayout made in code.
     */
    val footerView: MusicTitleDetailsUiDelegateTrackViewHolder

    init {
        // Inflated against recyclerView for its layout parameters but not attached (false);
        // RecyclerView attaches it when the holder is shown.
        val header = inflater.inflate(R.layout.music_title_details_header, delegate.recyclerView, false)
        val headerContainer = header.findViewById<View>(R.id.header_container)
        val mainContainer = header.findViewById<LinearLayout>(R.id.main_container)
        val coverArt = header.findViewById<ThumbnailImageView>(R.id.cover_art)
        // The download button is created in code rather than taken from the header layout; giving
        // it the id download_button below is what lets onBindViewHolder find it again.
        val downloadButton = SemiboldTextView(delegate.activity)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height of its content.
        header.layoutParams = ViewGroup.LayoutParams(-1, -2)
        // The cover-art sash is shown only for demo titles.
        coverArt.setSashVisible(delegate.title.isDemo)
        coverArt.setOnBitmapDrawableLoadedListener(`WindowUtils$$ExternalSyntheticLambda5`(headerContainer, 2))
        val imageLoader = Framework.instance.imageLoader
        val activity = delegate.activity
        // Casts the loader field to BaseImageLoader; any other type there would throw
        // ClassCastException.
        val loader = imageLoader.`val$accum` as BaseImageLoader
        loader.with(activity)
        val artKey = delegate.title.artKey
        // Loads the cover art from the URL the device configuration builds from artKey, falling
        // back to icon_large if loading fails.
        loader.load(delegate.deviceConfiguration.getMusicCoverArt(artKey)).error(R.drawable.icon_large).into(coverArt)
        header.findViewById<TextView>(R.id.title).text = delegate.title.title
        setAccessibilityHeadingRole(header.findViewById<View>(R.id.title))
        val artist = header.findViewById<TextView>(R.id.artist)
        delegate.populateArtist(artist)
        header.findViewById<TextView>(R.id.title_info).text = delegate.title.titleInfo
        // Visibility 0 is View.VISIBLE; the parental advisory view is only ever switched on here,
        // never off.
        if (delegate.title.isPa) {
            header.findViewById<View>(R.id.parental_advisory).visibility = 0
        }
        val favoriteButton = header.findViewById<FavoriteButton>(R.id.favorite)
        // Signed-out users get no favorite button (8 is View.GONE); otherwise the button starts in
        // the title's current favorite state.
        if (delegate.unauthenticated) {
            favoriteButton.visibility = 8
        } else {
            favoriteButton.initialize(SharedCallbackListener(8, delegate), delegate.title.isFavorite)
        }
        val shareButton = header.findViewById<View>(R.id.share)
        setAccessibilityRoleButton(shareButton, null)
        if (delegate.unauthenticated) {
            shareButton.visibility = 8
        } else {
            // Lambda6 with id 5 calls delegate.share().
            shareButton.setOnClickListener(MusicTitleDetailsUiDelegateLambda6(delegate, 5))
        }
        // Gravity 1 centers the text horizontally.
        downloadButton.gravity = 1
        downloadButton.id = R.id.download_button
        setAccessibilityRoleButton(downloadButton, null)
        downloadButton.isClickable = true
        // Visible only to signed-in users; onBindViewHolder may later hide or relabel it.
        downloadButton.visibility = if (!delegate.unauthenticated) 0 else 8
        mainContainer.addView(downloadButton)
        // The same updateLendingMessage call runs again on every header bind, there with the whole
        // header group instead of mainContainer.
        delegate.uiBuilder.updateLendingMessage(delegate.title, mainContainer, delegate, delegate.unauthenticated)
        delegate.uiBuilder.addOverlay(delegate.title.overlay, mainContainer)
        delegate.uiBuilder.addMarketingText(delegate.title.marketingText, mainContainer)
        headerView = MusicTitleDetailsUiDelegateTrackViewHolder(delegate, header)

        val footer = LinearLayout(delegate.activity)
        footer.layoutParams = ViewGroup.LayoutParams(-1, -2)
        footer.orientation = 1
        // The bottom padding is 40 times the device density, for example 120 pixels at density 3.
        footer.setPadding(0, 0, 0, delegate.deviceConfiguration.density * 40)
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO: the footer container itself is skipped by
        // accessibility services, though its children are not.
        footer.importantForAccessibility = 2
        val controller = delegate.controller
        // Tapping an artist or a publisher in the footer forwards the chosen item to the
        // controller.
        delegate.uiBuilder.addArtists(
            delegate.fragment.fragmentHost, delegate.title, footer, R.string.artists_label,
            Consumer<ContentArtist> { artistItem -> controller.onArtistSelected(artistItem) }
        )
        val publisherController = delegate.controller
        delegate.uiBuilder.addPublisher(
            delegate.fragment.fragmentHost, delegate.title, footer,
            Consumer<Publisher> { publisher -> publisherController.onPublisherSelected(publisher) }
        )
        `Headers$Companion`.addGenres(
            delegate.fragment.fragmentHost, footer, delegate.title.genres,
            delegate.controller::onGenreSelected
        )
        delegate.uiBuilder.addAlsoBorrowedTitles(delegate.fragment.fragmentHost, delegate.title.alsoBorrowed, footer)
        delegate.uiBuilder.addRelatedTitles(delegate.fragment.fragmentHost, delegate.title.related, footer)
        // The report-error entry is added only for signed-in users.
        if (!delegate.unauthenticated) {
            delegate.uiBuilder.addReportError(
                delegate.fragment.fragmentHost, delegate.title, footer,
                `BrazeFeedFragment$$ExternalSyntheticLambda3`(6, delegate)
            )
        }
        footerView = MusicTitleDetailsUiDelegateTrackViewHolder(delegate, footer)
    }

    override fun getItemCount(): Int {
        // One row per segment plus header and footer: 10 segments give 12 items, and an empty
        // segment list still gives 2, with the header at 0 and the footer at 1.
        return delegate.content.segments.size + 2
    }

    override fun getItemViewType(position: Int): Int {
        // With 3 segments itemCount is 5, so position 0 is type 0, position 4 is type 2, and
        // positions 1 to 3 are type 1.
        return if (position == 0) 0 else if (position == itemCount - 1) 2 else 1
    }

    override fun onBindViewHolder(holder: MusicTitleDetailsUiDelegateTrackViewHolder, position: Int) {
        // Header binding rereads every piece of delegate state it shows, so rebinding position 0
        // refreshes buttons and progress after that state changes.
        if (position == 0) {
            val group = holder.itemView as ViewGroup
            val actionButton = group.findViewById<TextView>(R.id.action_button)
            val downloadButton = group.findViewById<TextView>(R.id.download_button)
            setAccessibilityRoleButton(actionButton, null)
            // The last argument is the inverse of estEnabled.
            delegate.uiBuilder.updateTitleDetailsAvailabilityLabel(
                group.findViewById<TextView>(R.id.availability_label),
                delegate.content.licenseType, delegate.content.lendingStatus,
                delegate.content.holdRecord, !delegate.estEnabled
            )
            delegate.updateActionButton(actionButton)
            delegate.updateTitleRatingViews(
                group.findViewById<SimpleRatingBar>(R.id.rating_bar),
                group.findViewById<TextView>(R.id.rating_label)
            )
            delegate.uiBuilder.updateLendingMessage(delegate.title, group, delegate, delegate.unauthenticated)
            // Everything below is skipped for signed-out users, whose favorite and download
            // buttons were already hidden in init.
            if (!delegate.unauthenticated) {
                group.findViewById<FavoriteButton>(R.id.favorite).setFavorited(delegate.title.isFavorite)
                // The download button follows a chain: content that is not borrowed hides it; a
                // running download shows processing or download percent; a finished download shows
                // the downloaded state; otherwise license, status and kind choose between a
                // download action, a bundle message, a streaming-only message or hiding.
                if (isBorrowed(delegate.content)) {
                    if (delegate.downloading) {
                        // A positive processing percentage takes precedence over the download
                        // percentage.
                        if (delegate.processingPercentage > 0) {
                            delegate.uiBuilder.decorateDownloadButtonWithProcessingPercent(
                                downloadButton, delegate.processingPercentage, true
                            )
                        } else {
                            // For downloadingPercentage 42 this announces "42%", a newline and the
                            // cancel-download text; the button gets Lambda6 with id 6, which
                            // cancels the download.
                            val percent = "${delegate.downloadingPercentage}%\n"
                            announceForAccessibility(
                                delegate.accessibilityProgress,
                                percent + delegate.activity.getString(R.string.cancel_download_description)
                            )
                            delegate.uiBuilder.decorateDownloadButtonWithDownloadPercent(
                                downloadButton, delegate.downloadingPercentage, true,
                                MusicTitleDetailsUiDelegateLambda6(delegate, 6)
                            )
                        }
                    } else if (delegate.downloaded) {
                        delegate.uiBuilder.setDownloadButtonAsDownloaded(
                            downloadButton, true,
                            SharedThreeArgumentClickListener(delegate, downloadButton, actionButton, 6)
                        )
                    } else {
                        if (isDownloadable(delegate.content)) {
                            // Status BORROWED, or a COMIC or EBOOK kind, gets the download action;
                            // any other status shows the bundle message when it is
                            // BORROWED_IN_BUNDLE and hides the button otherwise.
                            if (delegate.content.lendingStatus != LendingStatus.BORROWED
                                && delegate.content.kindName != KindName.COMIC
                                && delegate.content.kindName != KindName.EBOOK
                            ) {
                                if (delegate.content.lendingStatus == LendingStatus.BORROWED_IN_BUNDLE) {
                                    `Headers$Companion`.setBundleTitleDownloadsDisabledMessage(downloadButton)
                                } else {
                                    downloadButton.visibility = 8
                                }
                            } else {
                                delegate.uiBuilder.setDownloadButtonAsDownload(
                                    downloadButton, true,
                                    `ShortNewsCardView$$ExternalSyntheticLambda0`(28, downloadButton, delegate)
                                )
                                // Set explicitly because the header holder is shared, and an
                                // earlier bind may have left this same button GONE.
                                downloadButton.visibility = 0
                            }
                        } else if (delegate.content.lendingStatus == LendingStatus.BORROWED_IN_BUNDLE) {
                            `Headers$Companion`.setBundleTitleDownloadsDisabledMessage(downloadButton)
                        } else {
                            `Headers$Companion`.innerSetStreamingOnlyDownloadButton(
                                downloadButton, R.string.title_streaming_only_license_message
                            )
                        }
                    }
                    // Renew progress is drawn after the download decision, and only for borrowed
                    // content.
                    if (delegate.renewing) {
                        delegate.uiBuilder.updateLegacyRenewProgressForTitleDetails(group, delegate.renewingPercentage)
                    }
                } else {
                    downloadButton.visibility = 8
                }
            }
        } else if (position == itemCount - 1) {
            // Binding the footer passes its LinearLayout to addAlsoBorrowedTitles along with the
            // title's alsoBorrowed list.
            delegate.uiBuilder.addAlsoBorrowedTitles(
                delegate.fragment.fragmentHost, delegate.title.alsoBorrowed,
                footerView.itemView as LinearLayout
            )
        } else {
            // Position 0 is the header, so tracks start at index position - 1
            val index = position - 1
            // Only positions 1 to itemCount - 2 reach here, so index runs from 0 to segments.size
            // - 1.
            val segment = delegate.content.segments[index]
            holder.itemView.tag = index
            setAccessibilityCollectionItemInfo(index, holder.itemView)
            // The shown track number is the one-based position: index 0 displays 1.
            holder.trackNumber?.text = position.toString()
            holder.trackName?.text = segment.name
            holder.trackLength?.text = segment.formattedLength
            // The constraint layout and the whole row get the same description, built from
            // position, name and length.
            holder.constraintLayout?.contentDescription = delegate.activity.getString(
                R.string.track_item_description, position, segment.name, segment.formattedLength
            )
            // The ?. skips this when the holder has no listener.
            holder.listener?.trackIndex = index
            holder.itemView.contentDescription = delegate.activity.getString(
                R.string.track_item_description, position, segment.name, segment.formattedLength
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicTitleDetailsUiDelegateTrackViewHolder {
        val holder: MusicTitleDetailsUiDelegateTrackViewHolder
        // Only track rows inflate a new view; header and footer requests return the holders built
        // in init, so RecyclerView always receives the same instance for each.
        if (viewType != 0) {
            if (viewType != 2) {
                val view = inflater.inflate(R.layout.track_list_item, parent, false)
                holder = MusicTitleDetailsUiDelegateTrackViewHolder(delegate, view)
            } else {
                holder = footerView
            }
        } else {
            holder = headerView
        }
        return holder
    }
}
