/*
 * Shows one suggested title as a card inside a chat response and forwards taps on it to a
 * PromptCardActionCallback. Construction runs in declaration order. The first init block inflates
 * the bubble layout, the property initializers then look up its children, and the second init
 * block sizes the action button, thumbnail and image container. Each call to setPromptTitle fills
 * in the text, rating, thumbnail, overlay, kind, favorite state, status message, availability
 * label and action button. The status used for the button label, its background and the
 * availability label comes from the title, or from its first episode for television.
 * setPromptTitle also stores the title and list position, which the click listeners read when a
 * tap happens.
 */
package com.soldavo.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.soldavo.android.R
import com.soldavo.android.bean.ChatMessage.ResponseTitle
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.LendingStatus
import com.soldavo.android.bean.LicenseType
import com.soldavo.android.bean.RefreshableChatAttributes
import com.soldavo.android.ui.widget.SimpleRatingBar
import com.soldavo.android.util.DateUtil
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.util.UIBuilder
import com.soldavo.android.bean.v4.HoldStatus
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.util.getIconResourceIdForKind
import com.soldavo.android.util.setThumbnailHeightForOverlay

/**
 * Card view built in code with a callback that receives favorite, action and card taps.
 * isPPUOnlyUser is kept so that every bind hides the availability label and license icon for such
 * users.
 */
class PromptTitleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    private val callback: PromptCardActionCallback,
    private val isPPUOnlyUser: Boolean
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Read once at construction; used for the thumbnail width and for the tablet check in the
     * second init block.
     */
    private val deviceConfiguration: DeviceConfiguration = Framework.deviceConfiguration
    private val thumbnailWidth: Int = deviceConfiguration.getThumbnailWidth()
    /**
     * Every card uses the EBOOK thumbnail height, whatever the title's kind, both for the initial
     * size and for the overlay height adjustment.
     */
    private val thumbnailHeight: Int = KindName.EBOOK.thumbnailHeight

    /**
     * Binds the card to one response title; it can be called again to show a different title on
     * the same view. It reads the list attributes through title.refreshableAttributes and falls
     * back to them when a television title has no episodes.
     */
    fun setPromptTitle(chatMessage: ResponseTitle, itemPosition: Int) {
        // Must come first, because the later lines and both click listeners read the title
        // property rather than the chatMessage parameter.
        this.title = chatMessage
        shortDescription.text = chatMessage.text
        bookTitle.text = title.title
        val refreshableAttributes: RefreshableChatAttributes = chatMessage.refreshableAttributes
        ratingBar.rating = refreshableAttributes.weightedAverage
        ratingCount.text = Framework.getString(R.string.rating_count, refreshableAttributes.totalCount)
        // Stored in a field so that the listeners report the position from the latest bind, not
        // the one current when the listener was created.
        this.itemPosition = itemPosition

        var authorText: String
        var status: LendingStatus
        val isFavorite = refreshableAttributes.isFavorite

        setupFavoriteButton(chatMessage, isFavorite)
        setupMessageView(refreshableAttributes)

        // The thumbnail URL is built from the title's art key by the device configuration and
        // loaded asynchronously into the thumbnail view.
        var thumbnailUrl = Framework.deviceConfiguration.getThumbnail(title.artKey)
        Framework.imageLoader.with(context).load(thumbnailUrl).into(thumbnail)

        // When there is no overlay the label is simply hidden. An overlay whose name is null
        // becomes an empty string, so setOverlayLabel hides the label and resets the thumbnail
        // height.
        val overlay = title.overlay
        if (overlay != null) {
            setOverlayLabel(overlay.name.orEmpty(), overlay.foreColor, overlay.backColor)
        } else {
            overlayLabel.visibility = View.GONE
        }

        // Sets the same value setupFavoriteButton already applied from isFavorite.
        favorite.isSelected = isFavorite

        kindLabel.text = title.kindName
        val kindName = KindName.fromString(title.kindName)
        kindIcon.setImageResource(getIconResourceIdForKind(kindName))

        // Only the EST license type gets the flex-borrow icon. Any other value, null included,
        // shows the instant-borrow icon.
        availabilityIcon.setImageResource(
            if (LicenseType.EST == title.licenseType) R.drawable.ic_flex_borrow else R.drawable.ic_instant_borrow
        )

        // For television, the status and the author line come from the first episode when there is
        // one. For example, a first episode with seasonNumber 2 formats the season prefix with 2
        // and the episode label followed by "1". A seasonNumber of 0 leaves just the episode label
        // followed by "1".
        if (title.kindName == "TELEVISION") {
            val refreshableTvEpisodesAttributes = title.refreshableAttributes

            if (refreshableTvEpisodesAttributes.episodes.isNotEmpty()) {
                // Episode elements must be PromptEpisode; any other type makes this cast throw at
                // bind time.
                val activeEpisode = refreshableTvEpisodesAttributes.episodes[0] as com.soldavo.android.bean.PromptEpisode

                var lastWatchedIndexTV = context.getString(R.string.episode_label) + "1"
                if (activeEpisode.seasonNumber > 0) {
                    lastWatchedIndexTV = context.getString(
                        R.string.chat_tv_season_prefix,
                        activeEpisode.seasonNumber, lastWatchedIndexTV
                    )
                }

                authorText = lastWatchedIndexTV
                status = activeEpisode.status
            } else {
                authorText = title.artistName
                status = refreshableAttributes.status
            }
        } else {
            authorText = title.artistName
            status = refreshableAttributes.status
        }

        // The label here and the background below are both derived from the same status, so the
        // two always describe one state.
        actionButton.text = getActionLabel(title, status)
        // The status is captured as a local when the listener is created, while the title and
        // position are read from the fields at tap time.
        actionButton.setOnClickListener {
            callback.onAction(status, title, this.itemPosition)
        }

        actionButton.setBackgroundResource(getActionButtonColor(status, title))

        availabilityLabel.let {
            updateAvailabilityLabel(
                isPPUOnlyUser,
                it,
                title.licenseType,
                status,
                refreshableAttributes.holdStatus,
                refreshableAttributes.hasHoldRecord
            )
        }

        author.text = authorText

        // Passes the chatMessage parameter, which is the same object stored in the title field
        // during this bind.
        cardContainer.setOnClickListener {
            callback.onTitleClick(chatMessage, this.itemPosition)
        }
    }

    /**
     * Picks the light bubble when the action is not immediately usable and the primary bubble
     * otherwise. The light bubble goes to bundled or denied borrows, holds not yet reserved,
     * requested titles, requests already requested or denied, unavailable titles and any other
     * status with a denied hold. For example, HELD with RESERVED gets primary, matching the borrow
     * label that getActionLabel gives it.
     */
    private fun getActionButtonColor(status: LendingStatus, title: ResponseTitle): Int {
        return when (status) {
            LendingStatus.BORROWED, LendingStatus.BORROWED_IN_BUNDLE -> {
                if (title.bundledBingepass || HoldStatus.DENIED == title.refreshableAttributes.holdStatus) {
                    R.drawable.bubble_bg_primary_light
                } else {
                    R.drawable.bubble_bg_primary
                }
            }

            LendingStatus.HELD -> {
                val holdStatus = title.refreshableAttributes.holdStatus

                if (HoldStatus.RESERVED == holdStatus) {
                    R.drawable.bubble_bg_primary
                } else {
                    R.drawable.bubble_bg_primary_light
                }
            }

            LendingStatus.REQUESTED -> {
                R.drawable.bubble_bg_primary_light
            }

            LendingStatus.REQUEST -> {
                val holdStatus = title.refreshableAttributes.holdStatus

                if (HoldStatus.REQUESTED == holdStatus || HoldStatus.DENIED == holdStatus) {
                    R.drawable.bubble_bg_primary_light
                } else {
                    R.drawable.bubble_bg_primary
                }
            }

            LendingStatus.NOT_AVAILABLE -> {
                R.drawable.bubble_bg_primary_light
            }

            else -> {
                if (HoldStatus.DENIED == title.refreshableAttributes.holdStatus) {
                    R.drawable.bubble_bg_primary_light
                } else {
                    R.drawable.bubble_bg_primary
                }
            }
        }

    }

    /**
     * Maps the status, refined by hold status, kind and progress, to the button text. Any status
     * without a branch, such as COMING_SOON_HELD or NONE, gets an empty label.
     */
    private fun getActionLabel(title: ResponseTitle, status: LendingStatus): String {
        return when (status) {
            LendingStatus.BORROW, LendingStatus.NOT_AVAILABLE -> {
                context.getString(R.string.borrow_label)
            }

            LendingStatus.HELD -> {
                // Only a reserved hold can be borrowed now; SUSPENDED and every other hold status
                // show the waiting text.
                val holdStatus = title.refreshableAttributes.holdStatus
                when (holdStatus) {
                    HoldStatus.RESERVED -> {
                        context.getString(R.string.borrow_label)
                    }

                    HoldStatus.SUSPENDED -> {
                        context.getString(R.string.waiting_hold_availability_label)
                    }

                    else -> {
                        context.getString(R.string.waiting_hold_availability_label)
                    }
                }
            }

            LendingStatus.BORROWED, LendingStatus.BORROWED_IN_BUNDLE -> {
                // The order of checks matters. A BINGEPASS title shows play even when it has
                // progress, because the percentComplete check comes later. For other kinds,
                // percentComplete 40 gives resume, while 0 gives read for EBOOK or COMIC and play
                // for the rest.
                val kindName = title.kindName
                if (kindName == "BINGEPASS" && title.bundledBingepass) {
                    context.getString(R.string.borrowed_availability_label)
                } else if (kindName == "BINGEPASS") {
                    context.getString(R.string.play_label)
                } else if (title.refreshableAttributes.percentComplete != 0) {
                    context.getString(R.string.resume_label)
                } else if (kindName == "EBOOK" || kindName == "COMIC") {
                    context.getString(R.string.read_label)
                } else {
                    context.getString(R.string.play_label)
                }
            }

            LendingStatus.HOLD, LendingStatus.COMING_SOON -> {
                context.getString(R.string.hold_label)
            }

            // Kept in step with getActionButtonColor, where the same REQUESTED or DENIED hold gets
            // the light background.
            LendingStatus.REQUEST -> {
                val holdStatus = title.refreshableAttributes.holdStatus
                if (HoldStatus.REQUESTED == holdStatus || HoldStatus.DENIED == holdStatus) {
                    context.getString(R.string.requested_availability_label)
                } else {
                    context.getString(R.string.request_label)
                }
            }

            LendingStatus.REQUESTED -> {
                context.getString(R.string.requested_availability_label)
            }

            else -> {
                ""
            }
        }
    }

    /**
     * A non-empty text shows the label with the given color ints and has the thumbnail height
     * adjusted for the overlay. An empty text hides the label and restores the thumbnail height,
     * so a rebound card never keeps a stale overlay size.
     */
    private fun setOverlayLabel(text: String, textColor: Int, backgroundColor: Int) {
        if (text.isNotEmpty()) {
            overlayLabel.visibility = View.VISIBLE
            overlayLabel.text = text
            overlayLabel.setTextColor(textColor)

            overlayLabel.setBackgroundColor(backgroundColor)
            setThumbnailHeightForOverlay(thumbnail, thumbnailHeight, true)
        } else {
            overlayLabel.visibility = View.GONE
            setThumbnailHeightForOverlay(thumbnail, thumbnailHeight, false)
        }
    }

    /**
     * Icon, tint and content description all follow the selected state. The description names the
     * action a tap performs, so a favorited title reads as unfavorite.
     */
    private fun setupFavoriteButton(title: ResponseTitle, isFavorite: Boolean) {
        favorite.isSelected = isFavorite
        if (favorite.isSelected) {
            favorite.setImageResource(R.drawable.ic_favorite)
            favorite.contentDescription = context.getString(R.string.action_unfavorite)
            favorite.setColorFilter(ContextCompat.getColor(context, R.color.chat_assistant_favorite))
        } else {
            favorite.setImageResource(R.drawable.ic_favorite_outline)
            favorite.contentDescription = context.getString(R.string.action_favorite)
            favorite.setColorFilter(ContextCompat.getColor(context, R.color.chat_assistant_bubble_text))
        }

        // The tap only notifies the callback; the icon changes only when setPromptTitle is called
        // again with new attributes.
        favorite.setOnClickListener {
            callback.onFavoriteToggled(title)
        }
    }

    /**
     * Starts visible, and only the final branch hides it. The requested, reserved, denied and
     * approved branches write no text when their date is null, so the view stays visible with its
     * previous text.
     */
    private fun setupMessageView(refreshableAttributes: RefreshableChatAttributes) {
        messageView.visibility = View.VISIBLE
        val status = refreshableAttributes.status

        if (status == LendingStatus.HOLD) {
            var message: String

            // Zombie holds take precedence over holds per copy. For example, zombieHolds 1 gives
            // the single message, 3 gives the plural message with 3, and 0 falls through to
            // holdsPerCopy.
            val zombies = refreshableAttributes.zombieHolds
            if (zombies > 0) {
                message = if (zombies == 1) {
                    context.getString(R.string.single_waiting_zombie_hold_message)
                } else {
                    context.getString(R.string.multiple_waiting_zombie_hold_message, zombies)
                }
            } else {
                val holdsPerCopy = refreshableAttributes.holdsPerCopy
                // For example, holdsPerCopy 2 gives the plural message, 1 gives the single one,
                // and 0 or less says the user would be next in line.
                if (holdsPerCopy > 1) {
                    message = context.getString(R.string.multiple_waiting_hold_message, holdsPerCopy)
                } else if (holdsPerCopy == 1) {
                    message = context.getString(R.string.single_waiting_hold_message)
                } else {
                    message = context.getString(R.string.would_be_next_in_line_message)
                }
            }

            messageView.text = message
        } else if (status == LendingStatus.REQUESTED) {
            val requestStart = refreshableAttributes.requestStart
            if (requestStart != null) {
                messageView.text = context.getString(R.string.title_requested_date_message, requestStart)
            }
        } else if (status == LendingStatus.NOT_AVAILABLE) {
            messageView.setText(R.string.unavailable_lending_message)
        } else if (refreshableAttributes.hasHoldRecord) {
            val holdStatus = refreshableAttributes.holdStatus

            if (HoldStatus.SNOOZED == holdStatus) {
                messageView.text = context.getString(R.string.snoozed_label)
            } else if (HoldStatus.RESERVED == holdStatus) {
                val reserveUntil = refreshableAttributes.reserveUntil
                if (null != reserveUntil) {
                    // Passes the reserve end as epoch milliseconds from Date.time to DateUtil for
                    // formatting.
                    messageView.text = DateUtil.getReservedHoldCardMessage(reserveUntil.time, true)
                }
            } else {
                val requestEnd = refreshableAttributes.requestEnd

                if (HoldStatus.DENIED == holdStatus) {
                    if (null != requestEnd) {
                        messageView.text = context.getString(R.string.title_request_denied_date_message, requestEnd)
                    }
                } else if (HoldStatus.APPROVED == holdStatus) {
                    if (null != requestEnd) {
                        messageView.text = context.getString(R.string.title_request_approved_date_message, requestEnd)
                    }
                } else if (HoldStatus.SUSPENDED == holdStatus) {
                    messageView.text = context.getString(R.string.suspended_label)
                } else {
                    // The fallback for hold statuses without their own message; the text is built
                    // from the hold position and the position per copy.
                    messageView.text = UIBuilder.createHoldPositionString(
                        this.context, refreshableAttributes.zombie,
                        refreshableAttributes.holdPosition,
                        refreshableAttributes.holdPositionPerCopy
                    )
                }
            }
        } else {
            messageView.visibility = View.GONE
        }
    }

    /**
     * Sets both the visible text and a separate spoken description. The availabilityLabel
     * parameter shadows the field of the same name. The lending status decides when there is no
     * hold record, and the hold status decides when there is one.
     */
    private fun updateAvailabilityLabel(
        isPPUOnlyUser: Boolean,
        availabilityLabel: TextView?,
        licenseType: LicenseType?,
        lendingStatus: LendingStatus?,
        holdStatus: HoldStatus?,
        hasHoldRecord: Boolean
    ) {
        if (null == availabilityLabel) {
            return
        }

        // PPU-only users get neither the label nor the license icon; nothing else in this method
        // runs for them.
        if (isPPUOnlyUser) {
            availabilityLabel.visibility = View.GONE
            availabilityIcon.visibility = View.GONE
            return
        }

        if (!hasHoldRecord) {
            if (LendingStatus.BORROWED === lendingStatus
                || LendingStatus.BORROWED_IN_BUNDLE === lendingStatus
            ) {
                availabilityLabel.setText(R.string.borrowed_availability_label)
                availabilityLabel.contentDescription =
                    context.getString(R.string.borrowed_availability_content_description)
            } else if (LendingStatus.HOLD === lendingStatus) {
                availabilityLabel.setText(R.string.hold_availability_label)
                availabilityLabel.contentDescription =
                    context.getString(R.string.hold_availability_content_description)
            } else if (LendingStatus.REQUEST === lendingStatus) {
                availabilityLabel.setText(R.string.request_availability_label)
                availabilityLabel.contentDescription =
                    context.getString(R.string.request_availability_content_description)
            } else if (LendingStatus.REQUESTED === lendingStatus) {
                availabilityLabel.setText(LendingStatus.REQUESTED.getStringId())
                availabilityLabel.contentDescription =
                    context.getString(R.string.requested_availability_content_description)
            } else if (LendingStatus.COMING_SOON === lendingStatus
                || LendingStatus.COMING_SOON_HELD === lendingStatus
                || LendingStatus.COMING_SOON_NOT_AVAILABLE === lendingStatus
            ) {
                availabilityLabel.setText(R.string.coming_soon_availability_label)
                availabilityLabel.contentDescription =
                    context.getString(R.string.coming_soon_availability_content_description)
            } else if (LendingStatus.NOT_AVAILABLE === lendingStatus || LendingStatus.NONE === lendingStatus) {
                availabilityLabel.setText(R.string.unavailable_availability_label)
                availabilityLabel.contentDescription =
                    context.getString(R.string.unavailable_availability_content_description)
            } else if (LendingStatus.HELD === lendingStatus) {
                availabilityLabel.setText(R.string.waiting_hold_availability_label)
                availabilityLabel.contentDescription = context.getString(R.string.waiting_hold_availability_label)
            } else {
                val contentDescriptionResId = if (LicenseType.EST == licenseType) {
                    R.string.flex_borrow_available_content_description
                } else {
                    R.string.instant_borrow_available_content_description
                }
                availabilityLabel.setText(R.string.available_availability_label)
                availabilityLabel.contentDescription = context.getString(contentDescriptionResId)
            }
        } else if (HoldStatus.APPROVED === holdStatus) {
            availabilityLabel.setText(R.string.approved_availability_label)
            availabilityLabel.contentDescription =
                context.getString(R.string.approved_availability_content_description)
        } else if (HoldStatus.WAITING === holdStatus || HoldStatus.SUSPENDED === holdStatus) {
            availabilityLabel.setText(R.string.waiting_hold_availability_label)
            availabilityLabel.contentDescription = context.getString(R.string.waiting_hold_availability_label)
        } else if (HoldStatus.REQUESTED === holdStatus) {
            availabilityLabel.setText(LendingStatus.REQUESTED.getStringId())
            availabilityLabel.contentDescription =
                context.getString(R.string.requested_availability_content_description)
        } else if (HoldStatus.DENIED === holdStatus) {
            availabilityLabel.setText(R.string.denied_availability_label)
            availabilityLabel.contentDescription =
                context.getString(R.string.denied_availability_content_description)
        } else if (HoldStatus.RESERVED === holdStatus) {
            availabilityLabel.setText(R.string.waiting_hold_availability_label)
            availabilityLabel.contentDescription =
                context.getString(R.string.reserved_availability_content_description)
        }
    }

    // Inflate the content first so the view lookups below can find their children
    init {
        // Default size for this card itself; a parent that sets its own layout params replaces
        // these.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        // Inflating with attachToRoot false still uses this view to build the root's layout params
        // from the XML, and then addView attaches it.
        val view = LayoutInflater.from(context).inflate(R.layout.chat_assistant_content_bubble, this, false)
        addView(view)
    }

    /**
     * These initializers run after the first init block because they are declared after it, so the
     * lookups find the inflated children.
     */
    private val shortDescription: TextView = findViewById(R.id.short_description)
    private val bookTitle: TextView = findViewById(R.id.book_title)
    private val author: TextView = findViewById(R.id.author)
    private val ratingBar: SimpleRatingBar = findViewById(R.id.rating_bar)
    private val ratingCount: TextView = findViewById(R.id.rating_count)
    /**
     * The status message is shown in the view whose id is waitlist_count.
     */
    private val messageView: TextView = findViewById(R.id.waitlist_count)
    private val actionButton: TextView = findViewById(R.id.action_button)
    private val favorite: ImageView = findViewById(R.id.favorite)
    private val thumbnail = findViewById<ThumbnailImageView>(R.id.thumbnail)
    private var kindLabel: TextView = findViewById(R.id.kind_label)
    private var kindIcon: ImageView = findViewById(R.id.kind_icon)
    private var availabilityLabel: TextView = findViewById(R.id.availability_label)
    private var availabilityIcon: ImageView = findViewById(R.id.license_icon)
    private val overlayLabel: TextView = findViewById(R.id.overlay_label)
    /**
     * Declared nullable and accessed with safe calls below, so the layout may leave out this
     * container.
     */
    private val imageContainer: View? = findViewById(R.id.image_container)
    private val cardContainer: ConstraintLayout = findViewById(R.id.card_container)
    /**
     * setPromptTitle assigns this; the listeners only read it at tap time after that.
     */
    private lateinit var title: ResponseTitle
    private var itemPosition = 0

    init {
        // Tablets use a fixed, wider action button
        if (!deviceConfiguration.isSmartphone(true)) {
            val buttonWidth =
                resources.getDimensionPixelSize(R.dimen.chat_assistant_action_button_tablet)

            // Reassigning layoutParams, rather than only changing the width, makes the view
            // request a new layout with the tablet width.
            val params = actionButton.layoutParams
            params.width = buttonWidth
            actionButton.layoutParams = params
        }

        // The thumbnail params are changed in place without reassignment; this runs during
        // construction, before the first layout pass reads them.
        val imageParams = thumbnail?.layoutParams
        imageParams?.width = thumbnailWidth
        imageParams?.height = thumbnailHeight
        thumbnail?.setOnBitmapDrawableLoadedListener(thumbnail.createBackgroundLoader())

        val imageContainerParams = imageContainer?.layoutParams
        // The container is the thumbnail width plus one border on each side. For example, a
        // thumbnail width of 200 px and a border of 4 px give 208 px.
        imageContainerParams?.width = thumbnailWidth + 2 * resources.getDimensionPixelOffset(
            R.dimen.title_item_border_width
        )
    }
}
