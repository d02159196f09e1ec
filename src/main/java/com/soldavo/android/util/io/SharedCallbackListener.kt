package com.soldavo.android.util.io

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
import com.soldavo.android.ui.widget.`FavoriteButton$FavoriteListener`
import com.soldavo.android.ui8.widget.ObservableImageView
import com.soldavo.android.links.AppLinkProvider

import com.soldavo.android.google.GoogleLocationServiceDelegate
import com.soldavo.android.ui.fragment.myhoopla.BrandedHoldsFragment
import com.soldavo.android.ui.tab.TitleRequestsTab

import org.json.JSONObject
import com.soldavo.android.ui.util.generateDayNightPalette
import com.soldavo.android.ui.util.generateDarkPalette
import com.soldavo.android.R
import com.soldavo.android.task.BlurImageTask
import android.view.View

/**
 * Callback holder. `f$0` is the captured target, and `$r8$classId` selects which target type and
 * behaviour apply.
 */
class SharedCallbackListener(@JvmField val `$r8$classId`: Int, @JvmField val `f$0`: Any?) : ObservableImageView.OnBitmapDrawableLoadedListener, OnSuccessListener<Any?>, OnFailureListener, `FavoriteButton$FavoriteListener` {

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
                delegate.controller.updateFavorite(delegate.title.id.toLong(), isFavorite)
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
                BlurImageTask(bitmap, (this.`f$0` as ChromecastPlayerActivity).findViewById<View>(R.id.background_image)).execute()
            }
            11 -> {
                val holdsViewHolder: BrandedHoldsFragment.HoldsViewHolder = this.`f$0` as BrandedHoldsFragment.HoldsViewHolder
                // Ids 11 and 12 build a day/night palette from the bitmap and hand it back to the
                // captured view holder.
                bitmap.generateDayNightPalette { holdsViewHolder.container?.background = it }
            }
            12 -> {
                val requestsViewHolder: TitleRequestsTab.RequestsViewHolder = this.`f$0` as TitleRequestsTab.RequestsViewHolder
                bitmap.generateDayNightPalette { requestsViewHolder.container?.background = it }
            }
            else -> {
                bitmap.generateDarkPalette((this.`f$0` as MiniPlayerView)::setBackground)
            }
        }
    }

    override fun onSuccess(result: Any?) {
        (this.`f$0` as (Any?) -> Any?).invoke(result)
    }

    override fun onFailure(e: Exception) {
        val delegateCallback: LocationServiceImpl? = (this.`f$0` as GoogleLocationServiceDelegate).delegateCallback
        // A failure is reported as a null location. With no callback set, nothing happens.
        delegateCallback?.onLocation(null)
    }

    fun onInitFinished(jSONObject: JSONObject?) {
        val lruCache: AppLinkProvider = this.`f$0` as AppLinkProvider
        try {
            // A missing JSON object or a blank canonical URL is treated as having no app link.
            val optString: String? = jSONObject?.optString("\$canonical_url")
            if (optString == null || optString.isBlank()) {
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
