/*
 * Renews the offline license keys for one playable item and picks the renewer call from the item's
 * kindName.
 */
package com.soldavo.android.util

import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.dash.DashOfflineLicenseRenewer

object RenewUtil {
    
    suspend fun renewPlayableContentLicenseKeys(content: PlayableContent, renewer: DashOfflineLicenseRenewer) {
        try {
            // Music has its own renewal call. Audiobooks, movies and television share the generic
            // call, and any other kind, or a null one, leads to no renewal at all.
            when (content.kindName) {
                KindName.MUSIC -> renewer.renewOfflineLicencesForMusic(content)
                KindName.AUDIOBOOK,
                KindName.MOVIE,
                KindName.TELEVISION -> renewer.renewGenericOfflineLicense(content)
                else -> {
                }
            }
        } catch (err: Throwable) {
            // Renewal failures are ignored
        }
    }
}
