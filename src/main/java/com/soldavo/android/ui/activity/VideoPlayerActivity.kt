/*
 * Runs full-screen video playback for the DashPlaybackData passed in the launch intent. The
 * activity builds a VideoPlayerControllerImpl and then reacts to its callbacks: it toggles the
 * loading view, shows terms-of-use and connecting dialogs, reports errors and offers a caption
 * picker. onCreate sets up the toolbar, the secure-window flag and the controller-visibility
 * listener before it calls controller.onPageLoad. onResume and onPause forward onActive and
 * onInactive, so the controller follows the lifecycle. The caption overlay is built when captions
 * are reported and stored, and it is only attached to the content view when the subtitle menu item
 * is chosen.
 */
package com.soldavo.android.ui.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.snackbar.Snackbar
import com.soldavo.android.R
import com.soldavo.android.bean.WebContent
import com.soldavo.android.controller.VideoPlayerController
import com.soldavo.android.controller.VideoPlayerControllerImpl
import com.soldavo.android.dash.DashPlaybackData
import com.soldavo.android.dash.Subtitle
import com.soldavo.android.util.displayConnectingDialog
import com.soldavo.android.util.intentForAccountLockedActivity
import com.soldavo.android.util.requestAccessibilityFocus
import com.soldavo.android.util.updateMaxLinesForHoopla

import com.soldavo.android.feature.termsofuse.DisplayTermsDialogsUseCase
import com.soldavo.android.ui.util.WindowUtils
import com.soldavo.android.util.OpenSansTypeface
import com.soldavo.android.ui.util.decorateOptionsMenu

class VideoPlayerActivity : AppCompatActivity(), VideoPlayerController.Callback {

    /**
     * Created in onCreate, and every callback and lifecycle method below reads it, so none of them
     * may run before onCreate.
     */
    private lateinit var controller: VideoPlayerController
    private lateinit var playbackData: DashPlaybackData
    /**
     * Assigned only in onCreateOptionsMenu, and onCaptionsAvailable writes to it, so the menu must
     * exist before captions are reported or the lateinit access throws.
     */
    private lateinit var subtitlesMenuItem: MenuItem

    private lateinit var loadingView: View
    private lateinit var playerView: PlayerView
    /**
     * Holds only the connecting dialog, so dismissDialog can close it before a new one replaces it
     * and when the activity pauses.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Stays null until onCaptionsAvailable runs; while it is null, choosing the subtitle menu item
     * shows a generic error instead.
     */
    private var subtitlesSettingsOverlay: View? = null

    /**
     * A lambda is passed instead of the manager itself, so supportFragmentManager is not read
     * while this field initializer runs.
     */
    private val displayTermsUseCase = DisplayTermsDialogsUseCase { supportFragmentManager }

    override fun hideTermsDialog() {
        displayTermsUseCase.clearDialogs()
    }

    override fun onBuffering() {
        loadingView.visibility = View.VISIBLE
    }

    override fun onBufferingComplete() {
        loadingView.visibility = View.GONE
    }

    /**
     * Example: subtitles [English, Spanish] with activeIndex 1 gives the rows [Off, English,
     * Spanish] with row 2 selected, and activeIndex -1 selects the Off row.
     */
    override fun onCaptionsAvailable(subtitles: List<Subtitle>, activeIndex: Int) {
        val adapterItems = mutableListOf<CharSequence>(getString(R.string.off_label))
        subtitles.forEach { caption -> adapterItems.add(caption.label) }
        // The first list entry is the "off" option, so caption indexes are shifted by one
        val activeItem = when (activeIndex) {
            -1 -> 0
            else -> activeIndex + 1
        }

        // Inflated without a parent, so the XML root layout params are dropped; they are set
        // explicitly below so that addContentView later fills the screen.
        val view = layoutInflater.inflate(
            R.layout.video_player_settings_overlay,
            null,
            false
        )
        view.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = CaptionLabelAdapter(this, adapterItems, activeItem) {
            onCaptionsToggled(subtitles, it)
        }

        // A null parent means the overlay is not on screen. Removing it brings back the player
        // controls that displaySubtitleSettings hid.
        view.findViewById<View>(R.id.close).setOnClickListener {
            val parent = view.parent
            if (parent != null) {
                (parent as ViewGroup).removeView(view)
                playerView.showController()
            }
        }

        val subtitleSettingsLabel = getString(R.string.subtitle_settings_label)
        val spannable = Spannable.Factory.getInstance()
            .newSpannable(subtitleSettingsLabel)
        // The span covers the whole label, from index 0 to its length.
        spannable.setSpan(
            BoldUnderlinedSpan(this),
            0,
            subtitleSettingsLabel.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        view.findViewById<TextView>(R.id.subtitle_settings).apply {
            text = spannable
            setOnClickListener {
                // Pauses playback before opening the system captioning settings. Style changes
                // made there are applied by updateCaptionStyles when onResume runs.
                controller.togglePlayback(false)
                startActivity(Intent(Settings.ACTION_CAPTIONING_SETTINGS))
            }
        }

        subtitlesMenuItem.isVisible = true
        // Each caption report builds a new overlay and replaces the stored one.
        subtitlesSettingsOverlay = view
    }

    override fun onCaptionsUnavailable() {

    }

    override fun onConnectingToRemoteDevice(deviceName: String) {
        // Closes any earlier dialog first so its reference is not overwritten while it is still
        // showing.
        dismissDialog()
        alertDialog = displayConnectingDialog(this, deviceName)
    }

    override fun onConnectedToRemoveDevice(
        connectedToRemoteDevice: Boolean,
        deviceName: String
    ) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_player_activity)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The target type is non-null, so a missing extra makes this cast throw.
        playbackData = intent.getSerializableExtra("EXTRA_VIDEO_PLAYBACK") as DashPlaybackData

