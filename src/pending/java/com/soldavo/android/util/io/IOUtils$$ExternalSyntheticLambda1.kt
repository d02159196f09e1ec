package com.soldavo.android.util.io

import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.soldavo.android.activity.ChromecastPlayerActivity
import com.soldavo.android.controller.SplashScreenControllerImpl
import com.soldavo.android.service.LocationServiceImpl
import com.soldavo.android.ui.activity.delegate.BingePassTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.MusicTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.NonListBasedTitleDetailsUiDelegate
import com.soldavo.android.ui.activity.delegate.TelevisionTitleDetailsUiDelegate
import com.soldavo.android.ui.miniplayer.MiniPlayerView
import com.soldavo.android.ui.widget.FavoriteButton
import com.soldavo.android.ui8.widget.ObservableImageView
import com.squareup.picasso.LruCache

import coil.disk.DispatchLambda
import com.google.android.datatransport.runtime.AutoValue_TransportContext
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.soldavo.android.google.GoogleLocationServiceDelegate
import com.soldavo.android.ui.fragment.myhoopla.BrandedHoldsFragment
import com.soldavo.android.ui.fragment.myhoopla.BrandedRequestsFragment
import kotlin.text.StringsKt
import org.apache.commons.io.function.IOFunction
import org.apache.commons.io.output.ThresholdingOutputStream
import org.apache.commons.io.output.UnsynchronizedByteArrayOutputStream

import org.json.JSONObject
import com.soldavo.android.ui.util.generateDayNightPalette

/**
 * Callback holder. `f$0` is the captured target, and `$r8$classId` selects which target type and
 * behaviour apply.
 */
class `IOUtils$$ExternalSyntheticLambda1`(@JvmField val `$r8$classId`: Int, @JvmField val `f$0`: Any?) : SynchronizationGuard.CriticalSection, SQLiteEventStore.Function, ObservableImageView.OnBitmapDrawableLoadedListener, OnSuccessListener<Any?>, OnFailureListener, FavoriteButton.FavoriteListener, IOFunction {

    override fun updateFavorite(isFavorite: Boolean) {
        when (this.`$r8$classId`) {
            7 -> {
                val bingePassTitleDetailsUiDelegate: BingePassTitleDetailsUiDelegate = this.`f$0` as BingePassTitleDetailsUiDelegate
                // These ids pass the title id, widened to Long, and the new state to the
                // delegate's controller.
                bingePassTitleDetailsUiDelegate.controller.updateFavorite(bingePassTitleDetailsUiDelegate.title.id.toLong(), isFavorite)
            }
            8 -> {
                val musicTitleDetailsUiDelegate: MusicTitleDetailsUiDelegate = this.`f$0` as MusicTitleDetailsUiDelegate
                musicTitleDetailsUiDelegate.controller.updateFavorite(musicTitleDetailsUiDelegate.title.id.toLong(), isFavorite)
            }
            9 -> {
                val delegate: NonListBasedTitleDetailsUiDelegate = this.`f$0` as NonListBasedTitleDetailsUiDelegate
                NonListBasedTitleDetailsUiDelegate.onFavoriteUpdated(delegate, isFavorite)
            }
            else -> {
                val televisionTitleDetailsUiDelegate: TelevisionTitleDetailsUiDelegate = this.`f$0` as TelevisionTitleDetailsUiDelegate
                televisionTitleDetailsUiDelegate.controller.updateFavorite(televisionTitleDetailsUiDelegate.title.id.toLong(), isFavorite)
            }
        }
    }

    override fun onBitmapDrawableLoaded(bitmap: Bitmap) {
        when (this.`$r8$classId`) {
            3 -> {
                ChromecastPlayerActivity.onBitmapDrawableLoaded(this.`f$0` as ChromecastPlayerActivity, bitmap)
            }
            11 -> {
                val holdsViewHolder: BrandedHoldsFragment.HoldsViewHolder = this.`f$0` as BrandedHoldsFragment.HoldsViewHolder
                // Ids 11 and 12 build a day/night palette from the bitmap and hand it back to the
                // captured view holder.
                generateDayNightPalette(DispatchLambda(25, holdsViewHolder), bitmap)
            }
            12 -> {
                val requestsViewHolder: BrandedRequestsFragment.RequestsViewHolder = this.`f$0` as BrandedRequestsFragment.RequestsViewHolder
                generateDayNightPalette(DispatchLambda(26, requestsViewHolder), bitmap)
            }
            else -> {
                MiniPlayerView.onBitmapDrawableLoaded(this.`f$0` as MiniPlayerView, bitmap)
            }
        }
    }

    override fun onSuccess(result: Any?) {
        (this.`f$0` as DispatchLambda).invoke(result)
    }

    @Suppress("UNCHECKED_CAST")
    override fun execute(): Any? {
        val workInitializer: WorkInitializer = this.`f$0` as WorkInitializer
        // Reads inside one store transaction. Every context that still has events is rescheduled,
        // with attempt 1 and false as the flag.
        val contexts = (workInitializer.store as SQLiteEventStore).inTransaction(`IOUtils$$ExternalSyntheticLambda0`(14)) as Iterable<AutoValue_TransportContext>
        for (context in contexts) {
            workInitializer.scheduler.schedule(context, 1, false)
        }
        return null
    }

    override fun apply(t: ThresholdingOutputStream): Any {
        // Returns the captured buffer, so the threshold stream's output accumulates there.
        return this.`f$0` as UnsynchronizedByteArrayOutputStream
    }

    override fun apply(input: Any): Any? {
        val cursor: Cursor = input as Cursor
        val store: SQLiteEventStore = this.`f$0` as SQLiteEventStore
        while (cursor.moveToNext()) {
            // Each row gives a count (column 0) and a log source (column 1). They are recorded as
            // dropped for MESSAGE_TOO_OLD.
            val droppedCount: Int = cursor.getInt(0)
            val logSource: String? = cursor.getString(1)
            store.recordLogEventDropped(droppedCount, LogEventDropped.Reason.MESSAGE_TOO_OLD, logSource)
        }
        return null
    }

    override fun onFailure(e: Exception) {
        val delegateCallback: LocationServiceImpl? = (this.`f$0` as GoogleLocationServiceDelegate).delegateCallback
        // A failure is reported as a null location. With no callback set, nothing happens.
        delegateCallback?.onLocation(null)
    }

    fun onInitFinished(jSONObject: JSONObject?) {
        val lruCache: LruCache = this.`f$0` as LruCache
        try {
            // A missing JSON object or a blank canonical URL is treated as having no app link.
            val optString: String? = jSONObject?.optString("\$canonical_url")
            if (optString == null || StringsKt.isBlank(optString)) {
                throw Exception()
            }
            val splashScreenControllerImpl: SplashScreenControllerImpl? = lruCache.cache as SplashScreenControllerImpl?
            splashScreenControllerImpl?.onAppLink(Uri.parse(optString))
        } catch (th: Throwable) {
            val splashScreenControllerImpl2: SplashScreenControllerImpl? = lruCache.cache as SplashScreenControllerImpl?
            splashScreenControllerImpl2?.onNoAppLink()
        }
    }
}
