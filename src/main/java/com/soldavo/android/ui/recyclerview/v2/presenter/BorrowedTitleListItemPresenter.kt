/*
 * Draws a round percent-complete indicator over a borrowed title's thumbnail, in a bundled mode
 * for BundledTitleListItem objects or a home mode for HomeBorrowedTitleListItem objects. The
 * constructor chosen sets the mode and decides what the shared onPlaySelected field holds. Both
 * overrides then cast that field back according to bundled. Creation adds the bar once per holder,
 * and each bind resets its visibility, progress and tap handling, plus its accessibility delegate
 * in home mode.
 */
package com.soldavo.android.ui.recyclerview.v2.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.soldavo.android.R
import com.soldavo.android.bean.KindName
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.fragment.SettingsFragment
import com.soldavo.android.util.DeviceConfiguration
import com.soldavo.android.ui.fragment.SettingsFragmentFieldAccessibilityDelegate
import com.soldavo.android.bean.v4.BundledTitleListItem
import com.soldavo.android.bean.v4.HomeBorrowedTitleListItem
import com.soldavo.android.service.Framework
import com.soldavo.android.ui.recyclerview.TitleListItemViewHolder

class BorrowedTitleListItemPresenter : TitleListItemPresenter {
    // true for titles inside a bundle, false for borrowed titles on the home screen
    private val bundled: Boolean
    /**
     * Bundled mode stores the constructor's third argument here and calls it on a tap; home mode
     * stores the same callback given to the superclass.
     */
    @JvmField val onItemSelected: ((Any) -> Unit)?
    // play callback for borrowed titles, device configuration for bundled titles
    @JvmField val onPlaySelected: Any?

    constructor(
            onTitleSelected: ((Any?) -> Unit)?,
            config: TitleListItemPresenter.Configuration,
            onItemSelected: ((Any) -> Unit)?
    ) : super(null, onTitleSelected, config) {
        bundled = true
        this.onItemSelected = onItemSelected
        // The configuration is stored in onPlaySelected so that onCreateViewHolder can cast it to
        // DeviceConfiguration; that cast is only made while bundled is true.
        onPlaySelected = Framework.deviceConfiguration
    }

    constructor(
            fragmentHost: FragmentHost,
            onItemSelected: ((Any?) -> Unit)?,
            onPlaySelected: ((Any) -> Unit)?,
            config: TitleListItemPresenter.Configuration
    ) : super(fragmentHost, onItemSelected, config) {
        bundled = false
        this.onItemSelected = onItemSelected
        // In home mode onPlaySelected is a callback, cast back to a function type on each tap.
        this.onPlaySelected = onPlaySelected
    }

    override fun onCreateViewHolder(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): TitleListItemViewHolder {
        val viewHolder: TitleListItemViewHolder = super.onCreateViewHolder(context, layoutInflater, parent)

        // The cast requires the item layout's root to be a ViewGroup.
        val viewContainer: ViewGroup = viewHolder.itemView as ViewGroup
        // Bundled holders are sized from the configuration captured at construction, and home
        // holders from the current Framework configuration; the same value sets width and height.
        val barSize: Int = if (bundled) {
            (onPlaySelected as DeviceConfiguration).getValueAsDP(50)
        } else {
            Framework.deviceConfiguration.getValueAsDP(50)
        }
        val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
        progressBar.id = R.id.progress_bar
        val lp = ConstraintLayout.LayoutParams(barSize, barSize)
        // Pinning all four edges to the thumbnail centres the bar on it.
        lp.startToStart = R.id.thumbnail
        lp.endToEnd = R.id.thumbnail
        lp.topToTop = R.id.thumbnail
        lp.bottomToBottom = R.id.thumbnail
        progressBar.layoutParams = lp
        progressBar.progressDrawable = ContextCompat.getDrawable(context, R.drawable.circular_progress_drawable)
        progressBar.background = ContextCompat.getDrawable(context, R.drawable.circular_progress_background_drawable)
        // With max 100, percentComplete is assigned directly as a 0 to 100 value.
        progressBar.max = 100
        viewContainer.findViewById<ConstraintLayout>(R.id.item_container).addView(progressBar)
        // Only bundled holders keep a reference; home binds look the bar up by id.
        if (bundled) {
            viewHolder.percentComplete = progressBar
        }

        return viewHolder
    }

    /**
     * Covers the cast of onPlaySelected to a function type, which cannot be checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: TitleListItemViewHolder, item: Any, position: Int) {
        super.onBindViewHolder(holder, item, position)

        if (!bundled) {
            val progressBar: ProgressBar = holder.itemView.findViewById(R.id.progress_bar)
            val titleListItem: HomeBorrowedTitleListItem = item as HomeBorrowedTitleListItem
            // Television titles and binge pass bundles hide the bar; both branches set visibility
            // because holders are reused.
            if (titleListItem.kindName != KindName.TELEVISION && !titleListItem.isBingePassBundle) {
                progressBar.visibility = View.VISIBLE
                // Music always shows 0, whatever its percentComplete.
                progressBar.progress = if (titleListItem.kindName == KindName.MUSIC) 0 else titleListItem.percentComplete
                progressBar.setOnClickListener { (onPlaySelected as ((Any) -> Unit)?)?.invoke(titleListItem) }
            } else {
                progressBar.visibility = View.GONE
            }
            // The description is the play_label string, a space and the title.
            val contentDescription = holder.itemView.context.getString(R.string.play_label) + " " + titleListItem.title
            val className = Button::class.java.name
            // The delegate gets the Button class name and this description, and it is installed
            // even when the bar is GONE.
            progressBar.accessibilityDelegate = SettingsFragmentFieldAccessibilityDelegate(className, contentDescription)
            // Returning keeps the BundledTitleListItem cast below from running on home items.
            return
        }

        val progressBar: ProgressBar? = holder.percentComplete
        if (progressBar != null) {
            val titleListItem: BundledTitleListItem = item as BundledTitleListItem
            progressBar.visibility = View.VISIBLE
            progressBar.progress = if (titleListItem.kindName == KindName.MUSIC) 0 else titleListItem.percentComplete
            // In bundled mode a tap goes to onItemSelected, because onPlaySelected holds the
            // device configuration there.
            progressBar.setOnClickListener { onItemSelected?.invoke(titleListItem) }
        }
    }
}