        supportActionBar?.apply {
            // The bar starts hidden and is shown only while the player controls are visible.
            hide()
            setDisplayHomeAsUpEnabled(true)
            title = playbackData.title
        }

        controller = VideoPlayerControllerImpl(this, playbackData)
        if (controller.isScreenCaptureDisabled) {
            // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        playerView = findViewById(R.id.player_view)
        playerView.setControllerVisibilityListener { visibility ->
            when (visibility) {
                View.VISIBLE -> supportActionBar?.show()
                else -> {
                    supportActionBar?.hide()
                    // When the controls hide, the system bars are hidden again and keep-screen-on
                    // is reapplied.
                    restoreWindowSettings()
                }
            }
        }

        loadingView = findViewById(R.id.loading_view)

        // Called last, because its callbacks may touch playerView and loadingView, which are
        // assigned above.
        controller.onPageLoad()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu == null) {
            return false
        }

        decorateOptionsMenu(this, menu, menuInflater, controller.castInfoProvider)
        menuInflater.inflate(R.menu.video_player, menu)
        // Captured here so that onCaptionsAvailable can make it visible later.
        subtitlesMenuItem = menu.findItem(R.id.subtitle_settings)
        return true
    }

    override fun onDisplayTermsOfUse(termsDoc: WebContent) {
        displayTermsUseCase.showTermsOfUseDialog(
            termsDoc = termsDoc,
            onAccept = { controller.acceptTermsAndPlayContent(termsDoc) },
            onDeclineConfirmation = { controller.declineTermsOfUse(termsDoc) }
        )
    }

    override fun onGenericError(shouldHideDialog: Boolean) {
        if (shouldHideDialog) {
            // Clears the terms dialogs only when the caller asks for it; the snackbar is shown in
            // either case.
            displayTermsUseCase.clearDialogs()
        }

        val snackbar = Snackbar.make(
            playerView,
            playerView.resources.getText(R.string.generic_error),
            Snackbar.LENGTH_LONG
        )
        snackbar.updateMaxLinesForHoopla()
        // The OK action has an empty body and only gives the user a way to dismiss the snackbar.
        snackbar.setAction(android.R.string.ok) { }
        snackbar.show()
    }

    override fun onInitiatePlaybackFailed() {
        restoreWindowSettings()
    }

    override fun onIntentToStartPlayback(intent: Intent) {
        // Finishing after the launch keeps this activity from staying under the new one.
        startActivity(intent)
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onMultipleDeviceError(message: String?) {
        onPlaybackError(message)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item returns true, including items this method does not handle.
        if (item.itemId == android.R.id.home) {
            finish()
        } else if (item.itemId == R.id.subtitle_settings) {
            displaySubtitleSettings()
        }

        return true
    }

    override fun onPause() {
        super.onPause()
        dismissDialog()
        // Playback on a remote player closes the local screen, but the controller still gets
        // onInactive and the dialogs are cleared.
        if (controller.isPlaybackOnRemotePlayer) {
            finish()
        }

        controller.onInactive()
        displayTermsUseCase.clearDialogs()
    }

    override fun onPlaybackComplete() {
        finish()
    }

    override fun onPlaybackError(message: String?) {
        // A null or empty message falls back to the generic error text.
        if (message.isNullOrEmpty()) {
            Toast.makeText(this, R.string.generic_error, Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }

        finish()
    }

    override fun onPlayerInitialized(player: ExoPlayer) {
        playerView.player = player
    }

    override fun onResume() {
        super.onResume()
        controller.onActive(this)
        // Reapplied each time the activity returns to the front, together with the user's current
        // caption style.
        restoreWindowSettings()
        updateCaptionStyles()
    }

    override fun onTermsOfUseAlreadyAccepted() {
        displayTermsUseCase.showTermsAlreadyAcceptedDialog()
    }

    override fun onTermsOfUseRequired(showTermsIntro: Boolean, termsDoc: WebContent) {
        displayTermsUseCase.showTermsIntroDialog(
            isKidsMode = showTermsIntro,
            actionListener = { controller.reviewTermsOfUse(termsDoc) }
        )
    }

    override fun onUserAccountLocked() {
        finish()
        // The locked-account screen is started right after this activity is marked as finishing.
        startActivity(intentForAccountLockedActivity(this))
    }

    private fun dismissDialog() {
        // Any failure from dismiss is ignored, and the reference is cleared either way.
        try {
            alertDialog?.dismiss()
        } catch (t: Throwable) {

        }
        alertDialog = null
    }

    private fun displaySubtitleSettings() {
        val overlay = subtitlesSettingsOverlay
        if (overlay == null) {
            Toast.makeText(this, R.string.generic_error, Toast.LENGTH_SHORT).show()
            return
        }

        // The controls are hidden while the overlay covers the player, and the overlay's close
        // button shows them again.
        playerView.hideController()
        addContentView(overlay, overlay.layoutParams)
        // Moves accessibility focus to the overlay heading so screen readers announce the picker.
        requestAccessibilityFocus(overlay.findViewById(R.id.subtitle_heading))
    }

    private fun onCaptionsToggled(captions: List<Subtitle>, position: Int) {
        // Position 0 is the "off" entry; the rest map to captions[position - 1]
        when (position) {
            // Example: position 2 enables captions[1], the second caption.
            0 -> controller.disableCaptions()
            else -> controller.enableCaption(captions[position - 1])
        }
    }

    private fun restoreWindowSettings() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        WindowUtils.hideStatusAndNavigationBars(getWindow())
    }

    private fun updateCaptionStyles() {
        // Applies the system caption style and text size when a subtitle view exists.
        playerView.subtitleView?.setUserDefaultStyle()
        playerView.subtitleView?.setUserDefaultTextSize()
    }

    private class CaptionLabelViewHolder(
        view: View,
        val label: TextView,
        val check: View
    ) : RecyclerView.ViewHolder(view)

    /**
     * activeIndex is mutable: a tap moves the selection here, and the new value persists across
     * later rebinds.
     */
    private class CaptionLabelAdapter(
        val context: VideoPlayerActivity,
        val labels: List<CharSequence>,
        private var activeIndex: Int,
        val callback: (Int) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val inflater = LayoutInflater.from(context)

        override fun getItemCount(): Int {
            return labels.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = (holder as CaptionLabelViewHolder)
            viewHolder.label.text = labels[position]
            // Stores the tapped row, rebinds every row so that only it shows the check, then
            // reports the position to onCaptionsToggled.
            viewHolder.itemView.setOnClickListener {
                activeIndex = position
                notifyDataSetChanged()
                callback.invoke(position)
            }

            with(viewHolder.check) {
                if (position == activeIndex) {
                    visibility = View.VISIBLE
                    viewHolder.itemView.setBackgroundResource(R.drawable.thin_white_border_bg)
                    // The selected row's description puts the checked text before the label so the
                    // selection is spoken.
                    viewHolder.itemView.contentDescription =
                        context.getString(R.string.checked_content_description) + labels[position]
                } else {
                    visibility = View.GONE
                    // Row views are recycled, so the border and check must be cleared explicitly
                    // on rows that are not selected.
                    viewHolder.itemView.setBackgroundResource(0)
                    viewHolder.itemView.contentDescription = labels[position]
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            position: Int
        ): RecyclerView.ViewHolder {
            val view = inflater.inflate(R.layout.caption_list_item, parent, false)
            return CaptionLabelViewHolder(
                view = view,
                label = view.findViewById(R.id.label),
                check = view.findViewById(R.id.check)
            )
        }
    }

    /**
     * Draws the subtitle-settings link in white, underlined, with a transparent background and the
     * semibold Open Sans typeface.
     */
    class BoldUnderlinedSpan(activity: VideoPlayerActivity) : CharacterStyle() {
        val typeface: Typeface?

        init {
            val scope = OpenSansTypeface.getInstance(activity).semibold
            typeface = scope as Typeface
        }

        override fun updateDrawState(textPaint: TextPaint) {
            textPaint.color = Color.WHITE
            textPaint.bgColor = Color.TRANSPARENT
            textPaint.setTypeface(typeface)
            textPaint.isUnderlineText = true
        }

    }
}
