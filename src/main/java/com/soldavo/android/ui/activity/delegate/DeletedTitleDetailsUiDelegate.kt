/*
 * Supplies the details screen for a title that has been deleted. It inflates a dedicated layout
 * through the fragment. On each resume it sets up the toolbar with the title text and a white back
 * arrow, and adjusts the details shims on the activity.
 */
package com.soldavo.android.ui.activity.delegate

import android.content.Intent
import android.graphics.Color
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity

import com.google.android.material.appbar.MaterialToolbar
import com.soldavo.android.R
import com.soldavo.android.bean.Title
import com.soldavo.android.ui.fragment.TitleDetailsFragment
import com.soldavo.android.ui.util.TitleDetailsUtils

class DeletedTitleDetailsUiDelegate(val activity: FragmentActivity?, val fragment: TitleDetailsFragment, val deletedTitle: Title?) : TitleDetailsUiDelegate {

    /**
     * Inflated once when the delegate is constructed, so the fragment must already be able to
     * inflate layouts at that point.
     */
    val detailsViewContainer: View = fragment.inflateLayout(R.layout.deleted_title_details)

    override fun onResume() {
        adjustTitleDetailToolbar()
        activity?.let { TitleDetailsUtils.adjustTitleDetailsShims(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onPause() {
    }

    private fun adjustTitleDetailToolbar() {
        detailsViewContainer.findViewById<MaterialToolbar>(R.id.toolbar).apply {
            // A null deletedTitle leaves the toolbar title null.
            this.title = deletedTitle?.title
            this.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_back_vector, context.theme)
            this.setNavigationIconTint(Color.WHITE)
            // With a null activity the back arrow does nothing.
            this.setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

}
