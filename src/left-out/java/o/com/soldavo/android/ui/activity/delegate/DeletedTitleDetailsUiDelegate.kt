/*
 * Shows a minimal details screen for the given title. The layout is inflated through the fragment
 * once, at construction. Each onResume then sets the toolbar's title and white back icon, attaches
 * a navigation click listener, and calls a Headers companion helper with the activity. The result
 * and pause callbacks do nothing.
 */
package o.com.soldavo.android.ui.activity.delegate

import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.android.material.appbar.MaterialToolbar
import com.soldavo.android.R
import com.soldavo.android.bean.Title
import com.soldavo.android.ui.fragment.TitleDetailsFragment
import com.soldavo.android.view.PlayImageViewClickListener
import androidx.core.content.res.ResourcesCompat
import okhttp3.Headers

class DeletedTitleDetailsUiDelegate(
    private val activity: FragmentActivity?,
    private val fragment: TitleDetailsFragment,
    private val deletedTitle: Title?
) : TitleDetailsUiDelegate {

    private val detailsViewContainer: View

    init {
        // Inflating in init guarantees the container exists before onResume, which expects the
        // layout to include a view with the toolbar id.
        detailsViewContainer = fragment.inflateLayout(R.layout.deleted_title_details)
    }

    override fun onResume() {
        val toolbar = detailsViewContainer.findViewById<MaterialToolbar>(R.id.toolbar)
        // A null title passes null here, which leaves the toolbar without a title.
        toolbar.setTitle(deletedTitle?.getTitle())
        val resources = toolbar.getResources()
        val theme = toolbar.getContext().getTheme()
        val sTempTypedValue = ResourcesCompat.sTempTypedValue
        // The drawable is resolved against the toolbar's theme so its themed attributes apply; the
        // next line still forces a white tint on top.
        toolbar.setNavigationIcon(resources.getDrawable(R.drawable.ic_back_vector, theme))
        toolbar.setNavigationIconTint(Color.WHITE)
        toolbar.setNavigationOnClickListener(PlayImageViewClickListener(20, this))
        Headers.Companion.adjustTitleDetailsShims(activity)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    override fun onPause() {
    }
}
