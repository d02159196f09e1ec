package com.soldavo.android.view

import android.view.View

import com.soldavo.android.ui.fragment.FragmentHost
import com.soldavo.android.util.HelpPageUtil

/**
 * The download-location "learn more" link: shows the downloads help page in the host.
 */
class DownloadsHelpPageClickListener(private val host: FragmentHost) : View.OnClickListener {
    override fun onClick(v: View) {
        HelpPageUtil.displayDownloadsHelpPage(v.context, host)
    }
}
