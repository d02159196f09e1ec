/*
 * Collects unrelated helpers in one class that is used as several library callbacks. The companion
 * searches a sorted, newline-separated byte list of public suffixes for a domain, reads calendar
 * item style attributes and checks their insets, and creates codecs. The instance side configures
 * and starts a MediaCodec, releasing it if setup fails. It also requests a Widevine offline
 * license through an offline license helper and stores the key set id Base64-encoded under the
 * media key. Its extractor and retriever callbacks read media from an AssetFileDescriptor's
 * region.
 */
package com.soldavo.android.image.glide.pool

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.graphics.Rect
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.UnsupportedSchemeException
import android.util.Base64
import android.view.Surface
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.unit.DpKt
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import coil.ImageLoader
import coil.network.EmptyNetworkObserver
import coil.request.Parameters
import coil.util._Lifecycles
import com.airbnb.lottie.LottieFeatureFlags
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.drm.OfflineLicenseHelper
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo
import com.google.android.exoplayer2.source.dash.manifest.DashManifest
import com.google.android.exoplayer2.util.Log
import com.google.android.material.R
import com.google.android.material.shape.AbsoluteCornerSize
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.gson.internal.ObjectConstructor
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.bean.Track
import com.soldavo.android.dash.DashLicenseManager
import com.soldavo.android.dash.DashPlaybackData
import com.soldavo.android.service.Framework
import com.launchdarkly.logging.LDLogAdapter
import com.launchdarkly.sdk.android.LDTimberLogging
import io.branch.referral.TrackingController
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Request
import org.jdom2.output.EscapeStrategy
import com.google.android.exoplayer2.mediacodec.MediaCodecAdapter
import com.bumptech.glide.load.resource.bitmap.VideoDecoder
import com.bumptech.glide.manager.FrameWaiter

/**
 * Each interface method is independent, and no instance state is shared between them, so one
 * instance can serve every role it is passed in for.
 */
