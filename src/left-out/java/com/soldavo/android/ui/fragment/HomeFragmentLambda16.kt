package com.soldavo.android.ui.fragment

import android.view.View

class HomeFragmentLambda16(
    private val fragment: HomeFragment,
    // Selects which of the bundled click handlers this instance runs.
    private val classId: Int
) : View.OnClickListener {

    /**
     * The clicked view is passed straight through. Id 0 runs one handler, and any other id runs
     * the other.
     */
    override fun onClick(view: View) {
        when (classId) {
            0 -> HomeFragment.`$r8$lambda$sb3Jjtw_2nx_KkGAJHR2lTfF6x4`(fragment, view)
            else -> HomeFragment.`$r8$lambda$SMCBozymmk8nfuPd8sOl8FpGD5A`(fragment, view)
        }
    }
}
