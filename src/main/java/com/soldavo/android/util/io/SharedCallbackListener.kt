/*
 * Routes callbacks from several sources to the one object captured in target. Each callback casts
 * target to the type it expects: updateFavorite and onBitmapDrawableLoaded pick that type from
 * role, while onSuccess, onFailure and onInitFinished ignore role entirely. Both fields are fixed
 * at construction, and no other state exists. A role and target that do not match the callback
 * that fires end in a ClassCastException.
 */
package com.soldavo.android.util.io

import android.graphics.Bitmap
import android.net.Uri

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.soldavo.android.activity.ChromecastPlayerActivity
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
 * Callback holder. target is the captured target, and role selects which target type and
 * behaviour apply.
 */
class SharedCallbackListener(@JvmField val role: Int, @JvmField val target: Any?) : ObservableImageView.OnBitmapDrawableLoadedListener, OnSuccessListener<Any?>, OnFailureListener, `FavoriteButton$FavoriteListener` {

    /**
     * Roles 7, 8 and 9 pick their delegate types. Every other role, including 3, 11 and 12 used by
     * the bitmap callback, is cast to the television delegate.
     */
    override fun updateFavorite(isFavorite: Boolean) {
        when (this.role) {
            7 -> {
                val bingePassTitleDetailsUiDelegate: BingePassTitleDetailsUiDelegate = this.target as BingePassTitleDetailsUiDelegate
                // These ids pass the title id, widened to Long, and the new state to the
                // delegate's controller.
                bingePassTitleDetailsUiDelegate.controller.updateFavorite(bingePassTitleDetailsUiDelegate.title.id.toLong(), isFavorite)
            }
            8 -> {
                val musicTitleDetailsUiDelegate: MusicTitleDetailsUiDelegate = this.target as MusicTitleDetailsUiDelegate
                musicTitleDetailsUiDelegate.controller.updateFavorite(musicTitleDetailsUiDelegate.title.id.toLong(), isFavorite)
            }
            9 -> {
                val delegate: NonListBasedTitleDetailsUiDelegate = this.target as NonListBasedTitleDetailsUiDelegate
                delegate.controller.updateFavorite(delegate.title.id.toLong(), isFavorite)
            }
            else -> {
                val televisionTitleDetailsUiDelegate: TelevisionTitleDetailsUiDelegate = this.target as TelevisionTitleDetailsUiDelegate
                televisionTitleDetailsUiDelegate.controller.updateFavorite(televisionTitleDetailsUiDelegate.title.id.toLong(), isFavorite)
            }
        }
    }

    /**
     * Role 3 blurs the bitmap into the Chromecast activity's background view. Any role other than
     * 3, 11 or 12 is treated as a mini player.
     */
    override fun onBitmapDrawableLoaded(bitmap: Bitmap) {
        when (this.role) {
            3 -> {
                // The background view is looked up again on each load rather than kept.
                BlurImageTask(bitmap, (this.target as ChromecastPlayerActivity).findViewById<View>(R.id.background_image)).execute()
            }
            11 -> {
                val holdsViewHolder: BrandedHoldsFragment.HoldsViewHolder = this.target as BrandedHoldsFragment.HoldsViewHolder
                // Ids 11 and 12 build a day/night palette from the bitmap and hand it back to the
                // captured view holder.
                bitmap.generateDayNightPalette { holdsViewHolder.container?.background = it }
            }
            12 -> {
                val requestsViewHolder: TitleRequestsTab.RequestsViewHolder = this.target as TitleRequestsTab.RequestsViewHolder
                bitmap.generateDayNightPalette { requestsViewHolder.container?.background = it }
            }
            else -> {
                // The mini player's setBackground is passed as the callback that receives the
                // generated palette.
                bitmap.generateDarkPalette((this.target as MiniPlayerView)::setBackground)
            }
        }
    }

    /**
     * Role is not checked here. The target must be a one-argument function, and its return value
     * is dropped.
     */
    override fun onSuccess(result: Any?) {
        (this.target as (Any?) -> Any?).invoke(result)
    }

    /**
     * Role and the exception are both ignored. Any failure gives the same null result.
     */
    override fun onFailure(e: Exception) {
        val delegateCallback: LocationServiceImpl? = (this.target as GoogleLocationServiceDelegate).delegateCallback
        // A failure is reported as a null location. With no callback set, nothing happens.
        delegateCallback?.onLocation(null)
    }

    /**
     * Not an interface override, and role is ignored. Each call ends in exactly one of onAppLink
     * or onNoAppLink, unless cache is null.
     */
    fun onInitFinished(referringParams: JSONObject?) {
        val appLinkProvider: AppLinkProvider = this.target as AppLinkProvider
        try {
            // A missing JSON object or a blank canonical URL is treated as having no app link.
            val canonicalUrl: String? = referringParams?.optString("\$canonical_url")
            // For example, a missing key makes optString return "", which is blank, so control
            // goes to onNoAppLink.
            if (canonicalUrl == null || canonicalUrl.isBlank()) {
                // Thrown only to reach the catch below.
                throw Exception()
            }
            // The catch covers this line too, so an exception from Uri.parse or onAppLink also
            // leads to onNoAppLink.
            appLinkProvider.cache?.onAppLink(Uri.parse(canonicalUrl))
        } catch (th: Throwable) {
            appLinkProvider.cache?.onNoAppLink()
        }
    }
}
