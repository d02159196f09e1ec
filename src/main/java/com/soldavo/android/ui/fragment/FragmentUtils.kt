/*
 * Configures the host's ActionBar for two kinds of fragment and sets its title. Each function does
 * nothing when the host or its toolbar is null. Any Throwable thrown while configuring is
 * swallowed, so a partly applied setup can remain.
 */
package com.soldavo.android.ui.fragment

import androidx.appcompat.app.ActionBar
import com.soldavo.android.R

object FragmentUtils {

    /**
     * Navigation fragments show the animated logo in the home slot, with no title and no up arrow.
     */
    @JvmStatic
    fun setupToolbarForNavigationFragment(host: FragmentHost?) {
        if (host != null) {
            try {
                val hostToolbar: ActionBar? = host.hostToolbar
                if (hostToolbar != null) {
                    hostToolbar.setDisplayHomeAsUpEnabled(false)
                    hostToolbar.setDisplayShowTitleEnabled(false)
                    hostToolbar.setDisplayShowHomeEnabled(true)
                    hostToolbar.setLogo(R.drawable.logo_animate)
                    hostToolbar.setDisplayUseLogoEnabled(true)
                    hostToolbar.show()
                }
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * Non-navigation fragments show a title and an up arrow in place of the logo.
     */
    @JvmStatic
    fun setupToolbarForNonNavigationFragment(host: FragmentHost?) {
        if (host != null) {
            try {
                val hostToolbar: ActionBar? = host.hostToolbar
                if (hostToolbar != null) {
                    hostToolbar.setDisplayUseLogoEnabled(false)
                    hostToolbar.setDisplayShowTitleEnabled(true)
                    hostToolbar.setDisplayShowHomeEnabled(false)
                    hostToolbar.setDisplayHomeAsUpEnabled(true)
                    hostToolbar.show()
                }
            } catch (ignored: Throwable) {
            }
        }
    }

    /**
     * A null title is passed on to setTitle unchanged.
     */
    @JvmStatic
    fun setToolbarTitle(host: FragmentHost?, title: String?) {
        if (host != null) {
            try {
                val hostToolbar: ActionBar? = host.hostToolbar
                if (hostToolbar != null) {
                    hostToolbar.setTitle(title)
                }
            } catch (ignored: Throwable) {
            }
        }
    }

}
