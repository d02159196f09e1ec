/*
 * Inflates a cast button layout without attaching it, wires it to the cast framework, then appends
 * it to the toolbar. Any failure before addView, including the layout not being a
 * MediaRouteButton, is swallowed and no button is added.
 */
package com.soldavo.android.ui.util

import android.view.LayoutInflater
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastButtonFactory
import com.soldavo.android.R
import com.soldavo.android.ui.widget.TitleDetailsToolbar

object OptionsMenuDecorator {

    @JvmStatic
    fun decorate(toolbar: TitleDetailsToolbar) {
        try {
            val context = toolbar.context
            val imageView = LayoutInflater.from(context).inflate(R.layout.view_cast_button, toolbar, false)
            CastButtonFactory.setUpMediaRouteButton(context, imageView as MediaRouteButton)
            toolbar.addView(imageView)
        } catch (ignore: Throwable) {
        }

    }

}
