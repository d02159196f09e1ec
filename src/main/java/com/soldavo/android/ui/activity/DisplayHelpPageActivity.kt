/*
 * Shows a help page by hosting a single DisplayHelpPageFragment. onCreate inflates the layout,
 * fits the status and navigation bar shims to the window insets, and hands the launching intent's
 * extras to the fragment. The fragment then reaches back through the FragmentHost methods for the
 * header toolbar, the action bar and the activity.
 */
package com.soldavo.android.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.ActionBar
import com.soldavo.android.R
import com.soldavo.android.ui.fragment.BaseFragment
import com.soldavo.android.ui.fragment.DisplayHelpPageFragment
import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.ui.util.applyWindowInsetShims
import com.soldavo.android.ui.widget.HeaderToolbar

class DisplayHelpPageActivity : BaseActivity(), FragmentHost {

    override fun getHeaderToolbar(): HeaderToolbar? = findViewById(R.id.header_toolbar)

    override fun getHostToolbar(): ActionBar? = supportActionBar

    override fun getHostActivity(): Activity = this

    /**
     * Always returns false, so no fragment passed here is ever shown.
     */
    override fun addFragment(fragment: BaseFragment): Boolean {
        return false
    }

    /**
     * Does nothing; this activity hosts a single fragment.
     */
    override fun popBackStack() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.display_help_page_activity)

        findViewById<View>(R.id.root).applyWindowInsetShims(
            findViewById(R.id.status_bar_shim),
            findViewById(R.id.nav_bar_shim),
            findViewById(R.id.nav_bar_shim_side_start),
            findViewById(R.id.nav_bar_shim_side_end)
        )

        val fragment = DisplayHelpPageFragment().apply {
            fragmentHost = this@DisplayHelpPageActivity

            // The fragment receives the launching extras as they are, such as EXTRA_TITLE and
            // EXTRA_URL, or null when the intent has none.
            arguments = intent?.extras
        }

        // replace is used rather than add, so after recreation the restored fragment is swapped
        // out instead of stacking a second one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment, FRAGMENT_TAG_HELP_PAGE)
            .commit()
    }

    companion object {
        private const val FRAGMENT_TAG_HELP_PAGE = "help-page-fragment"
        // The same keys HelpPageUtil puts by name.
        const val EXTRA_TITLE = "EXTRA_TITLE_STRING"
        const val EXTRA_URL = "EXTRA_URL"
    }
}
