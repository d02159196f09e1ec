/*
 * Draws a round percent-complete indicator over each borrowed title's thumbnail. The constructor
 * chosen fixes the bundled flag. With a fragment host the items are HomeBorrowedTitleListItem
 * objects, and without one they are BundledTitleListItem objects. onCreateViewHolder attaches the
 * bar once per holder, and onBindViewHolder resets its visibility, progress and click listener on
 * every bind because holders are reused.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.soldavo.android.R
import com.soldavo.android.bean.KindName
import com.soldavo.android.bean.v4.BundledTitleListItem
import com.soldavo.android.bean.v4.HomeBorrowedTitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.recyclerview.TitleListItemViewHolder

/**
 * Private, so the bundled flag and a null host can only be set as a pair through the two public
 * constructors below.
 */
class BorrowedTitleListItemPresenter private constructor(
    fragmentHost: FragmentHost?,
    onItemSelected: (Any) -> Unit,
    configuration: TitleListItemPresenter.Configuration,
    private val onPlaySelected: (Any) -> Unit,
    private val bundled: Boolean
) : TitleListItemPresenter(fragmentHost, onItemSelected, configuration) {

    // Bundled items keep the device configuration taken at construction time
    private val deviceConfiguration = if (bundled) Framework.instance.getDeviceConfiguration() else null

    /**
     * Home-screen use: bundled is false, so binds expect HomeBorrowedTitleListItem.
     */
    constructor(
        fragmentHost: FragmentHost,
        onItemSelected: (Any) -> Unit,
        onPlaySelected: (Any) -> Unit,
        configuration: TitleListItemPresenter.Configuration
    ) : this(fragmentHost, onItemSelected, configuration, onPlaySelected, false)

    /**
     * Bundled use: no fragment host is passed, and binds expect BundledTitleListItem.
     */
    constructor(
        onItemSelected: (Any) -> Unit,
        configuration: TitleListItemPresenter.Configuration,
        onPlaySelected: (Any) -> Unit
    ) : this(null, onItemSelected, configuration, onPlaySelected, true)

    override fun onCreateViewHolder(
        context: Context,
        layoutInflater: LayoutInflater,
        parent: ViewGroup
    ): TitleListItemViewHolder {
        val viewHolder = super.onCreateViewHolder(context, layoutInflater, parent)
        // The cast assumes the item layout's root is a ViewGroup; any other root throws
        // ClassCastException.
        val container = viewHolder.itemView as ViewGroup

        // Non-bundled presenters read the device configuration again for each new holder; the same
        // converted 50 is used for width and height, so the bar is square.
        val progressBarSize = (deviceConfiguration ?: Framework.instance.getDeviceConfiguration()).getValueAsDP(50)
        val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply {
            id = R.id.progress_bar
            // Pinning all four edges to the thumbnail centres the bar on it.
            val lp = ConstraintLayout.LayoutParams(progressBarSize, progressBarSize).apply {
                startToStart = R.id.thumbnail
                endToEnd = R.id.thumbnail
                topToTop = R.id.thumbnail
                bottomToBottom = R.id.thumbnail
            }
            layoutParams = lp
            progressDrawable = context.getDrawable(R.drawable.circular_progress_drawable)
            background = context.getDrawable(R.drawable.circular_progress_background_drawable)
            // With max 100, percentComplete is assigned directly as a 0 to 100 value.
            max = 100
        }

        container.findViewById<ConstraintLayout>(R.id.item_container).addView(progressBar)

        // Only bundled holders keep the bar here; the home path finds it again by
        // R.id.progress_bar at bind time.
        if (bundled) {
            viewHolder.percentComplete = progressBar
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: TitleListItemViewHolder, item: Any, zIndex: Int) {
        super.onBindViewHolder(holder, item, zIndex)

        if (bundled) {
            holder.percentComplete?.let { progressBar ->
                val title = item as BundledTitleListItem
                progressBar.visibility = View.VISIBLE
                // Music always shows an empty bar, whatever its percentComplete.
                progressBar.progress = if (title.kindName == KindName.MUSIC) 0 else title.percentComplete
                progressBar.setOnClickListener { onPlaySelected(title) }
            }
            // Returning here keeps the HomeBorrowedTitleListItem cast below from running on
            // bundled items.
            return
        }

        val progressBar = holder.itemView.findViewById<ProgressBar>(R.id.progress_bar)

        val title = item as HomeBorrowedTitleListItem

        // Television titles and binge pass bundles hide the bar; GONE is set explicitly to clear a
        // VISIBLE state left by an earlier bind of a reused holder.
        if (title.kindName == KindName.TELEVISION || title.isBingePassBundle) {
            progressBar.visibility = View.GONE
        } else {
            progressBar.visibility = View.VISIBLE
            progressBar.progress = if (title.kindName == KindName.MUSIC) 0 else title.percentComplete
            progressBar.setOnClickListener { onPlaySelected(title) }
        }
    }
}
