/*
 * Shows the error-report guided step, passing the launching intent's extras to the fragment as its
 * arguments.
 */
package com.soldavo.android.ui.activity.leanback

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.GuidedStepSupportFragment
import com.soldavo.android.ui.fragment.leanback.LeanbackReportErrorFragment

class LeanbackReportErrorActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // here would stack a duplicate.
        if (savedInstanceState != null) return

        val fragment = LeanbackReportErrorFragment()
        fragment.arguments = intent.extras
        GuidedStepSupportFragment.addAsRoot(this, fragment, android.R.id.content)
    }
}
