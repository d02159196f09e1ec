/*
 * Shows or removes a casting banner in a fragment's root view. decorateMiniPlayer builds an
 * optional tap action that opens ChromecastPlayerActivity and passes the root view to
 * internalAddMiniPlayer. When enableClick is true, that function inflates casting_message, appends
 * the upper-cased device name in bold and pins the banner to the bottom. Otherwise it detaches the
 * chromecast_mini_player view. Every Throwable is swallowed, so a root that is not a ViewGroup
 * leaves the screen unchanged.
 */
package com.soldavo.android.ui.util

import android.content.Intent
import android.text.Spannable
import android.text.Spanned
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.soldavo.android.R
import com.soldavo.android.activity.ChromecastPlayerActivity
import com.soldavo.android.ui.fragment.BaseFragment
import com.soldavo.android.util.OpenSansTypeface
import com.soldavo.android.view.StyleSpan

/**
 * enableClick decides both whether the banner is added or removed and whether it reacts to taps.
 */
fun decorateMiniPlayer(fragment: BaseFragment, enableClick: Boolean, deviceName: String) {
    try {
        val onClick: ((View) -> Unit)?
        if (enableClick) {
            onClick = {
                val activity = fragment.activity
                activity?.startActivity(
                    Intent(
                        activity,
                        ChromecastPlayerActivity::class.java
                    )
                )
            }
        } else {
            onClick = null
        }
        internalAddMiniPlayer(
            fragment.view as ViewGroup,
            onClick,
            enableClick,
            deviceName
        )
    } catch (t: Throwable) {
    }
}

fun internalAddMiniPlayer(
    container: ViewGroup,
    onClick: ((View) -> Unit)?,
    enableClick: Boolean,
    deviceName: String
) {
    try {
        if (enableClick) {
            // Returns early when a view with this id already exists anywhere under the container.
            if (container.findViewById<View>(R.id.chromecast_mini_player) != null) {
                return
            }

            val inflater = LayoutInflater.from(container.context)
            // Passing the container with attachToRoot false gives the view layout params generated
            // by the container's own type, which the type check below relies on.
            val view = inflater.inflate(R.layout.casting_message, container, false)
            // For example, "Living Room" becomes "LIVING ROOM". The span covers the whole text and
            // is appended after the label's existing text.
            val spannable = Spannable.Factory.getInstance().newSpannable(deviceName.uppercase())
            spannable.setSpan(
                StyleSpan(OpenSansTypeface.getInstance(container.context).bold, -1),
                0,
                spannable.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            val castLabel = view.findViewById<TextView>(R.id.cast_label)
            castLabel.append(spannable)

            // The callback runs through action id 0 of the shared listener; a null callback leaves
            // the view without a click listener.
            view.setOnClickListener(if (onClick != null) SharedClickListener(onClick, 0) else null)

            try {
                val lp = view.layoutParams
                if (lp != null) {
                    // Only these three parent types get a bottom anchor. Any other parent keeps
                    // its default placement, and a failure here still lets the view be added.
                    when (lp) {
                        is ConstraintLayout.LayoutParams -> {
                            lp.bottomToBottom =
                                ConstraintLayout.LayoutParams.PARENT_ID
                        }

                        is FrameLayout.LayoutParams -> {
                            lp.gravity = Gravity.BOTTOM
                        }

                        is RelativeLayout.LayoutParams -> {
                            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        }

                        else -> {
                            // no action required
                        }
                    }
                }
            } catch (t: Throwable) {
            }


            container.addView(view)
        } else {
            val miniPlayer = container.findViewById<View>(R.id.chromecast_mini_player)
            if (miniPlayer != null) {
                // findViewById searches all descendants, so the banner is removed from its actual
                // parent, which may sit below the container.
                val parent = miniPlayer.parent as ViewGroup
                parent.removeView(miniPlayer)
            }
        }
    } catch (t: Throwable) {
    }
}
