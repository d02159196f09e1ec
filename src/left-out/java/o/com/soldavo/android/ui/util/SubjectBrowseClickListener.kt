/*
 * Click handler that opens a subject browse screen. It adds a fragment, built from the stored kind
 * id and the summary's id and label, to the given host.
 */
package o.com.soldavo.android.ui.util

import android.view.View

import com.soldavo.android.ui.fragment.FragmentFactory
import com.soldavo.android.ui.fragment.FragmentHost

import o.com.soldavo.android.bean.v4.SubjectSummary

class SubjectBrowseClickListener (
        private val host: FragmentHost,
        private val summary: SubjectSummary,
        private val kindId: Long
) : View.OnClickListener {

    override fun onClick(view: View) {
        host.addFragment(
            FragmentFactory.newBrowseSubjectFragment(
                kindId,
                summary.id,
                summary.label
            )
        )
    }
}
