/*
 * Adds the cast menu item to an options menu only when casting is enabled and the content is
 * castable. Returns the MenuItem the cast framework set up, or null when either check fails or the
 * menu is null.
 */
@file:JvmName("OptionsMenuDecoratorKt")

package com.soldavo.android.ui.util

import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.google.android.gms.cast.framework.CastButtonFactory
import com.soldavo.android.R

fun decorateOptionsMenu(context: Context,
                        menu: Menu?,
                        inflater: MenuInflater?,
                        castInfo: CastInfoProvider): MenuItem? {
    if (!castInfo.isCastEnabled || !castInfo.isCastableContent) {
        return null
    }
    inflater?.inflate(R.menu.activity_cast_menu, menu)
    return CastButtonFactory.setUpMediaRouteButton(context, menu ?: return null, R.id.action_cast)
}
