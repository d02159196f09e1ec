/*
 * Click listener where actionId 0 pushes the BINGE_PASS help page onto target as a FragmentHost.
 * Any other id asks target, as a title-details delegate, to start playing content. Both casts
 * happen only on tap.
 */
package com.soldavo.android.ui.util

import android.view.View

import com.soldavo.android.bean.HelpDocType
import com.soldavo.android.ui.activity.delegate.NonListBasedTitleDetailsUiDelegate
import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost

class HelpOrPlaybackClickListener(
    @JvmField val target: Any,
    @JvmField val actionId: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (actionId) {
            0 -> {
                // HELP
                (target as FragmentHost).addFragment(FragmentFactory.newDisplayHelpPageFragment(HelpDocType.BINGE_PASS))
            }
            else -> {
                // PLAY
                (target as NonListBasedTitleDetailsUiDelegate).startPlayingContent()
            }
        }
    }
}
