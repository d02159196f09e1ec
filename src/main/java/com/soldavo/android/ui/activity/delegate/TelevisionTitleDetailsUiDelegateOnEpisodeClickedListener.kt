/*
 * Click listener for an episode row. Action 0 opens the episode's details through the delegate,
 * and any other action runs the delegate's primary action for that episode.
 */
package com.soldavo.android.ui.activity.delegate

import android.view.View
import com.soldavo.android.bean.Content
import com.soldavo.android.ui.activity.delegate.TelevisionTitleDetailsUiDelegate

class TelevisionTitleDetailsUiDelegateOnEpisodeClickedListener(
    val delegate: TelevisionTitleDetailsUiDelegate,
    val action: Int
) : View.OnClickListener {
    /**
     * onBindViewHolder sets this field on every bind because recycled rows reuse the same
     * listener. While it is null, clicks do nothing.
     */
    var episode: Content? = null

    public override fun onClick(view: View) {
        when (action) {
            0 -> {
                val content = episode
                content?.let {
                    delegate.displayEpisodeDetails(it)
                }
            }
            else -> {
                val content = episode
                content?.let {
                    delegate.handlePrimaryActionClickedForEpisode(it)
                }
            }
        }
    }
}
