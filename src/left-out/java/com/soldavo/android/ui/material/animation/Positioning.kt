/*
 * Combines an object that satisfies three library interfaces with static helpers for other parts
 * of the app. As a Lottie keyframes wrapper it reports no keyframes over a 0-to-1 progress range.
 * As an ExoPlayer media DRM it reports no supported crypto type and refuses to open sessions. As a
 * Gson object constructor it produces fresh LinkedTreeMap instances. The companion adds a
 * byte-level binary search over a sorted, newline-separated list of dotted names, plus two methods
 * that rebuild every placed music or audiobook home-screen widget from a playlist item and a play
 * flag, keeping no state between calls.
 */
package com.soldavo.android.ui.material.animation

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.MediaDrmException
import android.widget.RemoteViews

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation
import com.airbnb.lottie.value.Keyframe
import com.bugsnag.android.Configuration
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.decoder.CryptoConfig
import com.google.android.exoplayer2.drm.DrmInitData
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.internal.ObjectConstructor
import com.soldavo.android.R
import com.soldavo.android.app.App
import com.soldavo.android.audio.PlaylistItem
import com.soldavo.android.bean.KindName
import com.soldavo.android.service.Framework
import com.soldavo.android.service.widget.AudioBookWidgetRemoteViewsService
import com.soldavo.android.service.widget.MusicWidgetRemoteViewsService
import com.soldavo.android.ui.activity.HeadlessBGRestrictionCheckActivity
import com.soldavo.android.ui.activity.MusicPlayerActivity
import com.soldavo.android.ui.appwidget.AudiobookPlayerAppWidgetProvider
import com.soldavo.android.ui.appwidget.MusicPlayerAppWidgetProvider
import com.soldavo.android.util.intentForAudioPlayer
import com.soldavo.android.util.intentForHomeActivity

import java.io.File
import java.nio.charset.StandardCharsets

/**
 * Holds no fields, so one instance can serve all three interface roles at once.
 */
class Positioning : BaseKeyframeAnimation.KeyframesWrapper<Any?>, ExoMediaDrm, ObjectConstructor<Any?> {
  /**
   * Does nothing, since openSession never produces a session id to close.
   */
  override fun closeSession(sessionId: ByteArray) {
  }

  override fun construct(): Any? {
    // Each call returns a new, empty map, so callers never share an instance.
    return LinkedTreeMap<Any?, Any?>(true)
  }

  override fun createCryptoConfig(sessionId: ByteArray): CryptoConfig {
    throw IllegalStateException()
  }

  override fun getCryptoType(): Int {
    // Returns the same unsupported type on every call, matching createCryptoConfig above, which
    // throws instead of building a config.
    return C.CRYPTO_TYPE_UNSUPPORTED
  }

  override fun getCurrentKeyframe(): com.airbnb.lottie.value.Keyframe<Any?> {
    throw IllegalStateException("not implemented")
  }

  /**
   * Together with the zero start delay below, this spans the full 0-to-1 range, while isEmpty
   * reports that the range holds no keyframes.
   */
  override fun getEndProgress(): Float {
    return 1.0f
  }

  override fun getKeyRequest(
    initData: ByteArray,
    schemeDatas: List<DrmInitData.SchemeData>?,
    keyType: Int,
    optionalParameters: HashMap<String?, String?>?
  ): ExoMediaDrm.KeyRequest {
    throw IllegalStateException()
  }

  override fun getProvisionRequest(): ExoMediaDrm.ProvisionRequest {
    throw IllegalStateException()
  }

  override fun getStartDelayProgress(): Float {
    return 0.0f
  }

  override fun isCachedValueEnabled(progress: Float): Boolean {
    throw IllegalStateException("not implemented")
  }

  override fun isEmpty(): Boolean {
    return true
  }

  override fun provideKeyResponse(sessionId: ByteArray, response: ByteArray): ByteArray {
    throw IllegalStateException()
  }

  override fun provideProvisionResponse(response: ByteArray) {
    throw IllegalStateException()
  }