class FactoryPools3 : NestedScrollConnection, CreationExtras.Key<Any?>, VideoDecoder.MediaInitializer<Any>, FrameWaiter,
  FactoryPools.Resetter<Any>, MediaCodecAdapter.Factory, ObjectConstructor<Any>, EscapeStrategy {
  override fun construct(): Any {
    // A new empty map is built on every call, so callers never share the same instance.
    return ConcurrentHashMap<Any, Any>()
  }

  companion object {

    /**
     * Searches the newline separated, sorted [labels] for the public suffix matching the
     * domain labels starting at [labelIndex]; returns it, or null if none matches.
     */
    @JvmStatic
    fun binarySearch(labels: ByteArray, domainLabels: Array<ByteArray>, labelIndex: Int): String? {
      // low and high are byte offsets, not entry indexes; after each step they point just past a
      // newline or at the newline before an entry. The array must end with a newline and hold no
      // empty entries, because the scan from start + 1 to the next newline relies on both.
      var low = 0
      var high = labels.size
      while (low < high) {
        // Move back to the start of the entry the middle byte belongs to.
        var previousNewline = (low + high) / 2
        while (previousNewline > -1 && labels[previousNewline] != '\n'.code.toByte()) {
          previousNewline--
        }
        // If the scan reaches -1, the middle byte is in the first entry, so start is 0.
        val start = previousNewline + 1

        var entryLength = 1
        while (labels[start + entryLength] != '\n'.code.toByte()) {
          entryLength++
        }

        var domainIndex = labelIndex
        var expectDot = false
        var byteIndex = 0
        var matched = 0
        var compareResult: Int
        // Walks the domain labels from labelIndex, joined by dots, against the entry byte by byte.
        // Example: with labels "ac\nco.uk\nuk\n" and domain ["co","uk"], the middle byte 6 is
        // inside "co.uk", so start is 3 and entryLength is 5. The bytes c, o, then an inserted
        // dot, u and k all match, so the loop ends with compareResult 0.
        while (true) {
          val domainByte: Int
          if (expectDot) {
            domainByte = '.'.code
            expectDot = false
          } else {
            domainByte = domainLabels[domainIndex][byteIndex].toInt() and 0xff
          }
          val entryByte = labels[start + matched].toInt() and 0xff
          compareResult = domainByte - entryByte
          if (compareResult != 0) break

          matched++
          byteIndex++
          if (matched == entryLength) break

          if (domainLabels[domainIndex].size == byteIndex) {
            if (domainIndex == domainLabels.size - 1) break
            domainIndex++
            expectDot = true
            // -1 so that the increment after the inserted dot lands on byte 0 of the next label.
            byteIndex = -1
          }
        }

        if (compareResult < 0) {
          // A negative difference means the domain sorts before this entry, so the search keeps
          // only the bytes before its preceding newline.
          high = start - 1
        } else if (compareResult > 0) {
          low = start + entryLength + 1
        } else {
          // All compared bytes are equal, so the shorter side sorts first. The remaining byte
          // counts decide the direction. In the "co.uk" example, both are 0, and the entry is
          // returned.
          val entryBytesLeft = entryLength - matched
          var domainBytesLeft = domainLabels[domainIndex].size - byteIndex
          for (i in domainIndex + 1 until domainLabels.size) {
            domainBytesLeft += domainLabels[i].size
          }
          if (domainBytesLeft < entryBytesLeft) {
            high = start - 1
          } else if (domainBytesLeft > entryBytesLeft) {
            low = start + entryLength + 1
          } else {
            return String(labels, start, entryLength, Charsets.UTF_8)
          }
        }
      }
      return null
    }

    /**
     * Reads the MaterialCalendarItem attributes of the given style and checks that its insets
     * are not negative.
     */
    @JvmStatic
    fun create(
      context: Context,
      styleResId: Int
    ): FactoryPools3 {
        // A style id of 0 is rejected before any attribute is read.
        _Lifecycles.checkArgument(
          "Cannot create a CalendarItemStyle with a styleResId of 0", styleResId != 0)

      val styledAttributes =
        context.obtainStyledAttributes( styleResId,
          R.styleable.MaterialCalendarItem)

      // The Rect is built from the attributes in left, top, right, bottom order, so index 2
      // supplies top and index 1 supplies right.
      val insets = Rect(
        styledAttributes.getDimensionPixelOffset(0, 0),
        styledAttributes.getDimensionPixelOffset(2, 0),
        styledAttributes.getDimensionPixelOffset(1, 0),
        styledAttributes.getDimensionPixelOffset(3, 0))

      DpKt.getColorStateList(context,
        styledAttributes, 4)

      DpKt.getColorStateList(context,
        styledAttributes, 9)

      DpKt.getColorStateList(context,
        styledAttributes, 7)
      styledAttributes.getDimensionPixelSize(8, 0)

      ShapeAppearanceModel.builder(
          context,
          styledAttributes.getResourceId(5, 0),
          styledAttributes.getResourceId(6, 0),
          AbsoluteCornerSize(0f)).build()

      // The TypedArray is recycled once every value is read. The insets already sit in the Rect,
      // so they can be checked afterwards.
      styledAttributes.recycle()
      val calendarItemStyle = FactoryPools3()
      _Lifecycles.checkArgumentNonnegative(insets.left)
      _Lifecycles.checkArgumentNonnegative(insets.top)
      _Lifecycles.checkArgumentNonnegative(insets.right)
      _Lifecycles.checkArgumentNonnegative(insets.bottom)
      return calendarItemStyle
    }

    @JvmStatic
    @Throws(IOException::class)
    fun createCodec(configuration: Request.Builder): MediaCodec {
      // The codec name is read from the builder's url, which is taken as a MediaCodecInfo. A null
      // name still gives the text "null" for the trace label.
      val codecInfo = configuration.url as MediaCodecInfo
      val codecInfoName: String? = codecInfo.name
      val traceName = codecInfoName.toString()
      val traceLog = if (traceName.isEmpty()) "createCodec:" else "createCodec:$traceName"
      Log.beginSection(traceLog)
      val codec = MediaCodec.createByCodecName(codecInfoName)
      Log.endSection()
      return codec
    }
  }

  /**
   * Requests a Widevine offline license for the first adaptation set of the given track type and
   * stores its key set id; reports failures to [controller].
   */
  fun download(manifest: DashManifest, data: DashPlaybackData, controller: TrackingController, trackType: Int) {
    try {
      val callback = LottieFeatureFlags(24, data)
      val period = manifest.getPeriod(0)
      val adaptationSets = period.adaptationSets
      // indexOfFirst gives -1 when no set has this type, and the index below then throws. That
      // failure reaches the outer catch and calls onError.
      val index = adaptationSets.indexOfFirst { it.type == trackType }
      val drmInitData = adaptationSets[index].representations[0].format.drmInitData
      val keyRequestParameters = HashMap<String, String>()
      val loadErrorHandlingPolicy = EmptyNetworkObserver(12)
      val useDrmSessionsForClearContentTrackTypes = IntArray(0)
      val uuid = C.WIDEVINE_UUID
      // Any failure to open the DRM framework is rethrown as UnsupportedDrmException, so it also
      // ends in onError.
      val drm = try {
        FrameworkMediaDrm(uuid)
      } catch (e: UnsupportedSchemeException) {
        throw UnsupportedDrmException(e)
      } catch (e: Exception) {
        throw UnsupportedDrmException(e)
      }
      val mediaDrmProvider = Parameters.Builder(12, drm)
      val sessionManager = DefaultDrmSessionManager(
        uuid,
        mediaDrmProvider,
        callback,
        keyRequestParameters,
        useDrmSessionsForClearContentTrackTypes,
        loadErrorHandlingPolicy,
        300000L
      )
      val helper = OfflineLicenseHelper(sessionManager, DrmSessionEventListener.EventDispatcher())
      // A key is requested only when the first representation carries DRM init data; otherwise the
      // key set id is null.
      val keySetId: ByteArray? = try {
        if (drmInitData != null) {
          val format = Format.Builder().setDrmInitData(drmInitData).build()
          synchronized(helper) {
            Log.checkArgument(format.drmInitData != null)
            helper.blockingKeyRequest(format)
          }
        } else {
          null
        }
      } finally {
        // The helper and the DRM object are released whether the key request succeeds or throws.
        helper.release()
        drm.release()
      }
      // A missing or zero-length key set id is treated as failure, so nothing is stored.
      if (keySetId == null || keySetId.isEmpty()) {
        throw Exception("Failed to fetch offlineLicenseKeySetId")
      }
      val offlineLicenseDataStore = Framework.instance.offlineLicenseDataStore
      // NO_WRAP gives the id as a single line of Base64 with no line breaks.
      val encodedKeySetId = Base64.encodeToString(keySetId, Base64.NO_WRAP)
      offlineLicenseDataStore.setOfflineLicenseKey(data.mediaKey, encodedKeySetId)
      // trackingDisabled is set only after the key has been stored.
      controller.trackingDisabled = true
    } catch (e: Throwable) {
      android.util.Log.getStackTraceString(e)
      controller.onError()
    }
  }

  @Throws(IOException::class)
  override fun createAdapter(configuration: Request.Builder): MediaCodecAdapter {

    // The codec is declared outside the try so the catch block can release whatever was created
    // before the failure.
    var codec: MediaCodec? = null
    return try {
      // Release the codec if configuring or starting it fails.
      codec = createCodec(configuration)
      // Configure and start each run inside their own trace section.
      Log.beginSection("configureCodec")
      codec.configure(
        configuration.method as MediaFormat?,
         configuration.body as Surface?,
         configuration.tags as MediaCrypto?,
        /* flags= */ 0
      )
      Log.endSection()
      Log.beginSection("startCodec")
      codec.start()
      Log.endSection()
      ImageLoader.Builder(codec)
    } catch (e: Exception) {
      // The codec is null only if createCodec itself threw, so there is nothing to release then.
      codec?.release()
      throw e
    }
  }

  /**
   * Fetches and stores the offline license for the given music track in the background.
   */
  fun downloadOfflineLicenseForMusicTrack(
    content: PlayableContent,
    track: Track,
    controller: TrackingController?
  ) {
    // Each call builds its own scope on the IO dispatcher, so this method returns at once and the
    // license work runs off the calling thread.
    CoroutineScope(Dispatchers.IO).launch {

      DashLicenseManager.downloadOfflineLicenseForMusicTrack(content, track, this@FactoryPools3, controller)
    }
  }

  override fun shouldEscape(c: Char): Boolean {
    // Shifting right by 7 leaves a nonzero value for codes 128 and above, so only non-ASCII
    // characters are escaped. For example, 'é' (233) gives 1, and 'z' (122) gives 0.
    return c.code ushr 7 != 0
  }

  override fun registerSelf(request: FragmentActivity) {
  }

  /**
   * The pooled object must be a MutableList; any other type fails the cast.
   */
  override fun reset(`object`: Any) {
    (`object` as MutableList<*>).clear()
  }

  fun newChannel(): LDLogAdapter.Channel {
    val channel = LDTimberLogging.ChannelImpl()
    // Marks the channel class as initialised; the previous value it returns is discarded.
    LDTimberLogging.ChannelImpl.inited.getAndSet(true)
    return channel
  }

  @Throws(IOException::class)
  override fun initializeExtractor(
    extractor: MediaExtractor,
    inputRealm: Any
  ) {
    // The cast fails unless the input is an AssetFileDescriptor; after it, the input is used as
    // one.
    inputRealm as AssetFileDescriptor

    // Passing the start offset and length limits reading to the asset's own region within the file
    // descriptor.
    extractor.setDataSource(
      inputRealm.fileDescriptor,
      inputRealm.startOffset,
      inputRealm.length
    )
  }

  override fun initializeRetriever(mmr: MediaMetadataRetriever, destination: Any) {
    destination as AssetFileDescriptor

    // Uses the same region rule as the extractor, so the retriever and the extractor read the same
    // bytes.
    mmr.setDataSource(
      destination.fileDescriptor,
      destination.startOffset,
      destination.length
    )
  }


}
