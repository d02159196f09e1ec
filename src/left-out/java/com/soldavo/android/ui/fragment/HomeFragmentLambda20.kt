/*
 * Packs four unrelated deferred actions into one Function0. Each constructor stores three captured
 * values in first, second and third and fixes classId. invoke casts those fields back and either
 * forwards them to a fragment helper or, for classId 1, runs an inline delete sequence for a
 * bundled item. A slot does not hold the same type across constructors, so each constructor must
 * match the casts of its own branch.
 */
package com.soldavo.android.ui.fragment

import android.app.Activity
import android.content.Intent

import com.soldavo.android.audio.AudioType
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.PlayableContent
import com.soldavo.android.controller.BrowseMoreBingePassBundleControllerImpl
import com.soldavo.android.controller.`BrowseMoreBingePassBundleControllerImpl$internalCancelAndDeleteDownload$1$1`
import com.soldavo.android.util.launchUICoroutine

import com.soldavo.android.bean.v4.BundledTitleListItem
import com.soldavo.android.bean.v4.Promo
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

class HomeFragmentLambda20 : Function0<Any?> {

    // Selects which of the bundled lambdas this instance runs; set by the constructor used.
    private val classId: Int
    /**
     * What a slot holds depends on classId: for id 3 third is an Activity, but for id 1 it is the
     * BundledTitleListItem.
     */
    private val third: Any?
    private val first: Any?
    private val second: Any?

    constructor(activity: Activity, content: PlayableContent, fragment: BrowseMoreBingePassBundleFragment) {
        classId = 3
        third = activity
        first = content
        second = fragment
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? = when (classId) {
        0 -> HomeFragment.`$r8$lambda$5yJn9J7NrasqUY8mS0JQut_5Jd8`(first as Promo, second as HomeFragment, third as Activity)
        // Delete steps: stop any running controller task, try the caller's delete callback with
        // the content id, notify the audio service for audio kinds, then launch the controller's
        // UI coroutine with the controller and item.
        1 -> {
            val deleteDownload = second as Function1<Any?, Any?>
            val item = third as BundledTitleListItem
            val controller = first as BrowseMoreBingePassBundleControllerImpl
            controller.runnable?.stop()
            // Clearing the field after stopping means a later run finds null, and the safe call
            // then skips the stop.
            controller.runnable = null
            // Any exception from the callback is swallowed, so the broadcast and the coroutine
            // still run.
            try {
                deleteDownload.invoke(item.contentId)
            } catch (e: Throwable) {
            }
            val kindName = item.kindName
            // Only AUDIOBOOK and MUSIC items send the broadcast. An AUDIOBOOK item carries
            // AudioType.AUDIOBOOK, and a MUSIC item carries AudioType.MUSIC.
            if (kindName == KindName.AUDIOBOOK || kindName == KindName.MUSIC) {
                val audioType = if (kindName == KindName.AUDIOBOOK) AudioType.AUDIOBOOK else AudioType.MUSIC
                val intent = Intent("AudioService:ACTION_TITLE_DELETED")
                    .putExtra("AudioService:EXTRA_AUDIO_TYPE", audioType)
                    .putExtra("AudioService:EXTRA_CONTENT_ID", item.contentId)
                controller.contextDelegate.mContext.sendBroadcast(intent)
            }
            launchUICoroutine(`BrowseMoreBingePassBundleControllerImpl$internalCancelAndDeleteDownload$1$1`(controller, item, null))
        }
        2 -> BaseBottomNavigationFragment.`$r8$lambda$Dz0l_JlZoBq4SUaO_9sdEMQYXoo`(
            first as BaseBottomNavigationFragment,
            third as Activity,
            second as PlayableContent
        )
        else -> BrowseMoreBingePassBundleFragment.`$r8$lambda$Akxuhya_bXjEeNBq1P87Gy7jxds`(
            third as Activity,
            first as PlayableContent,
            second as BrowseMoreBingePassBundleFragment
        )
    }

    constructor(controller: BrowseMoreBingePassBundleControllerImpl, deleteDownload: Function1<*, *>, item: BundledTitleListItem) {
        classId = 1
        first = controller
        second = deleteDownload
        third = item
    }

    constructor(fragment: BaseBottomNavigationFragment, activity: Activity, content: PlayableContent) {
        classId = 2
        first = fragment
        third = activity
        second = content
    }

    constructor(promo: Promo, fragment: HomeFragment, activity: Activity) {
        classId = 0
        first = promo
        second = fragment
        third = activity
    }
}