  override fun queryKeyStatus(sessionId: ByteArray): Map<String, String>? {
    throw IllegalStateException()
  }

  /**
   * No resources or listeners are held, so there is nothing to release; a listener passed to
   * setOnEventListener is dropped and never called.
   */
  override fun release() {
  }

  override fun requiresSecureDecoder(
    mimeType: String?,
    sessionId: ByteArray
  ): Boolean {
    throw IllegalStateException()
  }

  override fun restoreKeys(sessionId: ByteArray, keySetId: ByteArray) {
    throw IllegalStateException()
  }

  override fun setOnEventListener(listener: ExoMediaDrm.OnEventListener?) {
  }

  @Throws(MediaDrmException::class)
  override fun openSession(): ByteArray {
    // Throws on every call, so no session exists for the session-based methods in this class;
    // apart from closeSession, each of them throws IllegalStateException.
    throw MediaDrmException("Attempting to open a session using a dummy ExoMediaDrm.")
  }

  override fun isValueChanged(progress: Float): Boolean {
    // Returns false for every progress value, consistent with isEmpty returning true.
    return false
  }

  companion object {
    /**
     * Binary search over newline-separated entries in [bytes] for an entry equal to the labels
     * of [labels] starting at [labelIndex], joined with '.'. Returns the matching entry or null.
     */
    @JvmStatic
    fun binarySearch(bytes: ByteArray, labels: Array<ByteArray>, labelIndex: Int): String? {
      // low and high are byte offsets into bytes, not entry indexes, and each step snaps to the
      // entry containing the midpoint byte. Entries must be sorted in unsigned byte order, the
      // order the comparison below uses, or the halving can skip past the match.
      var low = 0
      var high = bytes.size
      while (low < high) {
        // Walk back to the '\n' that precedes the entry around the middle.
        var mid = (low + high) / 2
        // Stopping at -1 covers the first entry, which has no '\n' before it, so start becomes 0.
        while (mid > -1 && bytes[mid] != '\n'.code.toByte()) {
          mid--
        }
        val start = mid + 1
        // Find the '\n' that ends this entry.
        var end = start + 1
        // The scan begins one byte after start, so each entry is taken to be at least one byte
        // long. The data must also end with '\n' so the scan of the last entry stops inside the
        // array.
        while (bytes[end] != '\n'.code.toByte()) {
          end++
        }
        // Example: in "a\nb.c\nd\n" a midpoint of 4 walks back to the '\n' at 1, giving start 2,
        // end 5 and entryLength 3 for "b.c".
        val entryLength = end - start

        // Compare the labels, separated by '.', against the entry byte by byte.
        var currentLabel = labelIndex
        var expectDot = false
        var labelByte = 0
        var entryByte = 0
        var compareResult = 0
        while (true) {
          val labelValue: Int
          if (expectDot) {
            labelValue = '.'.code
            expectDot = false
          } else {
            // Masking with 0xff compares both sides as unsigned values from 0 to 255, so UTF-8
            // bytes of 0x80 and above sort after ASCII.
            labelValue = labels[currentLabel][labelByte].toInt() and 0xff
          }
          // A positive value means the joined labels sort after this entry; a negative value means
          // they sort before it.
          compareResult = labelValue - (bytes[start + entryByte].toInt() and 0xff)
          if (compareResult != 0) {
            break
          }
          entryByte++
          labelByte++
          if (entryByte == entryLength) {
            break
          }
          if (labels[currentLabel].size != labelByte) {
            continue
          }
          // The last label is used up, though the entry may still have bytes left; that case is
          // handled after the loop.
          if (currentLabel == labels.size - 1) {
            break
          }
          currentLabel++
          expectDot = true
          // Set to -1 because the dot step also increments labelByte, which brings it to 0 for the
          // first byte of the next label.
          labelByte = -1
        }

        // A positive difference means the target lies in a later entry, so the search resumes just
        // past this entry's '\n'.
        if (compareResult >= 0) {
          if (compareResult > 0) {
            low = end + 1
            continue
          }
          // Equal so far: the shorter side decides.
          val entryRemaining = entryLength - entryByte
          var labelsRemaining = labels[currentLabel].size - labelByte
          for (index in currentLabel + 1 until labels.size) {
            labelsRemaining += labels[index].size
          }
          if (labelsRemaining >= entryRemaining) {
            if (labelsRemaining <= entryRemaining) {
              return String(bytes, start, entryLength, StandardCharsets.UTF_8)
            }
            low = end + 1
            continue
          }
        }
        // Reached when the labels sort before the entry or are a strict prefix of it. For example,
        // ["b"] against "b.c" leaves entryRemaining at 2. high becomes this entry's preceding '\n'
        // (or -1 for the first entry), which excludes the entry from the next step.
        high = mid
      }
      // Reached once the byte range is empty without an exact match.
      return null
    }

    /**
     * Rebuilds each placed music player widget from scratch. A null playlistItem gives an idle
     * view whose icon opens the home screen. Otherwise the view shows the item's texts, cover art
     * and transport buttons, with the play/pause icon chosen by isPlaying.
     */
    @JvmStatic
    fun updateMusicWidgets(playlistItem: PlaylistItem?, isPlaying: Boolean) {
      val context: Context = App.instance
      val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)
      val thisWidget = ComponentName(context, MusicPlayerAppWidgetProvider::class.java)
      // Returns an empty array when no widget is placed, and then nothing is updated.
      val appWidgetIds: IntArray = appWidgetManager.getAppWidgetIds(thisWidget)
      for (appWidgetId: Int in appWidgetIds) {
        val restrictionCheckIntent: Intent = Intent(context, HeadlessBGRestrictionCheckActivity::class.java)
        restrictionCheckIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // Using appWidgetId as the request code keeps one distinct PendingIntent per widget.
        // FLAG_CANCEL_CURRENT replaces any earlier one, and FLAG_MUTABLE lets the list rows'
        // fill-in intents be merged into this template.
        val clickPendingIntentTemplate: PendingIntent = PendingIntent.getActivity(
          context, appWidgetId, restrictionCheckIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        // The borrowed_titles list gets its rows from this service, and the empty view is shown
        // while that adapter has no items.
        val remoteViewsServiceIntent: Intent = Intent(context, MusicWidgetRemoteViewsService::class.java)
        val remoteViews: RemoteViews = RemoteViews(context.getPackageName(), R.layout.music_player_widget)
        remoteViews.setPendingIntentTemplate(R.id.borrowed_titles, clickPendingIntentTemplate)
        remoteViews.setRemoteAdapter(
          R.id.borrowed_titles, remoteViewsServiceIntent
        )
        remoteViews.setEmptyView(R.id.borrowed_titles, R.id.music_widget_empty_view)
        // In the idle state no click actions are set on the previous, next or play/pause buttons;
        // only the icon responds.
        if (playlistItem == null) {
          val startIntent: Intent = intentForHomeActivity(
            context, Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, null
          )
          val startPendingIntent: PendingIntent = PendingIntent.getActivity(
            context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
          )
          remoteViews.setOnClickPendingIntent(R.id.notification_icon, startPendingIntent)
          remoteViews.setImageViewResource(R.id.notification_play_pause_button, R.drawable.ic_widget_play)
          remoteViews.setImageViewResource(R.id.notification_icon, R.drawable.icon_large)
          remoteViews.setTextViewText(R.id.notification_main_title, context.getString(R.string.generic_widget_idle_message))
          // The secondary and tertiary titles are set to empty text so that only the idle message
          // appears.
          remoteViews.setTextViewText(R.id.notification_secondary_title, "")
          remoteViews.setTextViewText(R.id.notification_tertiary_title, "")
        } else {
          val intent: Intent = Intent(context, MusicPlayerActivity::class.java)
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
          val pendingIntent: PendingIntent = PendingIntent.getActivity(
            context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
          )
          remoteViews.setOnClickPendingIntent(R.id.notification_icon, pendingIntent)
          // The three implicit broadcasts below share request code 0 but differ by action, so each
          // gets its own PendingIntent instead of overwriting the others. FLAG_IMMUTABLE suffices
          // because nothing fills them in.
          val prevIntent: Intent = Intent("AudioService:ACTION_PREVIOUS_TRACK")
          val prevPendingIntent: PendingIntent = PendingIntent.getBroadcast(
            context, 0, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
          )
          remoteViews.setOnClickPendingIntent(R.id.notification_prev_button, prevPendingIntent)
          val nextIntent: Intent = Intent("AudioService:ACTION_NEXT_TRACK")
          val nextPendingIntent: PendingIntent = PendingIntent.getBroadcast(
            context, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
          )
          remoteViews.setOnClickPendingIntent(R.id.notification_next_button, nextPendingIntent)
          val playPauseIntent: Intent = Intent("AudioService:ACTION_TOGGLE_PLAY")
          val playPausePendingIntent: PendingIntent = PendingIntent.getBroadcast(
            context, 0, playPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
          )
          remoteViews.setOnClickPendingIntent(R.id.notification_play_pause_button, playPausePendingIntent)
          remoteViews.setTextViewText(R.id.notification_main_title, playlistItem.title)
          remoteViews.setTextViewText(R.id.notification_secondary_title, playlistItem.artist)
          remoteViews.setTextViewText(R.id.notification_tertiary_title, playlistItem.album)
          // The icon and spoken description show the action a tap will take: pause while playing,
          // play otherwise.
          if (isPlaying) {
            remoteViews.setImageViewResource(R.id.notification_play_pause_button, R.drawable.ic_widget_pause)
            remoteViews.setContentDescription(R.id.notification_play_pause_button, context.getString(R.string.pause_content_description))
          } else {
            remoteViews.setImageViewResource(R.id.notification_play_pause_button, R.drawable.ic_widget_play)
            remoteViews.setContentDescription(R.id.notification_play_pause_button, context.getString(R.string.play_content_description))
          }
          // For downloaded items coverArt is loaded as a file path; otherwise the string itself is
          // handed to the loader.
          if (playlistItem.downloaded) {
            val imageLoader = Framework.imageLoader
            // with(context) is called on the shared Framework.imageLoader before load, and the
            // target is this widget's id alone.
            imageLoader.with(context)
            imageLoader.load(File(playlistItem.coverArt)).into(
              remoteViews, intArrayOf(appWidgetId), context
            )
          } else {
            val imageLoader = Framework.imageLoader
            imageLoader.with(context)
            imageLoader.load(playlistItem.coverArt).into(
              remoteViews, intArrayOf(appWidgetId), context
            )
          }
        }
        // Sends the complete view set for this widget, so anything not set on this RemoteViews is
        // not kept from an earlier update.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
      }
    }

    /**
     * Follows the same flow as updateMusicWidgets, but for AudiobookPlayerAppWidgetProvider
     * widgets. It uses a rewind button instead of previous/next, shows no tertiary title, and
     * opens the audio player for the audiobook kind.
     */
    @JvmStatic
    fun updateAudiobookWidgets(playlistItem: PlaylistItem?, isPlaying: Boolean) {
      val context: Context = App.instance
      val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)
      val thisWidget = ComponentName(context, AudiobookPlayerAppWidgetProvider::class.java)
      val appWidgetIds: IntArray = appWidgetManager.getAppWidgetIds(thisWidget)
      for (appWidgetId: Int in appWidgetIds) {
        val restrictionCheckIntent: Intent = Intent(context, HeadlessBGRestrictionCheckActivity::class.java)
        restrictionCheckIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val clickPendingIntentTemplate: PendingIntent = PendingIntent.getActivity(
          context, appWidgetId, restrictionCheckIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE
        )
        val remoteViewsServiceIntent: Intent = Intent(context, AudioBookWidgetRemoteViewsService::class.java)
        val remoteViews: RemoteViews = RemoteViews(context.getPackageName(), R.layout.audiobook_player_widget)
        remoteViews.setPendingIntentTemplate(R.id.borrowed_titles, clickPendingIntentTemplate)
        remoteViews.setRemoteAdapter(
          R.id.borrowed_titles, remoteViewsServiceIntent
        )
        // The audiobook layout has its own empty view, so it is shown when
        // AudioBookWidgetRemoteViewsService yields no rows.
        remoteViews.setEmptyView(R.id.borrowed_titles, R.id.audiobook_widget_empty_view)
        if (playlistItem == null) {
          val startIntent: Intent = intentForHomeActivity(
            context, Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, null
          )
          val startPendingIntent: PendingIntent = PendingIntent.getActivity(
            context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
          )
          remoteViews.setOnClickPendingIntent(R.id.notification_icon, startPendingIntent)
          // The idle state sets the play icon on widget_play_pause_button, the id that the
          // audiobook layout uses for that button.
          remoteViews.setImageViewResource(R.id.widget_play_pause_button, R.drawable.ic_widget_play)
          remoteViews.setImageViewResource(R.id.notification_icon, R.drawable.icon_large)
          remoteViews.setTextViewText(R.id.notification_main_title, context.getString(R.string.generic_widget_idle_message))
          remoteViews.setTextViewText(R.id.notification_secondary_title, "")
        } else {
          val startIntent: Intent = intentForAudioPlayer(context, KindName.AUDIOBOOK)
          // setFlags replaces any flags that intentForAudioPlayer had put on the intent, leaving
          // only NEW_TASK and CLEAR_TASK.
          startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
          val startPendingIntent: PendingIntent = PendingIntent.getActivity(
            context, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
          )
          remoteViews.setOnClickPendingIntent(R.id.notification_icon, startPendingIntent)
          val rewindIntent: Intent = Intent("AudioService:ACTION_REWIND")
          val rewindPendingIntent: PendingIntent = PendingIntent.getBroadcast(
            context, 0, rewindIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
          )
          remoteViews.setOnClickPendingIntent(R.id.widget_skip_back_button, rewindPendingIntent)
          // This differs by action from the rewind broadcast, so despite the shared request code 0
          // both PendingIntents stay separate.
          val playPausePendingIntent: PendingIntent = PendingIntent.getBroadcast(
            context, 0, Intent("AudioService:ACTION_TOGGLE_PLAY"), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
          )
          remoteViews.setOnClickPendingIntent(R.id.widget_play_pause_button, playPausePendingIntent)
          remoteViews.setTextViewText(R.id.notification_main_title, playlistItem.title)
          remoteViews.setTextViewText(R.id.notification_secondary_title, playlistItem.artist)
          // As in the music widget, the image and description show the action the next tap
          // performs.
          if (isPlaying) {
            remoteViews.setImageViewResource(R.id.widget_play_pause_button, R.drawable.ic_widget_pause)
            remoteViews.setContentDescription(R.id.widget_play_pause_button, context.getString(R.string.pause_content_description))
          } else {
            remoteViews.setImageViewResource(R.id.widget_play_pause_button, R.drawable.ic_widget_play)
            remoteViews.setContentDescription(R.id.widget_play_pause_button, context.getString(R.string.play_content_description))
          }
          // Downloaded items load their cover art from a local file; otherwise the coverArt string
          // goes to the loader unchanged.
          if (playlistItem.downloaded) {
            val imageLoader = Framework.imageLoader
            imageLoader.with(context)
            imageLoader.load(File(playlistItem.coverArt)).into(
              remoteViews, intArrayOf(appWidgetId), context
            )
          } else {
            val imageLoader = Framework.imageLoader
            imageLoader.with(context)
            imageLoader.load(playlistItem.coverArt).into(
              remoteViews, intArrayOf(appWidgetId), context
            )
          }
        }
        // Replaces this widget's views in full with the ones built in this iteration.
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
      }
    }
  }
}
