/*
 * Swaps the media route button's dialog chain so the connected-route controller dialog shows an
 * empty view where its media controls would go. Control passes down a chain: onCreateActionView
 * gives the button a custom dialog factory, the factory creates the custom fragment, and the
 * fragment builds the custom dialog with its own theme. The button also gets an accessibility
 * button role labelled with the cast_description string.
 */
package com.soldavo.android.google.video.chromecast

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.mediarouter.app.MediaRouteActionProvider
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.app.MediaRouteControllerDialog
import androidx.mediarouter.app.MediaRouteControllerDialogFragment
import androidx.mediarouter.app.MediaRouteDialogFactory
import com.soldavo.android.R
import com.soldavo.android.util.setAccessibilityRoleButton

class HooplaMediaRouteActionProvider(@JvmField val context: Context) : MediaRouteActionProvider(context) {

    public override fun onCreateActionView(): View {
        // The cast relies on the superclass building a MediaRouteButton.
        val button = super.onCreateActionView() as MediaRouteButton

        // If either step throws, the button is still returned, perhaps with the factory set but no
        // accessibility label.
        try {
            button.setDialogFactory(HooplaMediaRouteDialogFactory())
            button.setAccessibilityRoleButton(context.getString(R.string.cast_description))
        } catch (e: Throwable) {
            // failures are ignored; the default button is still returned
        }

        return button
    }

    class HooplaMediaRouteDialogFactory : MediaRouteDialogFactory() {
        override fun onCreateControllerDialogFragment(): MediaRouteControllerDialogFragment {
            return HooplaMediaRouteControllerDialogFragment()
        }
    }

    class HooplaMediaRouteControllerDialogFragment : MediaRouteControllerDialogFragment() {
        override fun onCreateControllerDialog(context: Context, savedInstanceState: Bundle?): MediaRouteControllerDialog {
            // Passing the fragment's theme keeps the dialog styled like the fragment.
            return HooplaMediaRouteControllerDialog(context, theme)
        }
    }

    class HooplaMediaRouteControllerDialog
    @JvmOverloads
    constructor(context: Context, theme: Int = 0) : MediaRouteControllerDialog(context, theme) {
        // A non-null view takes the place of the dialog's own media controls, and an empty
        // TextView shows nothing there.
        override fun onCreateMediaControlView(savedInstanceState: Bundle?): View? {
            return TextView(context)
        }
    }
}
